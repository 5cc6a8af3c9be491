import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Help (40) from the main menu. The first call shows /last.png once (DCChest's once-a-run
 * handling) until a key; then help opens, pages with '6' and '4', and the soft key goes back.
 */
public class HelpTest {
    private static final int HELP_ROW = 8;

    @Test
    public void helpOpensPagesAndGoesBack() {
        ScreenSteps.toMenu();
        ScreenSteps.choose(HELP_ROW);
        GameHarness.frames(2);
        assertNotNull(DCChest.lastImage);
        assertEquals(0x20a060, ScreenSteps.screenPixel(120, 160));
        GameHarness.key('5');
        assertNull(DCChest.lastImage);
        assertEquals(0, GameScreen.instance.currentState);

        ScreenSteps.choose(HELP_ROW);
        GameHarness.waitState(40);
        int[] first = GameHarness.paint();
        GameHarness.key('6');
        assertFalse(Arrays.equals(first, GameHarness.paint()));
        GameHarness.key('6');
        GameHarness.key('6');
        int[] last = GameHarness.paint();
        GameHarness.key('6');
        assertTrue("the last page stays", Arrays.equals(last, GameHarness.paint()));
        GameHarness.key('4');
        GameHarness.key('4');
        GameHarness.key('4');
        assertTrue(Arrays.equals(first, GameHarness.paint()));
        GameHarness.softKey(1);
        GameHarness.waitState(0);
    }
}
