/*
 * Maps the device screen width to a layout mode and, from that mode, hands out the board size,
 * scale, positions, sizes and image file names the game draws with. init must run first: it sets
 * the mode, then derives scale from that mode's board size, then centres the board above the ad
 * strip using the scaled ad height. Every getter switches on the shared static mode, and the size
 * getters that multiply by scale read the value init left behind. Before init the mode is 320,
 * scale and ratio are 1, and the board position is null.
 */
package com.ralrorix.blueblockfree;

import org.cocos2d.types.CGPoint;

public class Constants {
	/**
	 * Four layout modes; init only ever picks 320 or 640, while the getters below give 480 and 800
	 * the 640 values, except for the image suffix.
	 */
	public enum ScreenModes {
		SCREENMODE_320,
		SCREENMODE_480,
		SCREENMODE_640,
		SCREENMODE_800
	}

	/**
	 * Current mode shared by every getter; written only by init, so calls made before init see the
	 * 320 values.
	 */
	private static ScreenModes screenMode = ScreenModes.SCREENMODE_320;

	/**
	 * Screen width divided by the mode's board size, set by init; getters multiply their base size
	 * by it to fit the board to the real width.
	 */
	private static float scale = 1.0f;
	/**
	 * Set alongside the mode by init: 2 in 640 mode, 1 in 320 mode.
	 */
	private static float ratio = 1.0f;
	/**
	 * Centre point for the board, in the same units as the width and height passed to init; stays
	 * null until init runs.
	 */
	private static CGPoint boardPosition = null;
	
	/**
	 * Must be called before any getter whose result depends on scale or on the board position;
	 * calling it again recomputes everything from the new size.
	 */
	public static void init(int width, int height) {
		// Any width above 320 selects the doubled sizes and assets, so a 480-wide screen uses 640
		// mode and is scaled down rather than up.
		if (width > 320) {
			screenMode = ScreenModes.SCREENMODE_640;
			ratio = 2.0f;
		} else {
			screenMode = ScreenModes.SCREENMODE_320;
			ratio = 1.0f;
		}
		
	    // Must follow the mode choice, since getBoardSize reads screenMode. The int width is
	    // promoted to float, so nothing is truncated: width 480 gives 640 mode and scale 480 / 640
	    // = 0.75, width 240 gives 320 mode and scale 0.75, and width 320 gives exactly 1.
	    scale = width / Constants.getBoardSize();
	    // Needs scale already set, because getAdHeight multiplies by it. The board is centred
	    // horizontally, and vertically within the height left after the ad strip: width 480 and
	    // height 800 give an ad height of 100 * 0.75 = 75, so the point is (240, 362.5).
	    boardPosition = CGPoint.make(width / 2.0f, (height - Constants.getAdHeight()) / 2.0f);
	}

	public static float getScale() {
		return scale;
	}

	public static float getRatio() {
		return ratio;
	}
	
	/**
	 * Returns the stored object itself, so callers share one instance; null before init.
	 */
	public static CGPoint getBoardPosition() {
		return boardPosition;
	}
    
	/*
	 * DEVICE DIMENSIONS
	 */
	
	private static final float BOARD_SIZE_320 = 320;
	/**
	 * The 640 modes use double the 320 board width; this value is the divisor for scale.
	 */
	private static final float BOARD_SIZE_640 = BOARD_SIZE_320*2;
	
	/**
	 * Unscaled reference width of the board for the current mode, 320 or 640; init divides the
	 * real width by it.
	 */
	public static float getBoardSize() {
		// The zero start only satisfies Java's definite-assignment rule, since a switch statement
		// without a default is not treated as covering every constant; each of the four modes
		// overwrites it. The initial 0 or empty string in the other getters is there for the same
		// reason.
		float boardSize = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {boardSize = BOARD_SIZE_320; break;}
    	case SCREENMODE_640: {boardSize = BOARD_SIZE_640; break;}
    	case SCREENMODE_480: {boardSize = BOARD_SIZE_640; break;}
    	case SCREENMODE_800: {boardSize = BOARD_SIZE_640; break;}
		}
		
