/*
 * Android entry point that runs the libGDX game and supplies it with level layouts and best scores
 * from two SQLite helpers. The helpers are held in static fields: onPause closes and clears them,
 * and onResume builds new ones. The database methods therefore expect to run between resume and
 * pause. Levels come from a table named level plus the mode number, and scores from
 * level<mode>bestscore. Each score method opens its own connection and closes it before returning.
 */
package com.ralrorix.blueblock;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements GameCallbacks {

	/**
	 * Static, so every activity instance shares it; it is null between onPause and the next
	 * onResume.
	 */
	private static LevelDatabase levelDatabase = null;
	private static ScoreDatabase scoreDatabase = null;
	GameApp game;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		levelDatabase = new LevelDatabase(this);
		// Opening and closing at once runs any setup the helper does on first open before the game
		// starts.
		levelDatabase.getReadableDatabase();
		levelDatabase.close();
		scoreDatabase = new ScoreDatabase(this);
		scoreDatabase.getWritableDatabase();
		scoreDatabase.close();
		
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.m = true;
		game = new GameApp();
		game.initialize(this, config);
	}
	
	@Override
    public void onDestroy() {
		if (game != null) game.dispose();
		super.onDestroy();
    }
	
	@Override
	public void onPause() {
		if (game != null){
			game.pause();
		}
		super.onPause();
		
		// Closing and clearing the helper here is what makes onResume build a new one.
		if (levelDatabase != null){
			levelDatabase.close();
			levelDatabase = null;
		}
		
		if (scoreDatabase != null){
			scoreDatabase.close();
			scoreDatabase = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (levelDatabase == null) levelDatabase = new LevelDatabase(this);
		if (scoreDatabase == null) scoreDatabase = new ScoreDatabase(this);
		
		if (game != null){
			game.resume();
		}
		
	}
	
	@Override
	public final void postToUiThread() {
		try {
		// The UiTask gets this activity, and any exception thrown while posting it is dropped.
		runOnUiThread(new UiTask(this));
		} catch (Exception e) {
		}
	}
	
	@Override
	public final LevelData loadLevel(int levelId, int mode) {
		LevelData level = null;
		// Level ids start at 1, so id 1 is index 0 and is valid only when the mode has at least
		// one level.
		int levelIndex = levelId - 1;
		// Modes outside 0 to 8, or ids out of range, return null.
		if(mode >= 0 && mode <= 8){
			LevelDatabase database = levelDatabase;
			if(levelIndex >= 0 && levelIndex < database.getLevelCount(mode)) {
				SQLiteDatabase ourdb = database.getReadableDatabase();
				long rows = 0L;
				long columns = 0L;
				int par = 0;
				Cursor cur = ourdb.rawQuery("SELECT par, grid_rows, grid_columns FROM level" + mode + " WHERE level_id=" + levelId, null);
				// If no row matches, par, rows and columns stay 0, and the zeros are still
				// unmasked below.
				if (cur.moveToFirst()){
					par = cur.getInt(0);
					rows = cur.getLong(1);
					columns = cur.getLong(2);
				}
				cur.close();

				// stored grid values are XOR-masked with a per-mode-range key
				if(mode >= 0 && mode <= 5) {
					rows = rows ^ (long)LevelDatabase.LOW_ROWS_KEY;
					columns = columns ^ (long)LevelDatabase.LOW_COLUMNS_KEY;
				}

				if(mode >= 6 && mode <= 8) {
					rows = rows ^ (long)LevelDatabase.HIGH_ROWS_KEY;
					columns = columns ^ (long)LevelDatabase.HIGH_COLUMNS_KEY;
				}
				level = new LevelData(levelId, par, rows, columns);
			}
		}
		return level;
	}
	
	@Override
	public final ArrayList loadLevels(int mode, int start) {
		// Needs levelDatabase to be set, so it must run after onResume.
		return levelDatabase.getLevels(mode, start);
	}
	
	@Override
	public final int getBestScore(int mode, int levelId) {
		SQLiteDatabase ourdb = scoreDatabase.getReadableDatabase();

		// A level with no stored row yields a best score of 0.
		Cursor cur = ourdb.rawQuery("SELECT best FROM level" + mode + "bestscore WHERE level_id =" + levelId, null);

		int best = 0;
		if(cur.moveToFirst()) {
			best = cur.getInt(0);
		}
		cur.close();
		ourdb.close();
		return best;
	}
	
	@Override
	public final void loadBestScores(int mode, ArrayList levels) {
		SQLiteDatabase ourdb = scoreDatabase.getReadableDatabase();
		// The first and last entries bound the query, so levels must be non-empty and ordered by
		// ascending id. For ids 21 to 40 the query reads BETWEEN 21 AND 40.
		Cursor cur = ourdb.rawQuery("SELECT level_id, best FROM level" + mode + "bestscore WHERE level_id BETWEEN " + ((LevelData)levels.get(0)).levelId + " AND " + ((LevelData)levels.get(levels.size() - 1)).levelId, null);

		while (cur.moveToNext()) {
			int levelId = cur.getInt(0);
			int best = cur.getInt(1);

			// Linear search per row, and levels with no stored row keep their current bestScore.
			for (int index = 0; index < levels.size(); index++) {
				LevelData level = (LevelData)levels.get(index);
				if(level.levelId == levelId) {
					level.bestScore = best;
					break;
				}
			}
		}
		
		cur.close();
		ourdb.close();
	}
	
	@Override
	public final void saveBestScore(int mode, int levelId, int best) {
		SQLiteDatabase db = scoreDatabase.getWritableDatabase();
		// INSERT OR REPLACE overwrites a clashing row, so the value saved last wins even if it is
		// lower, and the caller must compare first.
		db.execSQL("INSERT OR REPLACE INTO level" + mode + "bestscore (level_id, best) values (" + levelId + ", " + best + ")");
		db.close();
	}

	@Override
	public final int getPreferenceInt(String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defaultValue);
	}

	@Override
	public final int getDelayForMode(int mode) {
		// Modes 0, 1 and 6 keep 1000, mode 2 gets 3000, and every other mode gets 10.
		int delay = 1000;
		if (!Boolean.valueOf(false)) {
			switch (mode) {
				case 0:
				case 1:
				case 6:
					break;
				case 2:
					delay = 3000;
					break;
				case 3:
					delay = 10;
					break;
				case 4:
					delay = 10;
					break;
				case 5:
					delay = 10;
					break;
				case 7:
					delay = 10;
					break;
				case 8:
					delay = 10;
					break;
				default:
					delay = 10;
					break;
			}
		} else {
			delay = levelDatabase.getLevelCount(mode);
		}

		return delay;
	}
}
