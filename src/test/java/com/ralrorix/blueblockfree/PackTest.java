/*
 * Checks Pack, which turns a stored puzzle's packed rows and columns into a 36-cell grid of piece
 * letters and keeps the current level within the pack. Grids are compared in the column-major form
 * Screen.grid builds. One test walks every stored puzzle of all nine packs and checks the shape of
 * each piece cell by cell.
 */
package com.ralrorix.blueblockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pack: unpacking the stored rows and columns into lettered pieces, grid strings, level bounds. */
@RunWith(RobolectricTestRunner.class)
public class PackTest {
    @Before
    public void openTheDatabases() {
        // Builds the activity before each test so that Pack has the setup the activity performs.
        new Screen();
    }

    @Test
    public void unpackingLettersEveryVehicleAndSkipsOneForTheBlueBlock() {
        // Pack 0 starts on puzzle 1, whose grid is KIDS_1 and whose par is 3.
        Pack kids = new Pack("Kids", 0);
        assertEquals(Screen.grid(GameTest.KIDS_1.split("\n")), kids.getGridString());
        assertEquals(3, kids.par);
    }

    /** Every stored puzzle unpacks to straight pieces of 2 or 3 cells, with x (and y) in row 2. */
    @Test
    public void everyStoredPuzzleUnpacksToAValidBoard() {
        for (int difficulty = 0; difficulty <= 8; difficulty++) {
            Pack pack = new Pack("", difficulty);
            // Pack 0 has at least 40 puzzles and every other pack at least 3.
            assertTrue(pack.getLevelCount() >= (difficulty == 0 ? 40 : 3));
            for (int level = 1; level <= pack.getLevelCount(); level++) {
                pack.setLevel(level);
                String where = difficulty + "/" + level;
                for (char letter = 'a'; letter <= 'y'; letter++) {
                    int first = -1, last = -1, count = 0;
                    for (int i = 0; i < 36; i++) {
                        // i runs row by row: column i % 6, row i / 6. For example, i = 13 is
                        // column 1 of row 2.
                        if (pack.gridForRow(i % 6, i / 6) == letter) {
                            first = first < 0 ? i : first;
                            last = i;
                            count++;
                        }
                    }
                    boolean blue = letter == 'x' || (letter == 'y' && difficulty >= 6);
                    if (blue) {
                        assertEquals(where, 2, count);
                        assertEquals(where, 2, first / 6);
                    }
                    if (count > 0) {
                        // A horizontal piece has consecutive indices in one row, such as 12 and 13
                        // for x. A vertical one has indices 6 apart, such as 2, 8 and 14, where 14
                        // - 2 = 6 * 2.
                        boolean row = last - first == count - 1 && first / 6 == last / 6;
                        boolean column = last - first == 6 * (count - 1);
                        assertTrue(where + " " + letter, (row || column) && count >= 2 && count <= 3);
                        // Letters from x upward appear only as blue blocks.
                        assertTrue(where + " " + letter, blue || letter < 'x');
                    }
                }
                if (difficulty >= 6) {
                    // The grid string is column-major and both blocks are in row 2, so x coming
                    // first means x stands left of y.
                    assertTrue(where, pack.getGridString().indexOf('x') < pack.getGridString().indexOf('y'));
                }
            }
        }
    }

    @Test
    public void gridStringRoundTrips() {
        Pack pack = new Pack("Kids", 0);
        pack.setGridForRow(3, 0, 'a');
        String moved = pack.getGridString();
        // Loading another level and then setting the saved string must bring back the moved board
        // exactly.
        pack.setLevel(2);
        pack.setGridString(moved);
        assertEquals(moved, pack.getGridString());
        pack.setGridString(moved.substring(1));
        assertEquals("a string under 36 cells is ignored", moved, pack.getGridString());
    }

    @Test
    public void currentLevelStaysWithinThePack() {
        Pack pack = new Pack("Easy", 1);
        // 0 is raised to 1, and a value past the end is lowered to the level count.
        pack.setCurrentLevel(0);
        assertEquals(1, pack.getCurrentLevel());
        pack.setCurrentLevel(pack.getLevelCount() + 5);
        assertEquals(pack.getLevelCount(), pack.getCurrentLevel());
    }
}
