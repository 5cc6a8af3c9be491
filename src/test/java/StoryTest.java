import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The first new game (condition 57, tutorial not seen) shows the story (47) and the
 * tutorial (48) page by page, each a scene with its text, and then goes on to the world list.
 */
public class StoryTest {
    private static final int NEW_GAME_ROW = 2;

    @Test
    public void firstPlayShowsStoryAndTutorialPages() {
        ScreenSteps.toMenu();
        ScreenSteps.choose(NEW_GAME_ROW);
        GameHarness.waitState(12);
        GameHarness.softKey(0);
        GameHarness.waitState(47);
        // each page's background colour, then a key turns it
        int[] backgrounds = {0x6cb4e4, 0x304070, 0x406040, 0x406040, 0x604040};
        for (int i = 0; i < backgrounds.length; i++) {
            GameHarness.waitState(i < 2 ? 47 : 48);
            int[] frame = GameHarness.paint();
            assertEquals("page " + i, backgrounds[i], frame[2 * 240 + 2] & 0xffffff);
            assertTrue("text in the text box", countWhite(frame, 220, 310) > 20);
            GameHarness.key('5');
        }
        GameHarness.waitState(15);
        assertTrue(GameScreen.instance.playerState.tutorialSeen);
        // back from the world list goes to the main menu, not into the pages again
        GameHarness.frames(5);
        GameHarness.softKey(1);
        GameHarness.waitState(0);
    }

    private static int countWhite(int[] frame, int fromY, int toY) {
        int n = 0;
        for (int y = fromY; y < toY; y++) {
            for (int x = 20; x < 220; x++) {
                n += (frame[y * 240 + x] & 0xffffff) == 0xffffff ? 1 : 0;
            }
        }
        return n;
    }
}
