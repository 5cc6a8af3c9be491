import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With config 16 the key sequence 8 6 8 3 6 2 in the main menu opens every level, kept in the record. */
public class SecretCodeTest {
    @Test
    public void secretSequenceOpensAllLevels() throws Exception {
        GameHarness.start(new String[] {"Config-16: 1"});
        PlayPath.through(0);
        assertEquals(0, GameContext.maxUnlockedLevel);
        PlayPath.keys("868362");
        assertEquals(59, GameContext.maxUnlockedLevel);
        assertEquals(5, GameContext.current.slotLevels[9]);
        assertEquals(59, Platform.loadRecord("progress")[0]);
        GameHarness.frames(80);
        PlayPath.select(3);
        PlayPath.through(15);
        PlayPath.select(3);
        PlayPath.through(23);
    }
}
