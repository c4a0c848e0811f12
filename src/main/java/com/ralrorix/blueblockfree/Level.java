/*
 * Holds one level's id, par, two packed long values for its rows and columns, and a best count
 * that the constructor starts at 0; every field has a plain getter and setter.
 */
package com.ralrorix.blueblockfree;

public class Level {
	private int par; // lowest amount of moves to complete level
	private int levelId;
	/**
	 * Both packed values are stored exactly as given; this class never decodes them.
	 */
	private long packedRows;
	private long packedColumns;
	private int best;
	
    public Level(int levelId, int par, long packedRows, long packedColumns) {
    	setLevelId(levelId);
    	setPar(par);
    	setPackedRows(packedRows);
    	setPackedColumns(packedColumns);
    	// Every new Level starts with best at 0; only setBest changes it.
    	setBest(0);
    }

	public int getPar() {
		return par;
	}

	public void setPar(int par) {
		this.par = par;
	}

	public int getLevelId() {
		return levelId;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	public long getPackedRows() {
		return packedRows;
	}

	public void setPackedRows(long packedRows) {
		this.packedRows = packedRows;
	}

	public long getPackedColumns() {
		return packedColumns;
	}

	public void setPackedColumns(long packedColumns) {
		this.packedColumns = packedColumns;
	}

	public int getBest() {
		return best;
	}

	public void setBest(int best) {
		this.best = best;
	}
	
}
