/*
 * Reads puzzle levels from a bundled SQLite database that holds one table per pack, named "level"
 * followed by the pack number. sizeForPack counts a pack's rows. getLevel uses that count to check
 * a 1-based level id before fetching the row, and getLevels fetches a run of consecutive ids in
 * ascending order. Both fetchers XOR the stored grid_rows and grid_columns with one of two key
 * pairs, chosen by whether the pack is 0–5 or 6–8, and then wrap the results with par in a Level.
 */
package com.ralrorix.blueblockfree;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class Puzzles extends SQLiteAssetHelper {

    private static final String TAG = "Puzzles";

	private static final String DATABASE_NAME = "puzzles.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * The "_double" pair is applied to packs 6 to 8 and the other pair to packs 0 to 5; both fetch
     * methods must pick the same pair for a given pack.
     */
    private static int key_rows_double = 1391394868;
    private static int key_columns_double = -422395101;
    private static int key_rows = 1638205150;
    private static int key_columns = -93177634;

    public Puzzles(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}



    /**
     * Returns the row count of table "level" + index, or 0 if the query returns no row.
     */
    public int sizeForPack(int index) {

        int count = 0;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT count(*) FROM level" + index , null);
        if (cursor.moveToFirst())
            count = cursor.getInt(0);
        cursor.close();
        
        return count;
    }

    public Level getLevel(int index, int pack) {

        // Level ids are 1-based: for a pack with 10 rows, index 1 to 10 passes (index-1 is 0 to
        // 9), while index 0 or 11 returns null.
        if ((pack < 0 || pack > 8)  || index-1 < 0 || index-1 >= sizeForPack(pack))
            return null;

        long gridRows, gridColumns;
        gridRows = 0;
        gridColumns = 0;
        int par = 0;

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT par, grid_rows, grid_columns FROM level" + pack + " WHERE level_id=" + index, null);
        // If no row matches, par stays 0 and both grid values stay 0, so after the XOR below the
        // Level's grid values equal the key values themselves.
        if (cursor.moveToFirst()) {
            par = cursor.getInt(0);
            gridRows = cursor.getLong(1);
            gridColumns = cursor.getLong(2);
        }
        cursor.close();

        // The range check above guarantees that exactly one of these two branches runs.
        if (pack >= 0 && pack <=5 )
        {
        gridRows = gridRows ^ key_rows;
        gridColumns = gridColumns ^ key_columns;
        }

        if (pack >= 6 && pack <=8 )
        {
        gridRows = gridRows ^ key_rows_double;
        gridColumns = gridColumns ^ key_columns_double;
        }

        return new Level(index, par, gridRows, gridColumns);
    }

    public ArrayList<Level> getLevels(int pack, int offset, int count) {

        Log.d(TAG, "getLevels offset=" + offset + " count=" + count);

        ArrayList<Level> list = new ArrayList<Level>();

        // A zero or negative count returns an empty list without opening the database.
        if (count <= 0)
        	return list;
        	

        SQLiteDatabase db = getReadableDatabase();
         
        // BETWEEN is inclusive, so offset 5 and count 3 selects ids 5, 6 and 7; ids that are
        // absent from the table are simply missing from the list.
        Cursor cursor = db.rawQuery("SELECT level_id, par, grid_rows, grid_columns FROM " + "level" + pack + " WHERE level_id BETWEEN " + offset + " AND " + (offset + count-1) + " ORDER BY level_id", null);
        
        while (cursor.moveToNext()) {

            // A row that fails to read is logged and skipped, so the list can end up shorter than
            // count.
            try {

                int index = cursor.getInt(0);
                int par = cursor.getInt(1);
                long gridRows = cursor.getLong(2);
                long gridColumns = cursor.getLong(3);
                
                // pack is not range-checked here, so a pack outside 0–8 matches neither branch and
                // its stored values pass through unchanged.
                if (pack >= 0 && pack <= 5)
                {
                gridRows = gridRows ^ key_rows;
                gridColumns = gridColumns ^ key_columns;
                }
                
                if (pack >= 6 && pack <= 8)
                {
                gridRows = gridRows ^ key_rows_double;
                gridColumns = gridColumns ^ key_columns_double;
                }

                Level level = new Level(index, par, gridRows, gridColumns);
                list.add(level);
            } catch (Exception ex) {

                Log.e(TAG, "Error " + ex.toString());
            }
        }
        cursor.close();
        

        return list;
    }
}
