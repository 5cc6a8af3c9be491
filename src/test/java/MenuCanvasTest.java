/*
 * Builds a four-row menu (an item with id 7, a label, an option list with id 61 and a value with
 * id -1) and checks by hand how keys move and change rows and what update answers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * MenuCanvas rules: labels are skipped and the selection wraps, options cycle and values stay
 * within their range, and what update answers for rows and soft keys.
 */
public class MenuCanvasTest {
    /**
     * Soft key 0 is bound to COMMAND_SELECT and soft key 1 to code 5; the value row starts at 2
     * with a top of 3.
     */
    private MenuCanvas make() {
        MenuCanvas m = new MenuCanvas();
        m.init(0, 4, 0);
        m.setItem(0, 0, "a", null, 7);
        m.setItem(1, 1, "label", null, -1);
        m.setItemList(2, "sound", null, new String[] {"off", "on"}, null, 61);
        m.setItemValue(3, "level", null, 2, 3, -1);
        m.setKeyCode(MenuCanvas.COMMAND_SELECT, 0);
        m.setKeyCode(5, 1);
        return m;
    }

    @Test
    public void selectionSkipsLabelsAndWraps() {
        MenuCanvas m = make();
        assertEquals(0, m.getSelectedIndex());
        m.handleKey('8', 0);
        // Down from row 0 skips the label row 1 and lands on 2.
        assertEquals(2, m.getSelectedIndex());
        m.handleKey('8', 0);
        m.handleKey('8', 0);
        // From 2, down goes to 3 and then wraps to 0.
        assertEquals(0, m.getSelectedIndex());
        m.handleKey('2', 0);
        assertEquals(3, m.getSelectedIndex());
        m.scrollToItem(1);
        // Scrolling to the label row lands on the next row it can select, row 2.
        assertEquals(2, m.getSelectedIndex());
    }

    @Test
    public void optionsCycleAndValuesStayInRange() {
        MenuCanvas m = make();
        m.scrollToItem(2);
        m.handleKey('6', 0);
        assertEquals(1, m.getItemValue(2));
        // A change on the option row is answered once as {1, 61}; the next update answers null.
        assertArrayEquals(new int[] {1, 61}, m.update(80));
        assertNull(m.update(80));
        m.handleKey('6', 0);
        assertEquals(0, m.getItemValue(2));
        m.handleKey('5', 0);
        assertEquals(1, m.getItemValue(2));
        assertArrayEquals(new int[] {1, 61}, m.update(80));
        m.scrollToItem(3);
        m.handleKey('6', 0);
        m.handleKey('6', 0);
        assertEquals(3, m.getItemValue(3));
        // Row 3 has id -1, so its change is not reported; the value stops at its top of 3.
        assertNull(m.update(80));
        m.setItemValueAt(3, 0);
        m.handleKey('4', 0);
        // With the value set to 0, left leaves it at 0.
        assertEquals(0, m.getItemValue(3));
    }

    @Test
    public void updateAnswersRowsAndSoftKeys() {
        MenuCanvas m = make();
        m.handleKey('5', 0);
        assertArrayEquals(new int[] {1, 7}, m.update(80));
        m.scrollToItem(3);
        m.handleKey('5', 0);
        // Fire on row 3, whose id is -1, answers {0, 3}.
        assertArrayEquals(new int[] {0, 3}, m.update(80));
        m.handleKey(5, 3);
        assertArrayEquals(new int[] {0, 5}, m.update(80));
        // Code 9 has no soft key bound, so update answers null.
        m.handleKey(9, 3);
        assertNull(m.update(80));
        m.handleKey(MenuCanvas.COMMAND_SELECT, 3);
        assertArrayEquals(new int[] {0, 3}, m.update(80));
    }
}
