/*
 * Walks the menus in one game run. The tests go in name order and each starts where the last one
 * ended, mostly at the main menu, so removing or renaming one shifts the state the next one begins
 * in.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The menus as a player meets them, in one run of the game: start to the main menu, the main
 * menu, settings (sound, vibration kept across a restart, control mode), about, hide and show,
 * and exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /**
     * Reads a private field by reflection; o is null for a static field.
     */
    static Object get(Class c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static MenuCanvas panel() {
        return GameHarness.panel();
    }

    /** Through the logo (36), the title (37) and the trial's opening form (41) to the menu. */
    static void toMainMenu() throws Exception {
        GameHarness.waitState(36);
        PlayPath.through(0);
    }

    static void moveTo(int item) throws Exception {
        // Presses down at most 20 times, so a row it cannot reach fails the assertion and does not
        // loop forever.
        for (int i = 0; i < 20 && panel().getSelectedIndex() != item; i++) {
            GameHarness.key('8');
        }
        assertEquals(item, panel().getSelectedIndex());
    }

    static void select(int item) throws Exception {
        moveTo(item);
        GameHarness.key('5');
    }

    /**
     * The two extra frames let the new state run before the caller reads its panel.
     */
    static void go(int item, int state) throws Exception {
        select(item);
        GameHarness.waitState(state);
        GameHarness.frames(2);
    }

    @Test
    public void a_startReachesMainMenu() throws Exception {
        GameHarness.start();
        toMainMenu();
        assertEquals(0, panel().getSelectedIndex());
    }

    @Test
    public void b_mainMenuMovesSelectsAndGoesBack() throws Exception {
        // Down from row 0 skips the label row 1. Up twice from 2 wraps to the last row, 16.
        GameHarness.key('8');
        assertEquals(2, panel().getSelectedIndex());
        GameHarness.key('2');
        GameHarness.key('2');
        assertEquals(16, panel().getSelectedIndex());
        assertEquals(MenuCanvas.COMMAND_SELECT, Platform.getSoftkey(0));
        assertEquals("选择", Platform.getEntryText(0));
        assertEquals("退出", Platform.getEntryText(Platform.getSoftkey(1)));
        // Main menu row 5 opens settings (4) and settings row 6 opens state 9. The two backs then
        // go 9 to 4 to 0.
        go(5, 4);
        go(6, 9);
        assertEquals("返回", Platform.getEntryText(Platform.getSoftkey(1)));
        GameHarness.softKey(1);
        GameHarness.waitState(4);
        GameHarness.softKey(1);
        GameHarness.waitState(0);
    }

    @Test
    public void c_settingsSoundOffAndOn() throws Exception {
        go(5, 4);
        // The sound row's value starts out equal to GameScreen.soundOn; right changes both, and
        // left puts them back.
        boolean on = panel().getItemValue(0) != 0;
        assertEquals(on, get(GameScreen.class, GameScreen.instance, "soundOn"));
        GameHarness.key('6');
        GameHarness.frames(1);
        assertEquals(!on, get(GameScreen.class, GameScreen.instance, "soundOn"));
        GameHarness.key('4');
        GameHarness.frames(1);
        assertEquals(on, get(GameScreen.class, GameScreen.instance, "soundOn"));
    }

    @Test
    public void d_controlMode() throws Exception {
        go(6, 9);
        // In state 9, row 1 sets control mode 1 and row 0 sets 0; both return to settings.
        go(1, 4);
        assertEquals(1, GameContext.controlMode);
        go(6, 9);
        go(0, 4);
        assertEquals(0, GameContext.controlMode);
    }

    @Test
    public void e_vibrationKeptAcrossRestart() throws Exception {
        // Settings row 4 turns vibration on, and leaving settings stores the "settings" record as
        // the single byte 1.
        go(4, 4);
        assertTrue(GameScreen.vibrationOn);
        GameHarness.softKey(1);
        GameHarness.waitState(0);
        assertArrayEquals(new byte[] {1}, Platform.loadRecord("settings"));

        // Clearing the field before the restart shows that the restarted game reads vibration back
        // from the record.
        GameScreen.vibrationOn = false;
        GameHarness.restart();
        assertTrue(GameScreen.vibrationOn);
        toMainMenu();
    }

    @Test
    public void f_aboutShowsTextInLines() throws Exception {
        // Row 12 opens about (3). A pixel counts as ink when its red, green and blue are each
        // under 128. Each run of screen rows with ink between y 30 and 299 counts as one line of
        // text.
        go(12, 3);
        int[] px = GameHarness.paint();
        int lines = 0;
        boolean inLine = false;
        for (int y = 30; y < 300; y++) {
            boolean ink = false;
            for (int x = 12; x < 228 && !ink; x++) {
                ink = (px[y * 240 + x] & 0x808080) == 0;
            }
            if (ink && !inLine) {
                lines++;
            }
            inLine = ink;
        }
        assertTrue("lines drawn: " + lines, lines >= 8);
        GameHarness.softKey(1);
        GameHarness.waitState(0);
    }

    @Test
    public void g_hideAndShowReachTheGame() throws Exception {
        // Calls the canvas's hide and show handlers by reflection. Hiding moves timer_state from 0
        // to 3.
        final Method hide = MainView.class.getDeclaredMethod("hideNotify");
        final Method show = MainView.class.getDeclaredMethod("showNotify");
        hide.setAccessible(true);
        show.setAccessible(true);
        DCChest.timer_state = 0;
        hide.invoke(MainView.instance);
        GameHarness.frames(2);
        assertEquals(3, DCChest.timer_state);
        assertEquals(MenuCanvas.COMMAND_SELECT, Platform.getSoftkey(0));
        GameHarness.onGameThread(new Runnable() {
            public void run() {
                // Sets lastMusicId on the game thread, so that show's reset to -1 is what the
                // assertion sees.
                GameScreen.lastMusicId = 12345;
                try {
                    show.invoke(MainView.instance);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        GameHarness.frames(2);
        assertEquals(-1, GameScreen.lastMusicId);
        assertFalse(GameScreen.pendingStateChange);
    }

    /** Back with nothing on the history stays, and the history below still leads back. */
    @Test
    public void h_backOnAnEmptyHistoryStays() throws Exception {
        // With the history depth forced to 0, back keeps state 4 and the depth stays 0. Putting
        // the saved depth back lets the next back reach the menu.
        go(5, 4);
        Field depth = DCChest.class.getDeclaredField("historyDepth");
        depth.setAccessible(true);
        int kept = depth.getInt(DCChest.instance);
        depth.setInt(DCChest.instance, 0);
        GameHarness.softKey(1);
        GameHarness.frames(2);
        assertEquals(4, GameScreen.instance.currentState);
        assertEquals(0, depth.getInt(DCChest.instance));
        depth.setInt(DCChest.instance, kept);
        GameHarness.softKey(1);
        GameHarness.waitState(0);
    }

    @Test
    public void z_exitEndsTheGame() throws Exception {
        // Row 16 is exit. keyPressed is called directly because GameHarness.key waits for the game
        // thread and a frame, which the ended game may not give; the loop then waits up to 5 s for
        // running to go false.
        moveTo(16);
        Method press = MainView.class.getDeclaredMethod("keyPressed", int.class);
        press.setAccessible(true);
        press.invoke(MainView.instance, '5');
        long end = System.currentTimeMillis() + 5000;
        while (AppScreen.running && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(AppScreen.running);
    }
}
