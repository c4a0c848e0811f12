/*
 * Holds one puzzle level of a pack as a 6x6 character grid. setLevel fetches the level's par and
 * two packed longs from the shared Puzzles source. unpackGrid then expands each 5-bit code through
 * the strips2 and typedatas2 tables into cell letters, rows first and columns after. The grid can
 * also be read or replaced cell by cell or as a 36-character string. The level count must be known
 * before setCurrentLevel, since that setter clamps against it.
 */
package com.ralrorix.blueblockfree;

import android.util.Log;

public class Pack {
	
	/**
	 * One possible strip layout: occupancy gives, per cell, 0 for empty or the 1-based piece
	 * number within the strip; moves lists other codes of the same type, padded with 0.
	 */
	class strip2 {
		int type;
		int [] occupancy;
		int [] moves;
		public strip2(int type, int[] occupancy, int[] moves) {
			super();
			this.type = type;
			this.occupancy = occupancy;
			this.moves = moves;
		}
		
	}
		
	/**
	 * Describes one strip type: start and end bound its codes in strips2, and numberofstrips is
	 * how many pieces such a strip holds (0 to 2).
	 */
	class typedata2 {
		int start;
		int end;
		int numberofstrips;
		public typedata2(int start, int end, int numberofstrips) {
			super();
			this.start = start;
			this.end = end;
			this.numberofstrips = numberofstrips;
		}
		
	}

	//every possible content of a packed row / column, indexed by its 5-bit code
	private final strip2 [] strips2 = 
	{
		new strip2(0, new int[]{0,0,0,0,0,0}, new int[]{0, 0, 0, 0}),	//0 Empty row/column
		new strip2(1, new int[]{1, 1, 0, 0, 0, 0}, new int[]{2, 3, 4, 5}),	//1 Car horizontal Crd1
		new strip2(1, new int[]{0, 1, 1, 0, 0, 0}, new int[]{1, 3, 4, 5}),	//2 Car horizontal Crd2
		new strip2(1, new int[]{0, 0, 1, 1, 0, 0}, new int[]{1, 2, 4, 5}),	//3 Car horizontal Crd3
		new strip2(1, new int[]{0, 0, 0, 1, 1, 0}, new int[]{1, 2, 3, 5}),	//4 Car horizontal Crd4
		new strip2(1, new int[]{0, 0, 0, 0, 1, 1}, new int[]{1, 2, 3, 4}),	//5 Car horizontal Crd5
		new strip2(2, new int[]{1, 1, 1, 0, 0, 0}, new int[]{7, 8, 9, 0}),	//6 3-Truck horizontal Crd1
		new strip2(2, new int[]{0, 1, 1, 1, 0, 0}, new int[]{6, 8, 9, 0}),	//7 3-Truck horizontal Crd2
		new strip2(2, new int[]{0, 0, 1, 1, 1, 0}, new int[]{6, 7, 9, 0}),	//8 3-Truck horizontal Crd3
		new strip2(2, new int[]{0, 0, 0, 1, 1, 1}, new int[]{6, 7, 8, 0}),	//9 3-Truck horizontal Crd4
		new strip2(3, new int[]{1, 1, 2, 2, 0, 0}, new int[]{11, 12, 0, 0}),	//10 Two cars horizontal Crd1
		new strip2(3, new int[]{1, 1, 0, 2, 2, 0}, new int[]{10, 12, 13, 0}),	//11 Two cars horizontal Crd2
		new strip2(3, new int[]{1, 1, 0, 0, 2, 2}, new int[]{10, 11, 14, 15}),//12 Two cars horizontal Crd3
		new strip2(3, new int[]{0, 1, 1, 2, 2, 0}, new int[]{11, 14, 0, 0}),	//13 Two cars horizontal Crd4
		new strip2(3, new int[]{0, 1, 1, 0, 2, 2}, new int[]{12, 13, 15, 0}),	//14 Two cars horizontal Crd5
		new strip2(3, new int[]{0, 0, 1, 1, 2, 2}, new int[]{12, 14, 0, 0}),	//15 Two cars horizontal Crd6
		new strip2(4, new int[]{1, 1, 2, 2, 2, 0}, new int[]{17, 0, 0, 0}),	//16 Car and 3-Truck horizontal Crd1
		new strip2(4, new int[]{1, 1, 0, 2, 2, 2}, new int[]{16, 18, 0, 0}),	//17 Car and 3-Truck horizontal Crd2
		new strip2(4, new int[]{0, 1, 1, 2, 2, 2}, new int[]{17, 0, 0, 0}),	//18 Car and 3-Truck horizontal Crd3
		new strip2(5, new int[]{1, 1, 1, 2, 2, 0}, new int[]{20, 0, 0, 0}),	//19 3-Truck and car horizontal Crd1
		new strip2(5, new int[]{1, 1, 1, 0, 2, 2}, new int[]{19, 21, 0, 0}),	//20 3-Truck and car horizontal Crd2
		new strip2(5, new int[]{0, 1, 1, 1, 2, 2}, new int[]{20, 0, 0, 0}),		//21 3-Truck and car horizontal Crd3
	};
	
