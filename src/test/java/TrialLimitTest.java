import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The trial's branches: past the launch limit the start opens on the expired form, which without
 * a link ("nolink") offers only exit; a level past the trial's level limit (75) shows the buy form,
 * whose continue goes back to the menu.
 */
public class TrialLimitTest {
    @Test
    public void launchLimitAndLevelLimit() throws Exception {
        GameHarness.start(new String[] {"Property-10: nolink", "Property-12: 1", "Config-16: 1"});
        PlayPath.through(0);
        PlayPath.keys("868362");
        GameHarness.frames(80);
        PlayPath.select(3);
        PlayPath.through(15);
        PlayPath.select(1);
        PlayPath.through(25);
        PlayPath.select(0);
        GameHarness.waitState(43);
        GameHarness.frames(2);
        assertEquals(Platform.getText(268), TrialTest.formText());
        GameHarness.softKey(1);
        GameHarness.waitState(0);

        GameHarness.restart();
        assertEquals(2, Platform.loadRecord("pc")[0]);
        GameHarness.key('5');
        GameHarness.waitState(37);
        GameHarness.key('5');
        GameHarness.waitState(41);
        GameHarness.frames(2);
        assertTrue(TrialTest.formText(), TrialTest.formText().startsWith(Platform.getText(263)));
        assertEquals(-1, Platform.getSoftkey(0));
        GameHarness.softKey(1);
        TrialTest.waitEnd();
    }
}
