import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Records are kept when the host stops and starts again; the trial counts each launch.
 */
public class RestartTest {
    @Test(timeout = 30000)
    public void recordsSurviveARestart() throws Exception {
        GameHarness.start();
        assertEquals(1, Platform.loadRecord("pc")[0]);
        Platform.saveRecord("test", new byte[] {7, 8, 9}, 2);

        GameHarness.restart();
        assertArrayEquals(new byte[] {7, 8}, Platform.loadRecord("test"));
        assertEquals(2, Platform.loadRecord("pc")[0]);
    }
}