	/**
	 * Indexed by strip2.type; unpackGrid reads only numberofstrips, to step the piece letter past
	 * a strip's pieces.
	 */
	private final typedata2[] typedatas2 =
	{
		new typedata2(0,0, 0),	//0 Empty row/column
		new typedata2(1,5, 1),	//1 Car horizontal
		new typedata2(6,9, 1), //2 3-Truck horizontal
		new typedata2(10,15, 2), //3 Two cars horizontal
		new typedata2(16,18, 2), //4 Car and 3-Truck horizontal
		new typedata2(19,21, 2),	//5 3-Truck and car horizontal
	};
	
	/**
	 * Six 5-bit strip codes with row 0 in the lowest bits; packedColumns holds the six columns the
	 * same way. Both are zero when no level data is found, which unpacks to an empty board.
	 */
	private long packedRows;
	private long packedColumns;
	/**
	 * Cell characters stored as ints, '.' for empty; unpackGrid indexes it as grid[row][column].
	 */
	private final int [][] grid = new int[6][6];
	
	String name;
	int difficulty;
	int par;

	public Pack(String name,int difficulty)
	{
		this.name = name;
		this.difficulty = difficulty;
		par = 0;
		packedRows = 0;
		packedColumns = 0;
		for (int i=0;i<6;++i)
		{
			for (int j=0;j<6;++j)
			{
				grid[j][i] = '.';
			}
		}
		// The level count is set before setCurrentLevel because that setter clamps to it; with a
		// count of 0 the clamp still gives 1.
		updateLevelCount();
		setLockLevel(1);
		setCurrentLevel(1);
		setLevel(getCurrentLevel());
	}
	
	private void updateLevelCount()
	{
		Puzzles puzzles = BlueBlockFreeActivity.getPuzzles();
		if (puzzles == null)
		{
			setLevelCount(0);
		}
		else
		{
			setLevelCount(puzzles.sizeForPack(this.difficulty));
		}
	}
	
	public void setLevel(int level) 
	{
		// Stored without the clamp that setCurrentLevel applies.
		currentLevel = level;
		updateLevelInfoFromDatabase();
		unpackGrid();
		setMoveCount(0);
	}

	private void updateLevelInfoFromDatabase() {
		// Values are reset first so that a missing Puzzles source or level leaves par 0 and an
		// empty board.
		par = 0;
		packedRows = 0;
		packedColumns = 0;
		Puzzles puzzles = BlueBlockFreeActivity.getPuzzles();
		if (puzzles != null)
		{
			Level level = puzzles.getLevel(getCurrentLevel(), this.difficulty);
			if (level != null)
			{
				par = level.getPar();
				packedRows = level.getPackedRows();
				packedColumns = level.getPackedColumns();
			}
		}
	}
	
	public void dumpGrid()
	{
		// Prints one line per first grid index, which is one row as unpackGrid lays it out.
		for (int i=0; i<=5; ++i)
			Log.d("dumpGrid", ""+(char)grid[i][0] +(char)grid[i][1] +(char)grid[i][2] +(char)grid[i][3] +(char)grid[i][4] +(char)grid[i][5]);
		Log.d("dumpGrid", "******");
	}

