import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The book (29) from the main menu turns through its 30 pages with '6' and back with
 * '4', each with its title (texts 142-171) and the "n/30" counter, and stops at both ends.
 */
public class BookTest {
    private static final int BOOK_ROW = 10;

    @Test
    public void bookTurnsThroughThirtyPages() {
        ScreenSteps.toMenu();
        ScreenSteps.choose(BOOK_ROW);
        GameHarness.waitState(29);
        MenuCanvas book = ScreenSteps.panel();
        GameHarness.key('4');
        for (int page = 0; page < 30; page++) {
            assertEquals(page, MenuCanvas.pageIndex);
            assertEquals((page + 1) + "/30", book.pageCounterText);
            assertEquals(Platform.getText(142 + page), MenuCanvas.pageTitles[MenuCanvas.pageIndex]);
            GameHarness.key('6');
        }
        assertEquals("stops at the last page", "30/30", book.pageCounterText);
        int centre = GameHarness.paint()[150 * 240 + 120];
        GameHarness.key('4');
        assertEquals("29/30", book.pageCounterText);
        GameHarness.frames(5);
        assertFalse(centre == GameHarness.paint()[150 * 240 + 120]);
        GameHarness.softKey(1);
        GameHarness.waitState(0);
    }
}