		return boardSize;
	}
	
	/**
	 * Ad strip height at the reference widths, 50 and 100, before scaling.
	 */
	private static final float AD_HEIGHT_320 = 50;
	private static final float AD_HEIGHT_640 = AD_HEIGHT_320*2;
	
	/**
	 * Scaled, so it depends on init having set scale: in 640 mode with scale 0.75 it returns 75,
	 * and in 320 mode with scale 1 it returns 50.
	 */
	public static float getAdHeight() {
		float adHeight = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {adHeight = AD_HEIGHT_320*scale; break;}
    	case SCREENMODE_640: {adHeight = AD_HEIGHT_640*scale; break;}
    	case SCREENMODE_480: {adHeight = AD_HEIGHT_640*scale; break;}
    	case SCREENMODE_800: {adHeight = AD_HEIGHT_640*scale; break;}
		}

		return adHeight;
	}
	
	/*
	 * GAME DIMENSIONS
	 */
	
	private static final float PIECE_SIZE_320 = 50;
	/**
	 * Piece edges at the reference widths; getPieceSize scales them to the real screen.
	 */
	private static final float PIECE_SIZE_640 = PIECE_SIZE_320*2;

	/**
	 * Returns 12 or 24 with no scale factor, unlike the piece and grid getters; the constants it
	 * reads are declared further down, which Java allows inside a method body.
	 */
	public static float getScoreFontSize() {
		float fontSize = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {fontSize = SCORE_FONT_SIZE_320; break;}
    	case SCREENMODE_640: {fontSize = SCORE_FONT_SIZE_640; break;}
    	case SCREENMODE_480: {fontSize = SCORE_FONT_SIZE_640; break;}
    	case SCREENMODE_800: {fontSize = SCORE_FONT_SIZE_640; break;}
		}

		return fontSize;
	}

	private static final float SCORE_FONT_SIZE_320 = 12;
	private static final float SCORE_FONT_SIZE_640 = SCORE_FONT_SIZE_320*2;

	/**
	 * Scaled piece edge: 640 mode at scale 0.75 gives 100 * 0.75 = 75, and 320 mode at scale 1
	 * gives 50. Depends on init having run.
	 */
	public static float getPieceSize() {
		float pieceSize = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {pieceSize = PIECE_SIZE_320*scale; break;}
    	case SCREENMODE_640: {pieceSize = PIECE_SIZE_640*scale; break;}
    	case SCREENMODE_480: {pieceSize = PIECE_SIZE_640*scale; break;}
    	case SCREENMODE_800: {pieceSize = PIECE_SIZE_640*scale; break;}
		}

		return pieceSize;
	}

	private static final float GRID_POSITION_X_320 = 10;
	private static final float GRID_POSITION_X_640 = GRID_POSITION_X_320*2;
	
	/**
	 * Grid x offset, scaled like the pieces: 20 * 0.75 = 15 on a 480-wide screen, 10 on a 320-wide
	 * one.
	 */
	public static float getGridPositionX() {
		float x = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {x = GRID_POSITION_X_320*scale; break;}
    	case SCREENMODE_640: {x = GRID_POSITION_X_640*scale; break;}
    	case SCREENMODE_480: {x = GRID_POSITION_X_640*scale; break;}
    	case SCREENMODE_800: {x = GRID_POSITION_X_640*scale; break;}
		}

		return x;
	}
	
	private static final float GRID_POSITION_Y_320 = 10;
	private static final float GRID_POSITION_Y_640 = GRID_POSITION_Y_320*2;
	
	/**
	 * Same rule as getGridPositionX for the y offset: 10 or 20 times scale.
	 */
	public static float getGridPositionY() {
		float y = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {y = GRID_POSITION_Y_320*scale; break;}
    	case SCREENMODE_640: {y = GRID_POSITION_Y_640*scale; break;}
    	case SCREENMODE_480: {y = GRID_POSITION_Y_640*scale; break;}
    	case SCREENMODE_800: {y = GRID_POSITION_Y_640*scale; break;}
		}

		return y;
	}
	
	/*
	 * BUTTONS, TABS
	 */
	
	private static final float PACKSBUTTON_X_320 = 8;
	private static final float PACKSBUTTON_X_640 = PACKSBUTTON_X_320*2;
	
	/**
	 * Returns 8 or 16 without applying scale, so on a 480-wide screen the x is 16 while the width
	 * from getPacksButtonWidth shrinks to 120 * 0.75 = 90.
	 */
	public static float getPacksButtonX() {
		float x = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {x = PACKSBUTTON_X_320; break;}
    	case SCREENMODE_640: {x = PACKSBUTTON_X_640; break;}
    	case SCREENMODE_480: {x = PACKSBUTTON_X_640; break;}
    	case SCREENMODE_800: {x = PACKSBUTTON_X_640; break;}
		}

		return x;
	}
	
	private static final float PACKSBUTTON_Y_320 = 4;
	private static final float PACKSBUTTON_Y_640 = PACKSBUTTON_Y_320*2;

	/**
	 * Unscaled like the x getter: 4 in 320 mode, 8 otherwise.
	 */
	public static float getPacksButtonY() {
		float y = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {y = PACKSBUTTON_Y_320; break;}
    	case SCREENMODE_640: {y = PACKSBUTTON_Y_640; break;}
    	case SCREENMODE_480: {y = PACKSBUTTON_Y_640; break;}
    	case SCREENMODE_800: {y = PACKSBUTTON_Y_640; break;}
		}

		return y;
	}

	private static final float PACKSBUTTON_WIDTH_320 = 60;
	private static final float PACKSBUTTON_WIDTH_640 = PACKSBUTTON_WIDTH_320*2;

	/**
	 * Scaled through getScale(), which returns the same field init set: 60 in 320 mode at scale 1,
	 * and 120 * 0.75 = 90 for a 480-wide screen.
	 */
	public static float getPacksButtonWidth() {
		float w = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {w = PACKSBUTTON_WIDTH_320*getScale(); break;}
    	case SCREENMODE_640: {w = PACKSBUTTON_WIDTH_640*getScale(); break;}
    	case SCREENMODE_480: {w = PACKSBUTTON_WIDTH_640*getScale(); break;}
    	case SCREENMODE_800: {w = PACKSBUTTON_WIDTH_640*getScale(); break;}
		}

		return w;
	}

	private static final float PACKSBUTTON_HEIGHT_320 = 34;
	private static final float PACKSBUTTON_HEIGHT_640 = PACKSBUTTON_HEIGHT_320*2;

	/**
	 * Scaled the same way: 34 at scale 1, and 68 * 0.75 = 51 for a 480-wide screen.
	 */
	public static float getPacksButtonHeight() {
		float h = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {h = PACKSBUTTON_HEIGHT_320*getScale(); break;}
    	case SCREENMODE_640: {h = PACKSBUTTON_HEIGHT_640*getScale(); break;}
    	case SCREENMODE_480: {h = PACKSBUTTON_HEIGHT_640*getScale(); break;}
    	case SCREENMODE_800: {h = PACKSBUTTON_HEIGHT_640*getScale(); break;}
		}

		return h;
	}

	private static final float PUZZLESBUTTON_X_320 = 76;
	private static final float PUZZLESBUTTON_X_640 = PUZZLESBUTTON_X_320*2;
	
	/**
	 * Unscaled: 76 in 320 mode, 152 otherwise.
	 */
	public static float getPuzzlesButtonX() {
		float x = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {x = PUZZLESBUTTON_X_320; break;}
    	case SCREENMODE_640: {x = PUZZLESBUTTON_X_640; break;}
    	case SCREENMODE_480: {x = PUZZLESBUTTON_X_640; break;}
    	case SCREENMODE_800: {x = PUZZLESBUTTON_X_640; break;}
		}

		return x;
	}
	
	private static final float PUZZLESBUTTON_Y_320 = 4;
	private static final float PUZZLESBUTTON_Y_640 = PUZZLESBUTTON_Y_320*2;

	/**
	 * Unscaled: 4 or 8, matching the packs button y.
	 */
	public static float getPuzzlesButtonY() {
		float y = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {y = PUZZLESBUTTON_Y_320; break;}
    	case SCREENMODE_640: {y = PUZZLESBUTTON_Y_640; break;}
    	case SCREENMODE_480: {y = PUZZLESBUTTON_Y_640; break;}
    	case SCREENMODE_800: {y = PUZZLESBUTTON_Y_640; break;}
		}

		return y;
	}

	private static final float PUZZLESBUTTON_WIDTH_320 = 70;
	private static final float PUZZLESBUTTON_WIDTH_640 = PUZZLESBUTTON_WIDTH_320*2;

	/**
	 * Scaled: 70 at scale 1, and 140 * 0.75 = 105 for a 480-wide screen.
	 */
	public static float getPuzzlesButtonWidth() {
		float w = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {w = PUZZLESBUTTON_WIDTH_320*getScale(); break;}
    	case SCREENMODE_640: {w = PUZZLESBUTTON_WIDTH_640*getScale(); break;}
    	case SCREENMODE_480: {w = PUZZLESBUTTON_WIDTH_640*getScale(); break;}
    	case SCREENMODE_800: {w = PUZZLESBUTTON_WIDTH_640*getScale(); break;}
		}

		return w;
	}

	private static final float PUZZLESBUTTON_HEIGHT_320 = 34;
	private static final float PUZZLESBUTTON_HEIGHT_640 = PUZZLESBUTTON_HEIGHT_320*2;

	/**
	 * Scaled: 34 or 68 times scale, the same as the packs button height.
	 */
	public static float getPuzzlesButtonHeight() {
		float h = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {h = PUZZLESBUTTON_HEIGHT_320*getScale(); break;}
    	case SCREENMODE_640: {h = PUZZLESBUTTON_HEIGHT_640*getScale(); break;}
    	case SCREENMODE_480: {h = PUZZLESBUTTON_HEIGHT_640*getScale(); break;}
    	case SCREENMODE_800: {h = PUZZLESBUTTON_HEIGHT_640*getScale(); break;}
		}

		return h;
	}

	private static final float RESETBUTTON_X_320 = 266;
	private static final float RESETBUTTON_X_640 = RESETBUTTON_X_320*2;
	
	/**
	 * Unscaled: 266 in 320 mode, 532 otherwise.
	 */
	public static float getResetButtonX() {
		float x = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {x = RESETBUTTON_X_320; break;}
    	case SCREENMODE_640: {x = RESETBUTTON_X_640; break;}
    	case SCREENMODE_480: {x = RESETBUTTON_X_640; break;}
    	case SCREENMODE_800: {x = RESETBUTTON_X_640; break;}
		}

		return x;
	}
	
	private static final float RESETBUTTON_Y_320 = 8;
	private static final float RESETBUTTON_Y_640 = RESETBUTTON_Y_320*2;
	
	/**
	 * Unscaled: 8 or 16.
	 */
	public static float getResetButtonY() {
		float y = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {y = RESETBUTTON_Y_320; break;}
    	case SCREENMODE_640: {y = RESETBUTTON_Y_640; break;}
    	case SCREENMODE_480: {y = RESETBUTTON_Y_640; break;}
    	case SCREENMODE_800: {y = RESETBUTTON_Y_640; break;}
		}

		return y;
	}

	private static final float SETTINGSBUTTON_X_320 = 200;
	private static final float SETTINGSBUTTON_X_640 = SETTINGSBUTTON_X_320*2;
	
	/**
	 * Unscaled: 200 or 400.
	 */
	public static float getSettingsButtonX() {
		float x = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {x = SETTINGSBUTTON_X_320; break;}
    	case SCREENMODE_640: {x = SETTINGSBUTTON_X_640; break;}
    	case SCREENMODE_480: {x = SETTINGSBUTTON_X_640; break;}
    	case SCREENMODE_800: {x = SETTINGSBUTTON_X_640; break;}
		}

		return x;
	}
	
	private static final float SETTINGSBUTTON_Y_320 = 7;
	private static final float SETTINGSBUTTON_Y_640 = SETTINGSBUTTON_Y_320*2;
	
	/**
	 * Unscaled: 7 or 14.
	 */
	public static float getSettingsButtonY() {
		float y = 0;
		switch (screenMode) {
    	case SCREENMODE_320: {y = SETTINGSBUTTON_Y_320; break;}
    	case SCREENMODE_640: {y = SETTINGSBUTTON_Y_640; break;}
    	case SCREENMODE_480: {y = SETTINGSBUTTON_Y_640; break;}
    	case SCREENMODE_800: {y = SETTINGSBUTTON_Y_640; break;}
		}

		return y;
	}

    /**
     * Single fixed value, the same in every mode and not multiplied by scale.
     */
    public static final float BUTTON_SIZE = 28;

	/*
	 * SPRITE FRAME HELPERS
	 */
	
	private static final String imageNameSuffix_320 = ".png";
	private static final String imageNameSuffix_480 = "@480.png";
	private static final String imageNameSuffix_640 = "@2x.png";
	

	public static String getImageNameSuffix() {
		String imageNameSuffix = "";
		switch (screenMode) {
    	case SCREENMODE_320: {imageNameSuffix = imageNameSuffix_320; break;}
    	case SCREENMODE_640: {imageNameSuffix = imageNameSuffix_640; break;}
    	case SCREENMODE_480: {imageNameSuffix = imageNameSuffix_480; break;}
    	case SCREENMODE_800: {imageNameSuffix = imageNameSuffix_640; break;}
		}

		return imageNameSuffix;
	}
	
	private static final String backgroundImageName = "Background_1024_android.png";

	/**
	 * The same name in every mode.
	 */
	public static String getBackgroundImageName() {
		return backgroundImageName;
	}

	private static final String boardImageName_320 = "Board_android.png";
	private static final String boardImageName_640 = "Board_android@2x.png";

	public static String getBoardImageName() {
		String boardImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {boardImageName = boardImageName_320; break;}
    	case SCREENMODE_640: {boardImageName = boardImageName_640; break;}
    	case SCREENMODE_480: {boardImageName = boardImageName_640; break;}
    	case SCREENMODE_800: {boardImageName = boardImageName_640; break;}
		}

		return boardImageName;
	}
	
	private static final String coverTopImageName_320 = "Cover_Top.png";
	private static final String coverTopImageName_640 = "Cover_Top@2x.png";

	public static String getCoverTopImageName() {
		String coverTopImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {coverTopImageName = coverTopImageName_320; break;}
    	case SCREENMODE_640: {coverTopImageName = coverTopImageName_640; break;}
    	case SCREENMODE_480: {coverTopImageName = coverTopImageName_640; break;}
    	case SCREENMODE_800: {coverTopImageName = coverTopImageName_640; break;}
		}

		return coverTopImageName;
	}

	private static final String coverBottomImageName_320 = "Cover_Bottom.png";
	private static final String coverBottomImageName_640 = "Cover_Bottom@2x.png";

	public static String getCoverBottomImageName() {
		String coverBottomImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {coverBottomImageName = coverBottomImageName_320; break;}
    	case SCREENMODE_640: {coverBottomImageName = coverBottomImageName_640; break;}
    	case SCREENMODE_480: {coverBottomImageName = coverBottomImageName_640; break;}
    	case SCREENMODE_800: {coverBottomImageName = coverBottomImageName_640; break;}
		}

		return coverBottomImageName;
	}

	private static final String scoreBackgroundImageName_320 = "Score_Background_android.png";
	private static final String scoreBackgroundImageName_640 = "Score_Background@2x_android.png";

	public static String getScoreBackgroundImageName() {
		String scoreBackgroundImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {scoreBackgroundImageName = scoreBackgroundImageName_320; break;}
    	case SCREENMODE_640: {scoreBackgroundImageName = scoreBackgroundImageName_640; break;}
    	case SCREENMODE_480: {scoreBackgroundImageName = scoreBackgroundImageName_640; break;}
    	case SCREENMODE_800: {scoreBackgroundImageName = scoreBackgroundImageName_640; break;}
		}

		return scoreBackgroundImageName;
	}

	private static final String menuBackgroundImageName_320 = "Menu_BackgroundLite_android.png";
	private static final String menuBackgroundImageName_640 = "Menu_BackgroundLite@2x_android.png";

	public static String getMenuBackgroundImageName() {
		String menuBackgroundImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {menuBackgroundImageName = menuBackgroundImageName_320; break;}
    	case SCREENMODE_640: {menuBackgroundImageName = menuBackgroundImageName_640; break;}
    	case SCREENMODE_480: {menuBackgroundImageName = menuBackgroundImageName_640; break;}
    	case SCREENMODE_800: {menuBackgroundImageName = menuBackgroundImageName_640; break;}
		}

		return menuBackgroundImageName;
	}

	private static final String menuButtonImageName = "Menu_Button_Up.png";

	public static String getMenuButtonImageName() {
		return menuButtonImageName;
	}
	
	private static final String buttonResetImageName_320 = "ButtonReset.png";
	private static final String buttonResetImageName_640 = "ButtonReset@2x.png";

	public static String getButtonResetImageName() {
		return buttonResetImageName_640;
	}

	private static final String buttonResetDisabledImageName_320 = "ButtonResetDisabled.png";
	private static final String buttonResetDisabledImageName_640 = "ButtonResetDisabled@2x.png";

	public static String getButtonResetDisabledImageName() {
		return buttonResetDisabledImageName_640;
	}

	private static final String buttonSettingsImageName_320 = "ButtonSettings.png";
	private static final String buttonSettingsImageName_640 = "ButtonSettings@2x.png";

	public static String getButtonSettingsImageName() {
		return buttonSettingsImageName_640;
	}

	private static final String backPanelImageName_320 = "Backpanel.png";
	private static final String backPanelImageName_640 = "Backpanel@2x.png";

	public static String getBackPanelImageName() {
		String backPanelImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {backPanelImageName = backPanelImageName_320; break;}
    	case SCREENMODE_640: {backPanelImageName = backPanelImageName_640; break;}
    	case SCREENMODE_480: {backPanelImageName = backPanelImageName_640; break;}
    	case SCREENMODE_800: {backPanelImageName = backPanelImageName_640; break;}
		}

		return backPanelImageName;
	}

	private static final String backDropImageName_320 = "Backdrop.png";
	private static final String backDropImageName_640 = "Backdrop@2x.png";

	/**
	 * Same split between 320 and the other modes as the other switched image getters.
	 */
	public static String getBackDropImageName() {
		String backDropImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {backDropImageName = backDropImageName_320; break;}
    	case SCREENMODE_640: {backDropImageName = backDropImageName_640; break;}
    	case SCREENMODE_480: {backDropImageName = backDropImageName_640; break;}
    	case SCREENMODE_800: {backDropImageName = backDropImageName_640; break;}
		}

		return backDropImageName;
	}

	private static final String chooseSettingsImageName_320 = "ChooseSettings.png";
	private static final String chooseSettingsImageName_640 = "ChooseSettings@2x.png";

	public static String getChooseSettingsImageName() {
		String chooseSettingsImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {chooseSettingsImageName = chooseSettingsImageName_320; break;}
    	case SCREENMODE_640: {chooseSettingsImageName = chooseSettingsImageName_640; break;}
    	case SCREENMODE_480: {chooseSettingsImageName = chooseSettingsImageName_640; break;}
    	case SCREENMODE_800: {chooseSettingsImageName = chooseSettingsImageName_640; break;}
		}

		return chooseSettingsImageName;
	}

	private static final String chooseAPackImageName_320 = "ChooseAPack.png";
	private static final String chooseAPackImageName_640 = "ChooseAPack@2x.png";

	public static String getChooseAPackImageName() {
		String chooseAPackImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {chooseAPackImageName = chooseAPackImageName_320; break;}
    	case SCREENMODE_640: {chooseAPackImageName = chooseAPackImageName_640; break;}
    	case SCREENMODE_480: {chooseAPackImageName = chooseAPackImageName_640; break;}
    	case SCREENMODE_800: {chooseAPackImageName = chooseAPackImageName_640; break;}
		}

		return chooseAPackImageName;
	}

	private static final String chooseAPuzzleImageName_320 = "ChooseAPuzzle.png";
	private static final String chooseAPuzzleImageName_640 = "ChooseAPuzzle@2x.png";

	public static String getChooseAPuzzleImageName() {
		String chooseAPuzzleImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {chooseAPuzzleImageName = chooseAPuzzleImageName_320; break;}
    	case SCREENMODE_640: {chooseAPuzzleImageName = chooseAPuzzleImageName_640; break;}
    	case SCREENMODE_480: {chooseAPuzzleImageName = chooseAPuzzleImageName_640; break;}
    	case SCREENMODE_800: {chooseAPuzzleImageName = chooseAPuzzleImageName_640; break;}
		}

		return chooseAPuzzleImageName;
	}

	private static final String levelsSliderImageName_320 = "Levels_Slider.png";
	private static final String levelsSliderImageName_640 = "Levels_Slider@2x.png";

	public static String getLevelsSliderImageName() {
		String levelsSliderImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {levelsSliderImageName = levelsSliderImageName_320; break;}
    	case SCREENMODE_640: {levelsSliderImageName = levelsSliderImageName_640; break;}
    	case SCREENMODE_480: {levelsSliderImageName = levelsSliderImageName_640; break;}
    	case SCREENMODE_800: {levelsSliderImageName = levelsSliderImageName_640; break;}
		}

		return levelsSliderImageName ;
	}

	private static final String levelsScrollerImageName_320 = "Levels_Scroller.png";
	private static final String levelsScrollerImageName_640 = "Levels_Scroller@2x.png";

	public static String getLevelsScrollerImageName() {
		String levelsScrollerImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {levelsScrollerImageName = levelsScrollerImageName_320; break;}
    	case SCREENMODE_640: {levelsScrollerImageName = levelsScrollerImageName_640; break;}
    	case SCREENMODE_480: {levelsScrollerImageName = levelsScrollerImageName_640; break;}
    	case SCREENMODE_800: {levelsScrollerImageName = levelsScrollerImageName_640; break;}
		}

		return levelsScrollerImageName ;
	}

	private static final String levelsScrollerHImageName_320 = "Levels_ScrollerH.png";
	private static final String levelsScrollerHImageName_640 = "Levels_ScrollerH@2x.png";

	public static String getLevelsScrollerHImageName() {
		String levelsScrollerHImageName = "";
		switch (screenMode) {
    	case SCREENMODE_320: {levelsScrollerHImageName = levelsScrollerHImageName_320; break;}
    	case SCREENMODE_640: {levelsScrollerHImageName = levelsScrollerHImageName_640; break;}
    	case SCREENMODE_480: {levelsScrollerHImageName = levelsScrollerHImageName_640; break;}
    	case SCREENMODE_800: {levelsScrollerHImageName = levelsScrollerHImageName_640; break;}
		}

		return levelsScrollerHImageName ;
	}
}
