/*
 * Checks the rules applied during play through the same Screen helper: where a released piece
 * snaps, what stops a piece, and how solving updates the best score and lock level. The two
 * best-score tests share a helper that solves the first Kids puzzle in three moves after seeding
 * the stored values.
 */
package com.ralrorix.blueblockfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under play: snapping and limits of a drag, the best-score rule and the lock level. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void aReleasedPieceSnapsToTheNearestCellAndOnlyXLeavesTheBoard() {
        Screen s = Screen.returning();
        float x = Screen.cellX(2);
        s.drag(x, Screen.cellY(1), x, Screen.cellY(1.4f));
        // A 0.4-cell drag rounds to no movement and counts no move.
        assertEquals("0.4 cell snaps back", "1,2", s.cellOf('h'));
        assertEquals("0", s.game().movesValueLabel.getString());
        s.drag(x, Screen.cellY(1), x, Screen.cellY(2.6f));
        assertEquals("1.6 cells snap to 2", "3,2", s.cellOf('h'));
        assertEquals("1", s.game().movesValueLabel.getString());
        // f covers columns 0 and 1 of row 5, so the rim stops it at columns 4 and 5.
        s.move('f', 9, 0);
        assertEquals("the rim stops other pieces", "5,4", s.cellOf('f'));
        s.move('j', 0, 2);
        s.move('x', 3, 0);
        // With h and j out of row 2, x slides three columns to 2,3 and stays on the board because
        // it was not dragged past the edge.
        assertEquals("x stays on the board short of the edge", "2,3", s.cellOf('x'));
        // No solve has happened, so music is still the last sound played.
        assertEquals(R.raw.music, (int) org.cocos2d.sound.SoundEngine.sharedEngine().getLastSound());
    }

    private static int solveKidsOneIn3(int storedBest) {
        // A lock level above 2 shows that solving puzzle 1 does not lower it.
        Screen.store("pack0-lockLevel", 5);
        Screen s = Screen.returning();
        if (storedBest > 0) {
            BlueBlockFreeActivity.getBestScores().setBestScore(0, 1, storedBest);
        }
        s.move('h', 0, 2);
        s.move('j', 0, 2);
        s.move('x', 6, 0);
        s.idle(1500);
        assertEquals("the lock level never drops", 5, s.pack().getLockLevel());
        return BlueBlockFreeActivity.getBestScores().getBestScore(0, 1);
    }

    @Test
    public void aHigherScoreKeepsTheStoredBest() {
        // A stored 2 beats the solve's 3, so it stays.
        assertEquals(2, solveKidsOneIn3(2));
    }

    @Test
    public void aLowerScoreReplacesTheStoredBest() {
        // The solve's 3 beats a stored 4 and replaces it.
        assertEquals(3, solveKidsOneIn3(4));
    }
}
