/*
 * Each test calls play, which runs on the game thread, picks slot level/6 and level level%6, and
 * starts that level. It then feeds each key once play is idle, drains the remaining frames and
 * returns the first nonzero value update gave. For example, index 30 is slot 5, level 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules play rests on, played on GameContext directly (keys, then frames of 40 ms). */
public class RulesTest {
    static GameContext game;
    /**
     * Holds the first nonzero value update returned during the current play call, and is reset to
     * 0 at its start.
     */
    static int result;

    @BeforeClass
    public static void start() {
        GameHarness.start();
        game = GameContext.current;
    }

    /** Starts level, plays keys (each once play is idle) and returns what update answered. */
    static int play(final int level, final String keys) {
        result = 0;
        GameHarness.onGameThread(new Runnable() {
            public void run() {
                game.currentSlot = level / 6;
                game.setLevel(level % 6);
                game.startLevel();
                for (int i = 0; i < keys.length() && result == 0; i++) {
                    // Up to 100 frames are spent waiting for phase 0 and no input lock, so a key
                    // never lands mid-animation and a stuck state cannot hang the test.
                    for (int n = 0; n < 100 && (game.phase != 0 || GameContext.inputLocked); n++) {
                        frame();
                    }
                    game.handleKey(keys.charAt(i), 0);
                    frame();
                }
                // This final drain stops on phase 0 alone, so play can return while input is still
                // locked, which aRelayNeedsItsSwitchPressedFirst checks.
                for (int n = 0; n < 100 && result == 0 && game.phase != 0; n++) {
                    frame();
                }
            }
        });
        return result;
    }

    static void frame() {
        int r = game.update(40);
        // Keeps the first nonzero answer, so a 4 followed later by a 2 stays 4.
        result = result == 0 ? r : result;
    }

    @Test
    public void usingTheLastMoveWithTheExitShutFails() {
        assertEquals(4, play(0, "266"));
        assertEquals(0, game.movesLeft);
        assertEquals(0, game.doneCount);
    }

    @Test
    public void aChainWaitsForItsNextSwitchThenOpensTheExit() {
        assertEquals(0, play(6, "665426666"));
        assertEquals(1, game.doneCount);
        assertEquals(4, game.heroCol);
        assertEquals(2, play(6, "665428526866666"));
        assertEquals(2, game.doneCount);
    }

    @Test
    public void aRelayNeedsItsSwitchPressedFirst() {
        assertEquals(0, play(12, "66666665"));
        Tile relay = game.tileAt(8, 2);
        assertFalse(relay.occupied);
        assertTrue(GameContext.inputLocked);
        assertSame(game.tileAt(8, 1), game.focusTile);
        assertTrue(game.focusTile.selected);
    }

    @Test
    public void aBridgeThatIsDownStopsTheRaft() {
        assertEquals(0, play(24, "665485"));
        assertEquals(0, game.phase);
        assertEquals(2, game.heroRow);
        assertSame(game.tileAt(3, 1), game.focusTile);
    }

    @Test
    public void anAnchorBringsTheHeroBackAndKind10EndsAChain() {
        assertEquals(2, play(30, "6686666258658425684444"));
        // With no keys, this only loads index 42 (slot 7, level 0) so its layout can be inspected.
        play(42, "");
        assertEquals(3, game.targetCount);
        assertEquals(10, game.tileAt(2, 1).kind);
    }
}
