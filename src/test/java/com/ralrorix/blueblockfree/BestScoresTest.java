/*
 * Checks BestScores against the Robolectric application: one stored value per pack and puzzle, a
 * later set replacing an earlier one, and fillBest copying stored values into a list of Level
 * objects. Each test starts from empty storage, so any unset puzzle reads 0.
 */
package com.ralrorix.blueblockfree;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BestScores: per pack and puzzle, stored, replaced and filled into levels. */
@RunWith(RobolectricTestRunner.class)
public class BestScoresTest {
    private final BestScores bestScores = new BestScores(RuntimeEnvironment.getApplication());

    @Test
    public void storesAndReplacesPerPackAndPuzzle() {
        assertEquals(0, bestScores.getBestScore(3, 2));
        bestScores.setBestScore(3, 2, 7);
        // The second set replaces the 7 even though 5 is lower, so setBestScore itself does not
        // compare scores.
        bestScores.setBestScore(3, 2, 5);
        assertEquals(5, bestScores.getBestScore(3, 2));
        assertEquals(0, bestScores.getBestScore(4, 2));
        assertEquals(0, bestScores.getBestScore(3, 3));
    }

    @Test
    public void fillBestFillsOnlyStoredPuzzlesOfTheRange() {
        bestScores.setBestScore(1, 2, 6);
        bestScores.setBestScore(1, 4, 8);
        // Puzzle 9 lies outside ids 1 to 5 in the list, so it must not reach any level.
        bestScores.setBestScore(1, 9, 3);
        ArrayList<Level> levels = new ArrayList<Level>();
        for (int id = 1; id <= 5; id++) {
            levels.add(new Level(id, 4, 0, 0));
        }
        // Index 2 holds id 3, which has no stored score, so its preset 9 shows that fillBest
        // leaves levels without a stored score untouched.
        levels.get(2).setBest(9);
        bestScores.fillBest(1, levels);
        assertEquals(0, levels.get(0).getBest());
        assertEquals(6, levels.get(1).getBest());
        assertEquals(9, levels.get(2).getBest());
        assertEquals(8, levels.get(3).getBest());
        assertEquals(0, levels.get(4).getBest());
    }
}
