/*
 * Plays the game end to end as a player would, through the Screen helper: taps and drags go to the
 * GL view, and main-looper time is advanced with idle so animations and scheduled steps run. Each
 * test either starts as a returning player or as a first launch (the tutorial), sometimes after
 * seeding the stored preferences the activity reads at start. Checks are made on the cocos2d node
 * tree (labels, sprite positions, bar opacity), on the BestScores and Pack state held in
 * BlueBlockFreeActivity, and on the last sound or effect SoundEngine recorded.
 */
package com.ralrorix.blueblockfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCBitmapFontAtlas;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGRect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game played through BlueBlockFreeActivity with touches and main-looper time. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The starting board of the first Kids puzzle, one line per row with row 0 first and '.' for
     * an empty cell. x, the blue block, fills columns 0 and 1 of row 2.
     */
    static final String KIDS_1 = "g...aa\ng.h.bb\nxxh..j\ndd..ij\nee..i.\nff....\n";

    /**
     * The top bars are the parents of the buttons and labels, so a bar's opacity shows whether
     * that bar is on screen (255) or hidden (0).
     */
    static int opacity(CCNode bar) {
        return ((ARCCSprite) bar).getOpacity();
    }

    /**
     * getLevel takes the level first and the pack second, the reverse of this helper's parameters.
     */
    static int par(int pack, int level) {
        return BlueBlockFreeActivity.getPuzzles().getLevel(level, pack).getPar();
    }

    @Test
    public void startOpensTheCoverOnTheCurrentPuzzle() {
        Screen s = Screen.returning();
        GameLayer g = s.game();
        // BEST reads "-" because no best score is stored for this puzzle.
        assertEquals("PACK: KIDS  PUZZLE: 1  PAR: 3  MOVES: 0  BEST: -", s.scores());
        assertEquals(KIDS_1, s.board());
        assertTrue(s.coverOpen());
        CGRect board = Screen.image(g, "Board_android.png").getBoundingBox();
        CGRect bottom = Screen.image(g, "Cover_Bottom.png").getBoundingBox();
        // The bottom half of the cover lies entirely below the board, which is what an open cover
        // looks like.
        assertTrue(bottom.origin.y + bottom.size.height <= board.origin.y);
        assertEquals(255, opacity(g.packsButton.getParent()));
        assertEquals(255, opacity(g.difficultyLabel.getParent()));
        // A returning player gets no tutorial, so the close button's bar stays hidden.
        assertEquals(0, opacity(g.closeButton.getParent()));
        assertEquals(R.raw.music, (int) SoundEngine.sharedEngine().getLastSound());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aWideScreenPlaysWithThe2xArt() {
        Screen s = Screen.returning();
        assertEquals(75, Constants.getPieceSize(), 0);
        assertEquals(KIDS_1, s.board());
        // The 640-wide board art scaled by 0.75 fills the 480-point width.
        assertEquals(0.75f * 640, Screen.image(s.game(), "Board_android@2x.png").getBoundingBox().size.width, 0.01);
        s.move('h', 0, 2);
        // h covers rows 1 and 2 of column 2, so two rows down puts its top cell at 3,2.
        assertEquals("3,2", s.cellOf('h'));
        // The top-bar buttons sit at other x positions on this layout, hence taps at 50, 160 and
        // 320 rather than the narrow-screen points.
        s.tap(50, 25);
        s.idle(1000);
        assertNotNull(Screen.image(Screen.child(s.game(), PacksLayer.class), "Difficulty_Kids@2x.png"));
        s.tap(160, 25);
        s.idle(1000);
        assertTrue(Screen.child(s.game(), LevelsLayer.class).getVisible());
        // A second tap on the same button closes the puzzles page before the settings button at
        // 320 is tried.
        s.tap(160, 25);
        s.idle(1000);
        s.tap(320, 30);
        assertNotNull(Screen.image(Screen.child(s.game(), SettingsLayer.class), "Backpanel@2x.png"));
    }

    @Test
    public void playMovesPiecesAlongTheirAxisOnly() {
        Screen s = Screen.returning();
        // Presses on d, which covers columns 0 and 1 of row 3.
        s.touch(MotionEvent.ACTION_DOWN, Screen.cellX(0), Screen.cellY(3));
        // The finger moves half a cell right and one row up, but d is horizontal, so only the x
        // movement applies.
        s.touch(MotionEvent.ACTION_MOVE, Screen.cellX(0.5f), Screen.cellY(2));
        // d's x started at cellX(0.5), midway between its two cells, and follows the finger half a
        // cell to cellX(1).
        assertEquals("follows the finger along its row", Screen.cellX(1), s.piece('d').getPosition().x, 0.01);
        // The upward part of the move is ignored, so y keeps its row-3 value.
        assertEquals(Screen.cellY(3) - 50, s.piece('d').getPosition().y, 0.01);
        // Releasing half a cell along snaps d one whole cell right, to top-left cell 3,1, and
        // counts one move.
        s.touch(MotionEvent.ACTION_UP, Screen.cellX(1), Screen.cellY(2));
        s.idle(500);
        assertEquals("3,1", s.cellOf('d'));
        assertEquals("1", s.game().movesValueLabel.getString());
        assertTrue(s.game().resetButtonEnabled);
        s.move('d', 5, 0);
        // d now covers columns 1 and 2; i fills column 4 of rows 3 and 4, so d can only reach
        // columns 2 and 3.
        assertEquals("stops at 'i'", "3,2", s.cellOf('d'));
        s.move('h', 0, -5);
        assertEquals("stops at the rim", "0,2", s.cellOf('h'));
        s.move('g', 0, 3);
        // x sits directly below g in column 0, so g cannot move, and no move is counted for it.
        // The count is 3: two for d and one for h.
        assertEquals("boxed in", "0,0", s.cellOf('g'));
        assertEquals("3", s.game().movesValueLabel.getString());
    }

    @Test
    public void resetPutsThePuzzleBack() {
        Screen s = Screen.returning();
        s.move('h', 0, 2);
        s.move('j', 0, 2);
        // The reset button in the top bar.
        s.tap(280, 22);
        assertEquals(KIDS_1, s.board());
        assertEquals("0", s.game().movesValueLabel.getString());
        assertFalse(s.game().resetButtonEnabled);
    }

    @Test
    public void solvingStoresTheBestAndFadesInTheNextPuzzle() {
        Screen s = Screen.returning();
        // Puzzle 2 gets a stored best of 7 before the solve, so its BEST value must show once it
        // loads.
        BlueBlockFreeActivity.getBestScores().setBestScore(0, 2, 7);
        s.move('h', 0, 2);
        s.move('j', 0, 2);
        // Solution in three moves: h down two clears column 2 of row 2, j down two clears column
        // 5, and x then slides off the right edge.
        s.move('x', 6, 0);
        s.idle(1500);
        assertEquals(3, BlueBlockFreeActivity.getBestScores().getBestScore(0, 1));
        // Solving puzzle 1 unlocks puzzle 2.
        assertEquals(2, s.pack().getLockLevel());
        assertEquals("PACK: KIDS  PUZZLE: 2  PAR: " + par(0, 2) + "  MOVES: 0  BEST: 7", s.scores());
        // After 1500 ms the next puzzle's pieces have faded back in to full opacity.
        assertEquals(255, ((ARCCNode) s.pieces()).getOpacity());
    }

    @Test
    public void aTwoBlockPackNeedsYOutFirst() {
        // Difficulty 6 is a two-block pack, with a second blue block y sharing row 2 with x.
        Screen.store("difficulty", 6);
        Screen.store("pack6-gridString", Screen.grid("......", "......", "xx.yy.", "......", "......", "......"));
        Screen s = Screen.returning();
        s.move('x', 6, 0);
        // y covers columns 3 and 4, so x stops with its top-left cell at column 1.
        assertEquals("x stops at y", "2,1", s.cellOf('x'));
        s.move('y', 6, 0);
        // y leaving the board counts as a move, giving 2; x leaving afterwards makes 3 and solves
        // the puzzle.
        assertEquals("2", s.game().movesValueLabel.getString());
        s.move('x', 6, 0);
        s.idle(1500);
        assertEquals(3, BlueBlockFreeActivity.getBestScores().getBestScore(6, 1));
        assertEquals("PACK: 2X MEDIUM  PUZZLE: 2  PAR: " + par(6, 2) + "  MOVES: 0  BEST: -", s.scores());
    }

    @Test
    public void solvingTheLastPuzzleOpensThePackPageAndRestartsThePack() {
        // last is the number of puzzles in pack 3, and also the id of its final puzzle.
        int last = new Puzzles(RuntimeEnvironment.getApplication()).sizeForPack(3);
        Screen.store("difficulty", 3);
        Screen.store("pack3-currentLevel", last);
        Screen.store("pack3-lockLevel", last);
        // With x alone in row 2, one move solves this final puzzle.
        Screen.store("pack3-gridString", Screen.grid("......", "......", "xx....", "......", "......", "......"));
        Screen s = Screen.returning();
        s.move('x', 6, 0);
        s.idle(2000);
        PacksLayer packs = Screen.child(s.game(), PacksLayer.class);
        assertNotNull(packs);
        // Pack buttons are tagged 1 to 9 for packs 0 to 8, so tag 4 is pack 3.
        CCNode hard = packs.getChildByTag(4);
        assertEquals(last + " / " + last, Screen.child(hard, CCLabel.class).getString());
        assertNotNull(Screen.image(hard, "Trophy.png"));
        // The finished pack restarts at puzzle 1.
        assertEquals("PACK: HARD  PUZZLE: 1  PAR: " + par(3, 1) + "  MOVES: 0  BEST: -", s.scores());
    }

    /**
     * Pack buttons form three columns 87 points apart, starting at 31; adding 43.5 (half of 87)
     * gives the centre. Tag 2 gives 31 + 87 + 43.5 = 161.5.
     */
    static float packX(int tag) {
        return 31 + ((tag - 1) % 3) * 87 + 43.5f;
    }

    /**
     * Rows are counted from the top, so row (tag - 1) / 3 is flipped with 2 - row. Then 50 for the
     * ad strip and 30 more are added. Tag 2 gives 50 + 30 + 2 * 87 + 43.5 = 297.5.
     */
    static float packY(int tag) {
        return 50 + 30 + (2 - (tag - 1) / 3) * 87 + 43.5f;
    }

    @Test
    public void packsPageChoosesAPack() {
        // Easy is seeded at puzzle 2, so choosing it must open puzzle 2.
        Screen.store("pack1-currentLevel", 2);
        Screen s = Screen.returning();
        s.tap(38, 21);
        s.idle(1000);
        PacksLayer packs = Screen.child(s.game(), PacksLayer.class);
        assertNotNull(Screen.image(s.game(), "ChooseAPack.png"));
        for (int tag = 1; tag <= 9; tag++) {
            int count = BlueBlockFreeActivity.packs.get(tag - 1).getLevelCount();
            // No pack has been played, so every label reads 0 out of that pack's puzzle count.
            assertEquals("0 / " + count, Screen.child(packs.getChildByTag(tag), CCLabel.class).getString());
        }
        // Pressing on Easy and releasing 120 points below it must not choose the pack.
        s.drag(packX(2), packY(2), packX(2), packY(2) - 120);
        assertEquals("released off the button", "KIDS", s.game().difficultyLabel.getString());
        s.tap(packX(2), packY(2));
        s.idle(1000);
        assertNull(Screen.child(s.game(), PacksLayer.class));
        assertEquals("PACK: EASY  PUZZLE: 2  PAR: " + par(1, 2) + "  MOVES: 0  BEST: -", s.scores());
        assertTrue(s.coverOpen());
        s.tap(38, 21);
        s.idle(1000);
        // The packs button closes the page it opened, and the top bar comes back.
        s.tap(38, 21);
        s.idle(1000);
        assertNull(Screen.child(s.game(), PacksLayer.class));
        assertEquals(255, opacity(s.game().difficultyLabel.getParent()));
    }

    /**
     * Finds the visible cell whose tag-120 label reads the puzzle number. Cells scrolled out of
     * view are hidden, so it then returns null.
     */
    static CCNode puzzleNode(LevelsLayer levels, int number) {
        CCNode grid = Screen.child(levels, ARCCNodeClipped.class);
        for (CCNode node : grid.getChildren()) {
            CCNode label = node.getChildByTag(120);
            if (node.getVisible() && label != null && ((CCBitmapFontAtlas) label).getString().equals("" + number)) {
                return node;
            }
        }
        return null;
    }

    static String atlas(CCNode node, int tag) {
        CCNode atlas = node.getChildByTag(tag);
        // Hidden labels read as "", so a check can tell an empty label from one that is not shown.
        return atlas.getVisible() ? ((CCBitmapFontAtlas) atlas).getString() : "";
    }

    @Test
    public void puzzlesPageShowsAndLoadsThePuzzles() {
        // Puzzles 1 to 3 of Kids are open and puzzle 4 is locked.
        Screen.store("pack0-lockLevel", 3);
        Screen s = Screen.returning();
        BlueBlockFreeActivity.getBestScores().setBestScore(0, 1, 3);
        // Puzzle 1 is stored at its par of 3 and puzzle 2 at one above par, so each gets a
        // different marker: tag 128 versus tag 129.
        BlueBlockFreeActivity.getBestScores().setBestScore(0, 2, par(0, 2) + 1);
        s.tap(111, 21);
        s.idle(1000);
        LevelsLayer levels = Screen.child(s.game(), LevelsLayer.class);
        assertTrue(levels.getVisible());
        CCNode first = puzzleNode(levels, 1);
        assertEquals("3", atlas(first, 125));
        // Both read 3, as the stored best and the par of puzzle 1 are both 3.
        assertEquals("3", atlas(first, 127));
        assertTrue(first.getChildByTag(128).getVisible());
        CCNode thumbnail = first.getChildByTag(150);
        assertTrue(thumbnail.getChildByTag(200).getVisible());
        // The thumbnail shows one visible node for each of the ten pieces of KIDS_1 (a, b, d, e,
        // f, g, h, i, j, x).
        assertEquals(10, thumbnail.getChildren().stream().filter(CCNode::getVisible).count());
        CCNode second = puzzleNode(levels, 2);
        assertTrue(second.getChildByTag(129).getVisible());
        assertFalse(second.getChildByTag(128).getVisible());
        assertTrue(puzzleNode(levels, 4).getChildByTag(111).getVisible());
        // A locked puzzle's number is drawn dimmed, with red at 128.
        assertEquals(128, ((CCBitmapFontAtlas) puzzleNode(levels, 4).getChildByTag(120)).getColor().r);
        assertFalse(puzzleNode(levels, 3).getChildByTag(111).getVisible());
        CCNode highlight = Screen.image(levels, "Level_Selected.png");
        assertTrue(highlight.getVisible());
        // The selection highlight sits on the current puzzle, puzzle 1.
        assertEquals(first.getPosition().x, highlight.getPosition().x, 0.01);
        // Dragging the grid up by 130 points scrolls the first row out of view.
        s.drag(200, 200, 200, 330);
        s.idle(1000);
        assertNull("scrolled past the first row", puzzleNode(levels, 1));
        CCNode scroller = Screen.image(levels, "Levels_Scroller.png");
        // Grabs the scroller knob (50 for the ad strip plus 16 into the knob) and drags it to the
        // top, bringing row 1 back.
        s.drag(scroller.getPosition().x + 10, 50 + scroller.getPosition().y + 16, scroller.getPosition().x + 10, 330);
        s.idle(300);
        assertNotNull(puzzleNode(levels, 1));
        CCNode locked = puzzleNode(levels, 4);
        // Taps 24 points inside the locked cell, shifted by the ad strip and the grid's own
        // offset. This only plays the error effect and leaves the puzzle unchanged.
        s.tap(locked.getPosition().x + 24, 50 + locked.getPosition().y - 24 + Screen.child(levels, ARCCNodeClipped.class).getPosition().y);
        assertEquals(R.raw.poperror, (int) SoundEngine.sharedEngine().getLastEffect());
        assertEquals("1", s.game().levelLabel.getString());
        CCNode open = puzzleNode(levels, 2);
        s.tap(open.getPosition().x + 24, 50 + open.getPosition().y - 24 + Screen.child(levels, ARCCNodeClipped.class).getPosition().y);
        s.idle(1000);
        assertEquals("2", s.game().levelLabel.getString());
        // Choosing an open puzzle loads it and hides the page.
        assertFalse(levels.getVisible());
    }

    /**
     * The track starts at 29 + 4 and is 221 points long; 16.5 moves to the knob's centre. For a
     * volume of 0.3: 33 + 66.3 + 16.5 = 115.8.
     */
    static float knobX(float volume) {
        return 29 + 4 + 221 * volume + 16.5f;
    }

    @Test
    public void settingsSetTheVolumes() {
        Screen s = Screen.returning();
        s.tap(214, 21);
        SettingsLayer settings = Screen.child(s.game(), SettingsLayer.class);
        assertNotNull(settings);
        CCNode music = Screen.image(settings, "Levels_ScrollerH.png");
        // The music knob starts at a volume of 0.3.
        assertEquals(29 + 4 + 221 * 0.3f, music.getPosition().x, 0.01);
        // Dragging to x = 10, left of the track, gives a music volume of 0.
        s.drag(knobX(0.3f), 290.5f, 10, 290.5f);
        assertEquals(0, SoundEngine.sharedEngine().getSoundsVolume(), 0);
        s.drag(knobX(0.7f), 220.5f, knobX(0.5f), 220.5f);
        assertEquals(0.5f, SoundEngine.sharedEngine().getEffectsVolume(), 0.01);
        // Moving the effects knob plays the tocstone effect as feedback.
        assertEquals(R.raw.tocstone, (int) SoundEngine.sharedEngine().getLastEffect());
        s.tap(214, 21);
        assertNull(Screen.child(s.game(), SettingsLayer.class));
        assertEquals(255, opacity(s.game().difficultyLabel.getParent()));
    }

    @Test
    public void tutorialLeadsThroughTheFirstPuzzle() {
        // Without the returning flag this is a first launch, so the tutorial runs.
        Screen s = Screen.started();
        GameLayer g = s.game();
        assertEquals(255, opacity(g.closeButton.getParent()));
        assertEquals(0, opacity(g.packsButton.getParent()));
        assertEquals('h', s.arrowPiece().getTag());
        // Pieces other than the one with the arrow are dimmed, with red at 128.
        assertEquals(128, ((CCSprite) s.piece('a')).getColor().r);
        s.move('a', -2, 0);
        // a does not move while the arrow is on h.
        assertEquals("only the arrow's piece moves", "0,4", s.cellOf('a'));
        s.move('h', 0, 2);
        assertEquals('a', s.arrowPiece().getTag());
        s.move('a', -2, 0);
        s.move('b', -2, 0);
        s.move('j', 0, -1);
        // One step up is not enough: the arrow moves on only when j reaches the top.
        assertEquals("j not yet at the top", 'j', s.arrowPiece().getTag());
        s.move('j', 0, -1);
        assertEquals('x', s.arrowPiece().getTag());
        s.move('x', 6, 0);
        s.idle(1500);
        assertEquals(0, opacity(g.closeButton.getParent()));
        assertEquals(255, opacity(g.packsButton.getParent()));
        assertNull(s.arrowPiece());
        // Once the tutorial ends, every piece is drawn at full colour again.
        for (CCNode piece : s.pieces().getChildren()) {
            assertEquals(255, ((CCSprite) piece).getColor().r);
        }
    }

    @Test
    public void tutorialCloseButtonEndsIt() {
        Screen s = Screen.started();
        // The tutorial's close button.
        s.tap(282, 20);
        s.idle(500);
        assertEquals(0, opacity(s.game().closeButton.getParent()));
        assertEquals(255, opacity(s.game().packsButton.getParent()));
        s.move('a', -2, 0);
        // After closing, a moves freely: two columns left takes it from 0,4 to 0,2.
        assertEquals("0,2", s.cellOf('a'));
    }

    @Test
    public void progressIsKeptAcrossStarts() {
        Screen.store("pack0-currentLevel", 3);
        // Kids is seeded at puzzle 3 but with KIDS_1's board, so the restored board comes from the
        // stored grid rather than from puzzle 3.
        Screen.store("pack0-gridString", Screen.grid(KIDS_1.split("\n")));
        Screen first = Screen.returning();
        String kids = "PACK: KIDS  PUZZLE: 3  PAR: " + par(0, 3) + "  MOVES: ";
        assertEquals(kids + "0  BEST: -", first.scores());
        first.move('h', 0, 2);
        String board = first.board();
        first.pack().setLockLevel(4);
        SoundEngine.sharedEngine().setSoundVolume(0.2f);
        SoundEngine.sharedEngine().setEffectsVolume(0.9f);
        // Switches to the Easy pack before closing the activity.
        first.tap(38, 21);
        first.idle(1000);
        first.tap(packX(2), packY(2));
        // Takes the activity all the way down, so the second start reads only stored state.
        first.controller.pause().stop().destroy();
        // started() rather than returning(): the stored first-launch flag alone must keep the
        // tutorial off.
        Screen second = Screen.started();
        assertEquals("PACK: EASY  PUZZLE: 1  PAR: " + par(1, 1) + "  MOVES: 0  BEST: -", second.scores());
        assertEquals(0, opacity(second.game().closeButton.getParent()));
        assertEquals(0.2f, SoundEngine.sharedEngine().getSoundsVolume(), 0);
        assertEquals(0.9f, SoundEngine.sharedEngine().getEffectsVolume(), 0);
        second.tap(38, 21);
        second.idle(1000);
        // With the lock level set to 4, the Kids label reads 3 out of the pack's puzzle count.
        assertEquals("3 / " + BlueBlockFreeActivity.packs.get(0).getLevelCount(),
            Screen.child(Screen.child(second.game(), PacksLayer.class).getChildByTag(1), CCLabel.class).getString());
        second.tap(packX(1), packY(1));
        second.idle(1000);
        // Back on Kids, the one move and the moved board are both restored.
        assertEquals(kids + "1  BEST: -", second.scores());
        assertEquals(board, second.board());
    }

    @Test
    public void theBannerHidesAndAsksAgainEvery30Seconds() {
        Screen s = Screen.returning();
        assertEquals(View.INVISIBLE, s.activity.adView.getVisibility());
        // While the ad view is invisible, the game shows its own banner image.
        assertTrue(Screen.image(s.game(), "blueblockad@2x.png").getVisible());
        BlueBlockFreeActivity.isAdVisible = true;
        s.activity.adView.setVisibility(View.VISIBLE);
        // At 26 s of looper time the ad is still shown; by 28 s it is hidden and the flag is
        // cleared.
        s.idle(26000);
        assertEquals(View.VISIBLE, s.activity.adView.getVisibility());
        s.idle(2000);
        assertEquals(View.INVISIBLE, s.activity.adView.getVisibility());
        assertFalse(BlueBlockFreeActivity.isAdVisible);
    }

    @Test
    public void pauseAndResumeKeepThePlay() {
        Screen s = Screen.returning();
        s.controller.pause();
        // Pausing releases the puzzles and best scores held in the activity.
        assertNull(BlueBlockFreeActivity.getPuzzles());
        assertNull(BlueBlockFreeActivity.getBestScores());
        assertTrue(CCDirector.sharedDirector().getIsPaused());
        assertTrue(SoundEngine.sharedEngine().isSoundPaused());
        // A device's GL thread can still draw frames after onPause; the puzzles page waits for its data.
        CCDirector.sharedDirector().resume();
        // Opens the puzzles page while its data is not loaded.
        s.tap(111, 21);
        s.idle(1000);
        s.controller.resume();
        assertNotNull(BlueBlockFreeActivity.getPuzzles());
        assertFalse(SoundEngine.sharedEngine().isSoundPaused());
        // Gives the page time to fill once resume has reloaded the puzzles.
        s.idle(100);
        assertEquals("3", atlas(puzzleNode(Screen.child(s.game(), LevelsLayer.class), 1), 125));
        s.tap(111, 21);
        s.idle(1000);
        s.move('h', 0, 2);
        assertEquals("1", s.game().movesValueLabel.getString());
        SoundEngine engine = SoundEngine.sharedEngine();
        // After full teardown there is no running scene, and the shared SoundEngine is a new
        // instance.
        s.controller.pause().stop().destroy();
        assertNull(CCDirector.sharedDirector().getRunningScene());
        assertNull(engine.getLastSound());
        assertNotSame(engine, SoundEngine.sharedEngine());
    }

    @Test
    public void splashSceneCoversTheScreen() {
        // Building the activity sets up Constants for the 320 by 470 screen before the splash
        // scene is made directly.
        Screen s = new Screen();
        CCScene scene = SplashLayer.scene();
        CGRect box = Screen.image(scene, "Background_1024_android.png").getBoundingBox();
        assertTrue(box.origin.x <= 0 && box.origin.y <= 0);
        assertTrue(box.origin.x + box.size.width >= 320 && box.origin.y + box.size.height >= 470);
    }
}