	public int gridForRow(int row, int column) 
	{
		// Indexes grid as [column][row], the same order setGridForRow writes.
		return grid[column][row];
	}

	public void setGridForRow(int row, int column, int value) 
	{
		grid[column][row] = value;
	}

	private void unpackGrid()
	{
		// Slots 0 to 5 take row codes, slots 6 to 11 take column codes.
		int [] unpackedboard = new int[12]; 
		
		long localPackedRows = packedRows;
		long localPackedColumns = packedColumns;
		
		for (int i=0; i<=5; ++i)
		{
			// Mask 31 keeps the low 5 bits, then the shift exposes the next strip's code.
			unpackedboard[i] = (int)(31 & localPackedRows);
			localPackedRows >>=5;
		}
		
		for (int i=6; i<=11; ++i)
		{
			unpackedboard[i] = (int)(31 & localPackedColumns);
			localPackedColumns >>=5;			
		}
		
		// Letters run on across all strips: for example, row 0 with code 10 writes a a b b . . and
		// car moves on to 'c'.
		char car = 'a';
		int stripnr;
		for (int i=0; i<=5; ++i)
		{
			stripnr = unpackedboard[i];
			for (int j = 0; j<=5; ++j)
			{
				grid[i][j] = '.';
				//assign one or two maximal
				int occupancyboard = strips2[stripnr].occupancy[j];
				// Code 0 leaves the cell empty. In row 2, piece 1 becomes 'x' and piece 2 becomes
				// 'y'; elsewhere piece n gets car + n - 1. car still advances past row 2's pieces.
				if (occupancyboard == 0)
					;		//'.'
				else if (i == 2 && occupancyboard == 1)
					grid[i][j] = 'x';	//'x'
				else if (i == 2 && occupancyboard == 2)
					grid[i][j] = 'y';	
				else
				{
					grid[i][j] = car + occupancyboard -1;
				}
			}
			car += typedatas2[strips2[stripnr].type].numberofstrips;
		}

		// The column pass does not clear cells: it only overwrites grid[row][column] where a
		// vertical piece sits, relying on the row pass having filled every cell.
		for (int i=6; i<=11; ++i)
		{
			stripnr = unpackedboard[i];
			for (int j = 0; j<=5; ++j)
			{
				int occupancyboard = strips2[stripnr].occupancy[j];
				if (occupancyboard == 0)
					;		//'.'
				else
					grid[j][i-6] = car+ occupancyboard -1;
			}
			car += typedatas2[strips2[stripnr].type].numberofstrips;
		}
	}

	public int getLevelCount() {
		return levelCount;
	}

	public void setLevelCount(int levelCount) {
		this.levelCount = levelCount;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		// Clamps to 1..levelCount, with 1 winning when levelCount is below 1: with levelCount 40,
		// 50 becomes 40 and 0 becomes 1.
		this.currentLevel = Math.max(Math.min(currentLevel,levelCount), 1);
	}

	public int getMoveCount() {
		return moveCount;
	}

	public void setMoveCount(int moveCount) {
		this.moveCount = moveCount;
	}

	private int levelCount;
	private int currentLevel;
	private int moveCount;

	public void setLockLevel(int lockLevel) {
		this.lockLevel = lockLevel;
	}
	public int getLockLevel() {
		return lockLevel;
	}

	public void setGridString(String gridString) 
	{
		// Null or strings under 36 characters leave the grid unchanged; characters past the 36th
		// are ignored.
		if (gridString != null && gridString.length() >= 36)
		{
			// Character i*6+j lands in grid[j][i], the same order getGridString writes, so the two
			// round-trip.
			for(int i=0; i<=5; ++i)
				for(int j=0; j<=5; ++j)
					grid[j][i] = gridString.charAt(i*6+j);
		}
	}
	
	public String getGridString()
	{
		String gridString = new String();
		for(int i=0; i<=5; ++i)
			for(int j=0; j<=5; ++j)
				gridString += (char)grid[j][i];
		return gridString;
	}

	private int lockLevel;
}
