/*
 * Three tests run in name order against one game that only the first starts. Each later test
 * therefore begins where the previous one left off. GameHarness drives frames, keys and restarts,
 * and PlayPath walks the menus. The checks read GameContext's static progress and the fields of
 * the current game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Worlds, levels, play and progress as a player meets them: a level chosen from a world is won
 * (message 34, score and rank, next level open, "1/6", kept across a restart of the host), then
 * lost (46), then paused (by an interruption), resumed, restarted and quit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @Test
    public void a_chooseWinAndKeepProgress() throws Exception {
        GameHarness.start();
        PlayPath.toLevel(0, 0);
        GameContext game = GameContext.current;
        assertEquals(0, game.levelIndex);
        assertEquals(1, game.targetCount);
        PlayPath.keys("665266666");
        GameHarness.waitState(34);
        assertTrue(GameContext.levelScores[0] >= 1000);
        assertEquals(1, GameContext.getRank(0, GameContext.levelScores[0]));
        assertEquals(1, GameContext.maxUnlockedLevel);
        assertEquals(1, game.slotLevels[0]);
        GameHarness.softKey(0);
        PlayPath.through(16);
        assertEquals(1, PlayPath.panel().getSelectedIndex());
        assertEquals("1/6", MenuCanvas.optionLabels[0]);

        // Progress is cleared in memory before the restart. The checks after it can then only pass
        // if the restart reads the win back from storage.
        GameContext.maxUnlockedLevel = 0;
        GameContext.levelScores = new int[60];
        GameHarness.restart();
        assertEquals(1, GameContext.maxUnlockedLevel);
        assertTrue(GameContext.levelScores[0] >= 1000);
        assertEquals(1, GameContext.current.progress[0]);
    }

    @Test
    public void b_lose() throws Exception {
        // Level 1 of world 0 is open only because the win in the first test raised
        // maxUnlockedLevel to 1.
        PlayPath.toLevel(0, 1);
        assertEquals(1, GameContext.current.levelIndex);
        PlayPath.keys("66286");
        GameHarness.waitState(26);
        assertEquals(0, GameContext.current.movesLeft);
        // A lost level leaves its score at 0.
        assertEquals(0, GameContext.levelScores[1]);
    }

    @Test
    public void c_pauseResumeRestartQuit() throws Exception {
        PlayPath.select(0);
        GameHarness.waitState(44);
        GameContext game = GameContext.current;
        PlayPath.keys("66");
        // Two frames let both moves finish before the column is read. The hero starts at column 1
        // and each '6' shifts it one column, so 1 becomes 3.
        GameHarness.frames(2);
        assertEquals(3, game.heroCol);
        // an interruption (the emulator hides the canvas) pauses play
        java.lang.reflect.Method hide = MainView.class.getDeclaredMethod("hideNotify");
        hide.setAccessible(true);
        hide.invoke(MainView.instance);
        GameHarness.waitState(10);
        PlayPath.select(0);
        GameHarness.waitState(44);
        assertEquals(3, game.heroCol);
        GameHarness.softKey(0);
        GameHarness.waitState(10);
        PlayPath.select(5);
        GameHarness.waitState(44);
        GameHarness.frames(2);
        // Restart puts the hero back at column 1 with the full move limit, whereas the resume
        // above kept column 3.
        assertEquals(1, game.heroCol);
        assertEquals(game.moveLimit, game.movesLeft);
        GameHarness.softKey(0);
        GameHarness.waitState(10);
        PlayPath.select(6);
        GameHarness.waitState(31);
        GameHarness.softKey(0);
        GameHarness.waitState(13);
        assertTrue(!game.running);
    }
}
