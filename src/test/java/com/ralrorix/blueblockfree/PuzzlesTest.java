/*
 * Checks Puzzles as read from puzzles.db: single levels by id and pack, ranges from getLevels, and
 * the rows and columns fields, which must come back as plain packed codes. A level's packed value
 * holds six 5-bit codes, one per row or column, with row or column 0 in the lowest bits.
 */
package com.ralrorix.blueblockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Puzzles: unmasked values, level bounds and ranges read from puzzles.db. */
@RunWith(RobolectricTestRunner.class)
public class PuzzlesTest {
    private final Puzzles puzzles = new Puzzles(RuntimeEnvironment.getApplication());

    /**
     * Packs 5-bit codes, the first in the lowest bits. For example, codes(1, 0, 2) = 1 + (0 << 5)
     * + (2 << 10) = 2049.
     */
    static long codes(int... codes) {
        long packed = 0;
        for (int i = 0; i < codes.length; i++) {
            packed |= (long) codes[i] << (5 * i);
        }
        return packed;
    }

    @Test
    public void maskedGridValuesReadBackPlain() {
        Level tutorial = puzzles.getLevel(1, 0);
        assertEquals(codes(5, 5, 1, 1, 1, 1), tutorial.getPackedRows());
        assertEquals(codes(1, 0, 2, 0, 4, 3), tutorial.getPackedColumns());
        assertEquals(3, tutorial.getPar());
        for (int pack = 0; pack <= 8; pack++) {
            for (Level level : puzzles.getLevels(pack, 1, puzzles.sizeForPack(pack))) {
                // The third field, bits 10 to 14, is row 2's code, the row holding the blue block.
                // Packs 6 to 8 use codes 10 to 15 there and the others use 1 to 5.
                long blueRow = level.getPackedRows() >> 10 & 31;
                assertTrue(pack >= 6 ? blueRow >= 10 && blueRow <= 15 : blueRow >= 1 && blueRow <= 5);
                // Six fields take bits 0 to 29, so any higher bit set would mean a value was not
                // read back plain.
                assertEquals(0, level.getPackedRows() >> 30);
                assertEquals(0, level.getPackedColumns() >> 30);
            }
        }
    }

    @Test
    public void idsOutsideThePackGiveNull() {
        int size = puzzles.sizeForPack(0);
        // Ids start at 1 and end at the pack size; pack ids run 0 to 8.
        assertNull(puzzles.getLevel(0, 0));
        assertNull(puzzles.getLevel(size + 1, 0));
        assertNull(puzzles.getLevel(1, 9));
        assertNull(puzzles.getLevel(1, -1));
    }

    @Test
    public void getLevelsReadsTheRequestedRangeOnly() {
        int size = puzzles.sizeForPack(0);
        // The arguments are pack, first id and count. Starting at size - 1, only 2 of the 5
        // requested levels exist.
        ArrayList<Level> tail = puzzles.getLevels(0, size - 1, 5);
        assertEquals(2, tail.size());
        assertEquals(size, tail.get(1).getLevelId());
        assertTrue(puzzles.getLevels(0, 1, 0).isEmpty());
        ArrayList<Level> middle = puzzles.getLevels(2, 2, 3);
        assertEquals(3, middle.size());
        for (Level level : middle) {
            // Each level in the range must match the same level read on its own.
            Level single = puzzles.getLevel(level.getLevelId(), 2);
            assertEquals(single.getPar(), level.getPar());
            assertEquals(single.getPackedRows(), level.getPackedRows());
            assertEquals(single.getPackedColumns(), level.getPackedColumns());
        }
        assertEquals(2, middle.get(0).getLevelId());
    }
}
