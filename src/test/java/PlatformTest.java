/*
 * Checks text lookup and {n} formatting, and sprite playback by frame time, loop count and the
 * missing-image case, in a game started once for the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Texts (lookup and format) and sprite animation by mode, loops and frames.
 */
public class PlatformTest {
    @BeforeClass
    public static void start() {
        GameHarness.start();
    }

    @Test
    public void textsLookUpAndFormat() {
        assertEquals("试玩版", Platform.getText(41));
        // A negative id and an unknown id both give null.
        assertNull(Platform.getText(-1));
        assertNull(Platform.getText(987654));
        assertEquals("还可以启动3次。", Platform.format(Platform.getText(262), new String[] {"3"}));
        // Each {n} becomes argument n, in any order and as often as it appears.
        assertEquals("b-a-b", Platform.format("{1}-{0}-{1}", new String[] {"a", "b"}));
    }

    @Test
    public void spriteModesLoopsAndFrames() {
        // 393485: 4 frames of 100 ms; 393563: 2 frames of 40x30; no PNG: one blank 8x8 frame.
        Sprite s = new Sprite(ResourceLoader.loadSprites(new int[] {393485, 393563, 1}, true), true);
        // One loop at 100 ms a frame: 250 ms reaches frame 2, and 1000 ms more ends the loop on
        // the last frame, 3.
        s.play(0, 1, true);
        assertEquals(4, s.frameCount());
        s.advance(250);
        assertEquals(2, s.frame());
        assertFalse(s.isFinished());
        s.advance(1000);
        assertTrue(s.isFinished());
        assertEquals(3, s.frame());

        // A loop count of -1 keeps playing, so even 10100 ms does not finish it.
        s.play(1, -1, true);
        assertEquals(2, s.frameCount());
        assertEquals(40, s.getWidth());
        s.advance(10100);
        assertFalse(s.isFinished());
        assertEquals(1, s.frame());

        // Played with false, 500 ms leaves it at frame 0.
        s.play(0, 0, false);
        s.advance(500);
        assertEquals(0, s.frame());

        s.play(2, -1, true);
        assertEquals(8, s.getWidth());
        assertEquals(1, s.frameCount());
    }
}
