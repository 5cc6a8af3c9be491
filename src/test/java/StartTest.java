import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * The game starts in the emulator, runs DCChest's loading steps and enters its first state.
 */
public class StartTest {
    @Test
    public void startsAndLoads() {
        GameHarness.start();
        assertEquals(240, Platform.getScreenWidth());
        assertEquals(320, Platform.getScreenHeight());
        assertNotNull(GameScreen.instance);
        GameHarness.waitState(36);
    }
}
