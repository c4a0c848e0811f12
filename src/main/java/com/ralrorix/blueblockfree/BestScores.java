/*
 * Keeps each level's best score in a database that SQLiteAssetHelper opens from a bundled asset.
 * Each pack has its own table, whose name embeds the pack id. Each method opens the database, runs
 * one statement and closes it again. fillBest copies the stored scores into the Level objects of a
 * pack list.
 */
package com.ralrorix.blueblockfree;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class BestScores extends SQLiteAssetHelper {
	
	private static final String DATABASE_NAME = "bestscores.db";
	private static final int DATABASE_VERSION = 1; 
	public static final String LEVEL_ID = "level_id";  
	public static final String BEST = "best";  
	
	// Create a constructor.  Leave the rest to SQLiteAssetHelper!
	public BestScores(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/***
	 * ACCESSORS
	 */
	
	public int getBestScore(int packId, int level_id) {
		// Stays 0 when the level has no row, so an unplayed level reads as 0.
		int bestScore = 0;
		SQLiteDatabase db = getReadableDatabase();
		
		String query = "SELECT best " +
						"FROM level" + packId + "bestscore "+
						"WHERE level_id =" + level_id;	
		Cursor cursor = db.rawQuery(query, null);			
		if (cursor.moveToFirst()) {
			bestScore = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		
		return bestScore;
	}

	/***
	 * MUTATORS
	 */
	
	public void setBestScore(int packId, int level_id, int bestScore) {
		SQLiteDatabase db = getWritableDatabase();
		
		// INSERT OR REPLACE replaces any row that clashes on a unique key. The score is written as
		// given, and the caller decides whether it beats the old one.
		String query = 	"INSERT OR REPLACE INTO level" + packId + "bestscore "+
						"(level_id, best)" +
						" values " +
						"(" + level_id + ", " +  bestScore + ")";	
		db.execSQL(query);	
		
		db.close();
	}

	public void fillBest(int packId, ArrayList<Level> pack) {
		SQLiteDatabase db = getReadableDatabase();
		
		// The pack must be non-empty and ordered by level id. Its first and last entries bound the
		// inclusive BETWEEN range, and an empty list throws IndexOutOfBoundsException.
		int firstLevel = pack.get(0).getLevelId();
		int lastLevel = pack.get(pack.size()-1).getLevelId();
		
		String query = 	"SELECT level_id, best "+
						"FROM level" + packId + "bestscore "+
						"WHERE level_id BETWEEN " + firstLevel + " AND " + lastLevel;
		   
		Cursor cursor = db.rawQuery(query, null);
		   
		while (cursor.moveToNext()) { 						   	   
		    int level_id = cursor.getInt(0);  
		    int bestScore = cursor.getInt(1);  
		    
		    // Linear search per row, and levels without a row keep their current best.
		    for (Level level : pack) {
		    	if (level.getLevelId() == level_id) {
		    		level.setBest(bestScore);
		    		break;
		    	}
		    }
		} 	     
		cursor.close();
		db.close();
	}
}
