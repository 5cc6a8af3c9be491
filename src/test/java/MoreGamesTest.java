import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * More games from the main menu: the popup (6), its yes (command 32) shows /last.png
 * over the game, which waits until a key, and the game goes back to the logo (36).
 */
public class MoreGamesTest {
    private static final int MORE_GAMES_ROW = 14;

    @Test
    public void moreGamesShowsItsImageAndReturnsToTheLogo() {
        ScreenSteps.toMenu();
        ScreenSteps.choose(MORE_GAMES_ROW);
        GameHarness.waitState(6);
        GameHarness.softKey(0);
        assertTrue(DCChest.paused);
        // the game waits under the image
        GameHarness.frames(10);
        assertEquals(6, GameScreen.instance.currentState);
        assertEquals(0x20a060, ScreenSteps.screenPixel(120, 160));
        GameHarness.key('5');
        assertFalse(DCChest.paused);
        assertTrue("asked from state 6: back to the logo", DCChest.show_more_game);
        GameHarness.waitState(36);
        GameHarness.frames(2);
        assertEquals(0x2050c0, ScreenSteps.screenPixel(120, 160));
    }
}
