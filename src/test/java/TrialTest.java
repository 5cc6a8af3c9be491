import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The trial as shipped (trial on, with a link): the launch is counted in "pc", the opening form says
 * how many are left, the time limit counts play only, and past it the expired form's link ends
 * the game.
 */
public class TrialTest {
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The first text of the trial form on show. */
    static String formText() throws Exception {
        Object form = field(Platform.getDialogView(), "activeForm");
        return ((String[]) field(form, "texts"))[1];
    }

    static void waitEnd() throws Exception {
        for (int i = 0; i < 250 && AppScreen.running; i++) {
            Thread.sleep(20);
        }
        assertFalse(AppScreen.running);
    }

    @Test
    public void timeLimitCountsPlayOnly() throws Exception {
        GameHarness.start(new String[] {"Property-11: 2"});
        GameHarness.waitState(36);
        GameHarness.key('5');
        GameHarness.waitState(37);
        GameHarness.key('5');
        GameHarness.waitState(41);
        GameHarness.frames(2);
        assertEquals(1, Platform.loadRecord("pc")[0]);
        assertTrue(formText(), formText().indexOf("还可以启动5次") > 0);
        PlayPath.through(0);
        GameHarness.frames(40);
        assertEquals(0, field(Platform.getDialogView(), "timeElapsed"));
        PlayPath.toLevel(0, 0);
        GameHarness.waitState(45);
        GameHarness.frames(2);
        assertEquals(Platform.getText(264) + "\\n" + Platform.getText(266), formText());
        assertEquals(24, Platform.getSoftkey(0));
        GameHarness.softKey(0);
        waitEnd();
    }
}
