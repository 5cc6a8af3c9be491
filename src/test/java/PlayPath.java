import static org.junit.Assert.assertTrue;

/**
 * Test steps: take the game the player's way from the start to a world's level and play
 * keys there.
 */
public class PlayPath {
    static MenuCanvas panel() {
        return GameHarness.panel();
    }

    /** Presses '5' (soft key 0 on the trial's form) until state is reached and settled. */
    static void through(int state) {
        long end = System.currentTimeMillis() + 25000;
        final int[] now = new int[2];
        while (GameScreen.instance == null || GameScreen.instance.currentState != state || DCChest.instance.busy
                || state < 36 && panel() == null) {
            GameHarness.frames(1);
            // read between two frames, so a state being entered is never seen half done
            GameHarness.onGameThread(new Runnable() {
                public void run() {
                    now[0] = GameScreen.instance.currentState;
                    now[1] = DCChest.instance.busy ? 1 : 0;
                }
            });
            int s = now[0];
            if (now[1] == 0 && (s == 36 || s == 37 || s == 41 || (s >= 47 && s <= 49))) {
                GameHarness.key(s == 41 ? -6 : '5');
                for (int n = 0; n < (s < 47 ? 150 : 6) && GameScreen.instance.currentState == s; n++) {
                    GameHarness.frames(1);
                }
            }
            GameHarness.frames(1);
            assertTrue("state " + state + " not reached, at " + s, System.currentTimeMillis() < end);
        }
        GameHarness.frames(2);
    }

    static void select(int item) {
        while (panel().getSelectedIndex() != item) {
            GameHarness.key(panel().getSelectedIndex() < item ? '8' : '2');
        }
        GameHarness.key('5');
    }

    /** From the main menu: continue, the world list (15), the world's list, the level (44). */
    static void toLevel(int world, int level) {
        through(0);
        select(3);
        through(15);
        select(world);
        through(world == 0 ? 16 : 26 - world);
        select(level);
        through(44);
    }

    static void keys(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            GameHarness.key(keys.charAt(i));
        }
    }

    /** Waits until play leaves state 44. */
    static void leavePlay() {
        for (int i = 0; i < 200 && GameScreen.instance.currentState == 44; i++) {
            GameHarness.frames(1);
        }
    }
}
