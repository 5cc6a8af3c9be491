/*
 * Checks, in one game run, that fire ends the logo and the title early and that the title's
 * picture changes and then stops changing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The logo (36) plays and fire skips it; the title (37) slides in, settles and fire skips
 * it.
 */
public class LogoTitleTest {
    @Test
    public void logoAndTitleShowAndAreSkipped() {
        GameHarness.start();
        GameHarness.waitState(36);
        // The pixel at the screen's centre has the logo's colour.
        assertEquals(0x2050c0, ScreenSteps.screenPixel(120, 160));
        long t = System.currentTimeMillis();
        GameHarness.key('5');
        GameHarness.waitState(37);
        // Reaching the title within 1 s of the key shows that the key ended the logo.
        assertTrue("the logo lasts 3 s unless skipped", System.currentTimeMillis() - t < 1000);

        int[] before = GameHarness.paint();
        GameHarness.frames(2);
        int[] now = GameHarness.paint();
        assertFalse("the bars slide in", Arrays.equals(before, now));
        // Paints one frame at a time, for at most 80 frames, until two paints in a row match.
        for (int i = 0; i < 80 && !Arrays.equals(before, now); i++) {
            before = now;
            GameHarness.frames(1);
            now = GameHarness.paint();
        }
        assertTrue("the title settles", Arrays.equals(before, now));
        assertEquals(37, GameScreen.instance.currentState);
        t = System.currentTimeMillis();
        GameHarness.key('5');
        GameHarness.frames(3);
        assertTrue(GameScreen.instance.currentState != 37);
        assertTrue("fire ends the 1.5 s hold", System.currentTimeMillis() - t < 1000);
    }
}
