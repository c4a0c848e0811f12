/*
 * Checks the static layout values Constants.init derives from a screen size, along with the
 * matching image names. At 320 wide the base layout and plain names are used unchanged; at 480
 * wide the 640 art (ratio 2, "@2x" names) is scaled by 480 / 640 = 0.75. Constants is shared
 * static state, so each test calls init before reading anything.
 */
package com.ralrorix.blueblockfree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Constants: the layout and image set for narrow (320) and wide (640 art) screens. */
public class ConstantsTest {
    @Test
    public void narrowScreenUsesThe320Layout() {
        Constants.init(320, 470);
        assertEquals(1, Constants.getScale(), 0);
        assertEquals(1, Constants.getRatio(), 0);
        assertEquals(50, Constants.getPieceSize(), 0);
        assertEquals(50, Constants.getAdHeight(), 0);
        // The board is centred horizontally: 320 / 2 = 160.
        assertEquals(160, Constants.getBoardPosition().x, 0);
        assertEquals(210, Constants.getBoardPosition().y, 0);
        assertEquals("Board_android.png", Constants.getBoardImageName());
        assertEquals("Score_Background_android.png", Constants.getScoreBackgroundImageName());
    }

    @Test
    public void wideScreenScalesThe640Layout() {
        Constants.init(480, 800);
        // 480 / 640 = 0.75.
        assertEquals(0.75f, Constants.getScale(), 0);
        assertEquals(2, Constants.getRatio(), 0);
        // A 50-point cell doubled for the 2x art and scaled: 50 * 2 * 0.75 = 75.
        assertEquals(75, Constants.getPieceSize(), 0);
        assertEquals(15, Constants.getGridPositionX(), 0);
        assertEquals(75, Constants.getAdHeight(), 0);
        // Again half the width: 480 / 2 = 240.
        assertEquals(240, Constants.getBoardPosition().x, 0);
        assertEquals(362.5f, Constants.getBoardPosition().y, 0);
        assertEquals(16, Constants.getPacksButtonX(), 0);
        assertEquals(90, Constants.getPacksButtonWidth(), 0);
        assertEquals("@2x.png", Constants.getImageNameSuffix());
        assertEquals("Board_android@2x.png", Constants.getBoardImageName());
        assertEquals("Menu_BackgroundLite@2x_android.png", Constants.getMenuBackgroundImageName());
        assertEquals("ButtonReset@2x.png", Constants.getButtonResetImageName());
    }
}
