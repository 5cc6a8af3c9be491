/*
 * Checks the level grid (state 53) that Config-30 set to 1 brings in: moving its cursor, playing a
 * level from it and leaving it. Both tests share one game run and go in name order, so the second
 * starts at state 12, where the first ends. GameHarness.start does nothing once the game runs in
 * this JVM, so the override holds only if this class starts the game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * With Config-30: 1 a new game leads to the 60-level grid (53): cursor, select plays, back leaves;
 * a level won there comes back to the grid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelGridTest {
    @Test
    public void gridCursorSelectAndBack() throws Exception {
        GameHarness.start(new String[] {"Config-30: 1"});
        PlayPath.through(0);
        PlayPath.select(2);
        GameHarness.waitState(12);
        GameHarness.softKey(0);
        PlayPath.through(53);
        // Right moves the cursor by 1 and down by 5, so "6688" goes 0, 1, 2, 7, 12.
        PlayPath.keys("6688");
        GameHarness.frames(2);
        assertEquals(12, LevelSelect.selectedIndex);
        // "4422" undoes those steps, ending back at index 0.
        PlayPath.keys("4422");
        GameHarness.frames(2);
        assertEquals(0, LevelSelect.selectedIndex);
        PlayPath.keys("5");
        PlayPath.through(44);
        assertEquals(0, GameContext.current.levelIndex);
        // Leaves play through states 10, 31 and 13 to the main menu, then comes back to the grid
        // the same way as at the start.
        GameHarness.softKey(0);
        GameHarness.waitState(10);
        PlayPath.select(6);
        GameHarness.waitState(31);
        GameHarness.softKey(0);
        PlayPath.through(13);
        PlayPath.select(1);
        PlayPath.through(0);
        PlayPath.select(2);
        GameHarness.waitState(12);
        GameHarness.softKey(0);
        PlayPath.through(53);
        // The right soft key leaves the grid for state 12.
        GameHarness.softKey(1);
        GameHarness.frames(5);
        PlayPath.through(12);
    }

    @Test
    public void wonLevelReturnsToGrid() throws Exception {
        GameHarness.start(new String[] {"Config-30: 1"});
        GameHarness.softKey(0);
        PlayPath.through(53);
        PlayPath.keys("5");
        PlayPath.through(44);
        // These keys win level 0 and lead to state 34.
        PlayPath.keys("665266666");
        GameHarness.waitState(34);
        GameHarness.softKey(0);
        PlayPath.through(53);
        // The cursor comes back at index 0, so one step right gives 1.
        PlayPath.keys("6");
        GameHarness.frames(2);
        assertEquals(1, LevelSelect.selectedIndex);
    }
}
