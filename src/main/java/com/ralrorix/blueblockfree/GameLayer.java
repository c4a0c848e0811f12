/*
 * Runs the game screen of a sliding-block puzzle on cocos2d. The board is a 6x6 set of sprites
 * that mirrors the current Pack's character grid, with an animated two-part cover, a menu bar, a
 * score bar, optional pack, puzzle and settings pages, and a guided tutorial. Touch handlers drive
 * play: a press arms a menu button or picks a block and finds its free span, a drag clamps the
 * block to that span, and a release snaps it to the grid, writes the cells back to the pack and
 * counts a move. Many steps chain through timed CCCallFunc actions that name methods of this class
 * by string.
 */
package com.ralrorix.blueblockfree;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCPlace;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.util.CGPointUtil;

/**
 * Layer that owns every node and flag of the game screen. The constructor builds only the
 * background and the closed cover; init builds the rest shortly after. From then on, state changes
 * only through touch callbacks, the scheduled updateAd, and callbacks chained after actions.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class GameLayer extends CCLayer {
	private static final String TAG = "GameLayer";

	// Seconds the closed cover stays shut after init before openCover runs; the menu and scores
	// appear COVER_ANIMATION_DURATION later.
	private static final float SPLASH_DURATION = 2.0f;
	private static final float FADE_ANIMATION_DURATION_SECONDS = 0.5f;
	private final float ARROW_ANIMATION_DURATION_SECONDS = 1.0f;
	private static final float RESET_ANIMATION_DURATION_SECONDS = 0.4f;

	// Timeline used by page changes: the cover closes in 0.3s, stays shut for a 0.25s pause, and
	// reopens at 0.55s. Headers are removed 0.1s before the cover finishes closing and added 0.1s
	// after it starts opening.
	private static final float COVER_ANIMATION_DURATION = 0.3f;
	private static final float COVER_ANIMATION_PAUSE = 0.25f;
	private static final float COVER_ANIMATION_HEADER_DELAY = 0.1f;
	// Distance, times ratio and scale, that each cover half travels past the screen edge when
	// opened, so that neither half stays in view.
	private static final float COVER_OUT_OFFSET = 100.0f;
	
	private static final float SHRINK_ANIMATION_DURATION_SECONDS = 0.15f;
	                                                                      
	// Used twice: as the margin, in menu-layer units, added on every side of the settings, reset
	// and close hit rectangles, and as the base font size of the "Tutorial" label.
	private static final int kButton = 20;
	// Vertical centre of the two score rows, before scaling by ratio; SCORE_OFFSET is added for
	// the top row and subtracted for the bottom row, giving rows at 31 and 13.
	private static float SCORE_TEXTOP = 22.0f;
	private static float SCORE_OFFSET = 9.0f;
	// Tag given to the tutorial arrow, which is a child of a block sprite; selectSpriteForTouch
	// also skips this tag when picking blocks.
	private static int ARROW_TAG = 9000;
	// Time in milliseconds of the previous drag event, used to turn drag distance into speed for
	// bump sounds. It is static, so every GameLayer instance shares it, and 0 means no previous
	// sample.
	private static long oldTime = 0L;

	private final CCSprite _background;
	private CCSprite _gameboard;
	private ARCCSprite _scoreLayer;
	private ARCCSprite _menuLayer;
	private ARCCSprite _tutorialMenuLayer;
	// Parent of every block sprite. Children are tagged with the char code of their grid letter,
	// which lets the tutorial, reset and hit-testing code find a block by tag.
	private ARCCNode _blockHolder;
	private CCSprite dummyAd = null;

	// Period in seconds of the updateAd check, so it runs four times a second.
	private final float updateAdFrequency = 1.0f / 4.0f;

	private CCSprite coverTopLayer = null;
	private CCSprite coverBottomLayer = null;

	private PacksLayer packsLayer = null;
	private CCSprite packsHeader = null;

	private LevelsLayer levelsLayer = null;
	// Single LevelsLayer built once in init and reused; showLevelsPage and hideLevelsPage only set
	// its pack and visibility. levelsLayer points to it only while the puzzle page is open.
	private LevelsLayer levelsLayerCache = null;
	private CCSprite levelsHeader = null;

	private SettingsLayer settingsLayer = null;
	private CCSprite settingsHeader = null;

	CCSprite packsButton = null;
	CCLabel packsButtonLabel = null;
	CCSprite levelsButton = null;
	CCLabel levelsButtonLabel = null;
	CCSprite settingsButton = null;
	CCSprite resetButton = null;

	// Gate the menu hit tests in ccTouchesBegan. They are cleared while the cover moves or a page
	// is busy, and set again once the cover has opened.
	boolean packsButtonEnabled = false;
	boolean levelsButtonEnabled = false;
	boolean settingsButtonEnabled = false;
	boolean resetButtonEnabled = false;

	CCSprite closeButton = null;

	CCLabel difficultyLabel = null;
	CCLabel levelLabel = null;
	CCLabel parValueLabel = null;
	CCLabel movesValueLabel = null;
	CCLabel bestValueLabel = null;

	CCLabel difficultyNameLabel = null;
	CCLabel levelNameLabel = null;
	CCLabel parValueNameLabel = null;
	CCLabel movesValueNameLabel = null;
	CCLabel bestValueNameLabel = null;

	CCLabel difficultyLabelShadow = null;
	CCLabel levelLabelShadow = null;
	CCLabel parValueLabelShadow = null;
	CCLabel movesValueLabelShadow = null;
	CCLabel bestValueLabelShadow = null;

	CCLabel difficultyNameLabelShadow = null;
	CCLabel levelNameLabelShadow = null;
	CCLabel parValueNameLabelShadow = null;
	CCLabel movesValueNameLabelShadow = null;
	CCLabel bestValueNameLabelShadow = null;

	
	
	Boolean youWin = false;
	Boolean isABestScore = false;
	Boolean isGrandmaster = false;
	// True from closeCover until the top cover finishes closing. hidePacks and hideLevels read it
	// to decide whether to reopen at once or to wait for the full close-and-pause time.
	Boolean coverAnimating = false;
	Boolean coverOpen = false;
	// Set when showPacks or showLevels is closing an open page, so that the matching hide call on
	// release knows to bring back the scores instead of a page header. The hide call always clears
	// it.
	Boolean shouldShowScores = false;

	private Pack pack = null;
	// Offset from the touch point to the grabbed block's centre, kept during a drag so the block
	// moves with the finger without jumping its centre under it.
	CGPoint _dragOffset;
	// Inclusive range of cells the selected block may cover along its axis, computed on
	// touch-down. Columns run from the left; rows are counted from the bottom after the flip in
	// ccTouchesBegan.
	int minCase;
	int maxCase;

	// Block being dragged, or null. Touch-down sets it, and release, cancel, or a block leaving
	// the board clears it.
	private CCSprite selSprite = null;
	// Menu sprite pressed on touch-down. While it is set, moves and releases go to the button
	// logic and never reach the board.
	private CCSprite selButton = null;
	private boolean tutorialMode = false;
	// Step of the tutorial script, 0 to 4; startTutorial advances it after each counted move and
	// uses it to choose the highlighted block and arrow.
	private int tutorialMove = 0;
	// Tag of the block the tutorial highlights. In tutorial mode, only this block can be picked
	// up.
	private int tutorialTag = 0;

	// Builds the screen shown before init runs: the background scaled to fill the display and the
	// two cover halves meeting at the board centre above everything else. Init is then queued to
	// run after COVER_ANIMATION_HEADER_DELAY through a CCCallFunc that looks it up by name, and
	// the looping music starts.
	protected GameLayer() {
		CGSize winSize = CCDirector.sharedDirector().displaySize();

		// The background is loaded in the 16-bit RGB_565 format with no alpha channel; the default
		// is switched back to ARGB_8888 right after, so every later sprite keeps its transparency.
		CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
		_background = CCSprite.sprite(Constants.getBackgroundImageName());
		float scaleX = winSize.getWidth() / _background.getBoundingBox().size.width;
		float scaleY = winSize.height / _background.getBoundingBox().size.height;
		// Using the larger of the two ratios makes the background cover the whole display and crop
		// the excess. For example, a 1.2 x-ratio and a 1.5 y-ratio give 1.5, so the width
		// overflows.
		float scaleBackground = Math.max(scaleX, scaleY);
		_background.setScale(scaleBackground);
		_background.setPosition(winSize.getWidth() / 2, winSize.getHeight() / 2);
		addChild(_background);
		CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_8888);

		coverTopLayer = CCSprite.sprite(Constants.getCoverTopImageName());
		coverTopLayer.setScale(Constants.getScale());
		// The top half hangs upward from its bottom edge and the bottom half hangs downward from
		// its top edge; both sit at the board position, so together they hide the board.
		coverTopLayer.setAnchorPoint(0.5f, 0.0f);
		coverTopLayer.setPosition(Constants.getBoardPosition());
		addChild(coverTopLayer, 10);

		coverBottomLayer = CCSprite.sprite(Constants.getCoverBottomImageName());
		coverBottomLayer.setScale(Constants.getScale());
		coverBottomLayer.setAnchorPoint(0.5f, 1.0f);
		coverBottomLayer.setPosition(Constants.getBoardPosition());
		addChild(coverBottomLayer, 10);

		// Init Layers
		runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "init")));

		// Audio
		SoundEngine.sharedEngine().playSound(CCDirector.sharedDirector().getActivity(), R.raw.music, true);
	}

	// Wraps a new GameLayer in a scene so the director can run it.
	public static CCScene scene() {
		CCScene scene = CCScene.node();
		CCLayer layer = new GameLayer();
		scene.addChild(layer);
		return scene;
	}

	// Builds the board, block holder, placeholder ad, menu bar, tutorial bar, score bar and cached
	// puzzle page, then loads the current pack's puzzle. It opens the cover after SPLASH_DURATION
	// and fades in the menu and scores once the cover has had time to open. The ad check and touch
	// handling start last, after every node the handlers use exists.
	public void init() {
		CGSize winSize = CCDirector.sharedDirector().displaySize();

		// Init Gameboard
		_gameboard = CCSprite.sprite(Constants.getBoardImageName());
		_gameboard.setScale(Constants.getScale());
		_gameboard.setPosition(Constants.getBoardPosition());
		addChild(_gameboard);

		// Init Pieces
		_blockHolder = new ARCCNode();
		_blockHolder.setContentSize(_gameboard.getContentSize());
		// The holder sits at x 0 with its origin on the board's bottom edge. Block positions from
		// placePieces are measured from the grid constants in this space, not in scaled board
		// space.
		_blockHolder.setPosition(0, _gameboard.getPosition().y - _gameboard.getBoundingBox().size.height / 2);
		addChild(_blockHolder);

		// Dummy ad
		dummyAd = CCSprite.sprite("blueblockad@2x.png");
		dummyAd.setAnchorPoint(0, 0);
		// Shown by updateAd only while the real ad is hidden, at the top-left corner below the
		// screen's top edge by the ad height.
		dummyAd.setScale((Constants.getScale() * Constants.getRatio()) / 2);
		dummyAd.setPosition(0, winSize.getHeight() - Constants.getAdHeight());
		dummyAd.setVisible(false);
		addChild(dummyAd);

		// Init Menu
		_menuLayer = ARCCSprite.createSprite(Constants.getScoreBackgroundImageName());
		_menuLayer.setAnchorPoint(0, 0);
		_menuLayer.setPosition(CGPoint.ccp(0, 0));
		_menuLayer.setScale(Constants.getScale());
		// The menu starts fully transparent. Opacity 0 versus above 0 is how showMenu, hideMenu
		// and the touch handlers tell whether the menu is showing.
		_menuLayer.setOpacity(0);
		addChild(_menuLayer);

		packsButton = CCSprite.sprite(Constants.getMenuButtonImageName());
		packsButton.setAnchorPoint(0, 0);
		packsButton.setPosition(Constants.getPacksButtonX(), Constants.getPacksButtonY());
		// Dividing by the image width and by the parent's scale makes the button exactly
		// getPacksButtonWidth by getPacksButtonHeight on screen, whatever the image size.
		packsButton.setScaleX(Constants.getPacksButtonWidth() / packsButton.getBoundingBox().size.width / Constants.getScale());
		packsButton.setScaleY(Constants.getPacksButtonHeight() / packsButton.getBoundingBox().size.height / Constants.getScale());
		packsButton.setOpacity(_menuLayer.getOpacity());
		_menuLayer.addChild(packsButton);

		packsButtonLabel = CCLabel.makeLabel("Packs", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		// The label is centred on the button, using the button's bounding box from after the
		// scaling above.
		packsButtonLabel.setPosition(packsButton.getPosition().x + packsButton.getBoundingBox().size.width / 2, packsButton.getPosition().y + packsButton.getBoundingBox().size.height / 2);
		packsButtonLabel.setOpacity(_menuLayer.getOpacity());
		_menuLayer.addChild(packsButtonLabel);

		levelsButton = CCSprite.sprite(Constants.getMenuButtonImageName());
		levelsButton.setAnchorPoint(0, 0);
		levelsButton.setPosition(Constants.getPuzzlesButtonX(), Constants.getPuzzlesButtonY());
		levelsButton.setScaleX(Constants.getPuzzlesButtonWidth() / levelsButton.getBoundingBox().size.width / Constants.getScale());
		levelsButton.setScaleY(Constants.getPuzzlesButtonHeight() / levelsButton.getBoundingBox().size.height / Constants.getScale());
		levelsButton.setOpacity(_menuLayer.getOpacity());
		_menuLayer.addChild(levelsButton);

		levelsButtonLabel = CCLabel.makeLabel("Puzzles", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		levelsButtonLabel.setPosition(levelsButton.getPosition().x + levelsButton.getBoundingBox().size.width / 2, levelsButton.getPosition().y + levelsButton.getBoundingBox().size.height / 2);
		levelsButtonLabel.setOpacity(_menuLayer.getOpacity());
		_menuLayer.addChild(levelsButtonLabel);

		resetButton = CCSprite.sprite(Constants.getButtonResetDisabledImageName());
		resetButtonEnabled = false;
		resetButton.setAnchorPoint(0, 0);
		// This sizes the button to BUTTON_SIZE * ratio on screen. The division by getScale again
		// cancels the parent layer's scale.
		resetButton.setScale((Constants.getScale() * Constants.getRatio() * Constants.BUTTON_SIZE) / resetButton.getBoundingBox().size.width / Constants.getScale());
		resetButton.setPosition(Constants.getResetButtonX(), Constants.getResetButtonY());
		resetButton.setOpacity(_menuLayer.getOpacity());
		_menuLayer.addChild(resetButton);

		settingsButton = CCSprite.sprite(Constants.getButtonSettingsImageName());
		settingsButton.setAnchorPoint(0, 0);
		settingsButton.setScale((Constants.getScale() * Constants.getRatio() * Constants.BUTTON_SIZE) / settingsButton.getBoundingBox().size.width / Constants.getScale());
		settingsButton.setPosition(Constants.getSettingsButtonX(), Constants.getSettingsButtonY());
		settingsButton.setOpacity(_menuLayer.getOpacity());
		_menuLayer.addChild(settingsButton);

		// Init Full Sized Tutorial Menu
		_tutorialMenuLayer = ARCCSprite.createSprite(Constants.getScoreBackgroundImageName());
		_tutorialMenuLayer.setAnchorPoint(0, 0);
		_tutorialMenuLayer.setPosition(CGPoint.ccp(0, 0));
		_tutorialMenuLayer.setScale(Constants.getScale());
		_tutorialMenuLayer.setOpacity(0);
		addChild(_tutorialMenuLayer);

		// The font size and position scale with ratio, so the tutorial bar keeps its layout on
		// other screen densities.
		CCLabel label = CCLabel.makeLabel("Tutorial", "fonts/HelveticaBold.ttf", kButton * Constants.getRatio());
		label.setPosition(16 * Constants.getRatio(), 22 * Constants.getRatio());
		label.setAnchorPoint(0, 0.5f);
		label.setOpacity(_tutorialMenuLayer.getOpacity());
		_tutorialMenuLayer.addChild(label);

		closeButton = CCSprite.sprite("11-x@2x.png");
		closeButton.setAnchorPoint(0, 0.5f);
		// Same sizing rule as the reset button, but with a target width of 12 times ratio on
		// screen.
		closeButton.setScale((Constants.getScale() * Constants.getRatio() * 12) / closeButton.getBoundingBox().size.width / Constants.getScale());
		closeButton.setPosition(276 * Constants.getRatio(), 20 * Constants.getRatio());
		closeButton.setOpacity(_tutorialMenuLayer.getOpacity());
		_tutorialMenuLayer.addChild(closeButton);

		_scoreLayer = ARCCSprite.createSprite(Constants.getMenuBackgroundImageName());
		_scoreLayer.setAnchorPoint(0, 0);
		// Pins the score bar below the top edge, leaving room for the ad. The bar's height is
		// multiplied by scale by hand because setScale runs on the next line.
		_scoreLayer.setPosition(CGPoint.ccp(0, winSize.height - _scoreLayer.getBoundingBox().size.height * Constants.getScale() - Constants.getAdHeight()));
		_scoreLayer.setScale(Constants.getScale());
		_scoreLayer.setOpacity(0);
		addChild(_scoreLayer);

		// Each label has a black copy placed 2 units right and 2 units down at z 0, under the
		// coloured label at z 1, to draw a drop shadow.
		float shadowOffsetX = 2 * Constants.getRatio();
		float shadowOffsetY = -2 * Constants.getRatio();

		difficultyLabel = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		difficultyLabel.setContentSize(100 * Constants.getRatio(), 32 * Constants.getRatio());
		// Value labels are anchored on their left edge at x 70, 210 or 290 times ratio, in a top
		// row (PACK, BEST) and a bottom row (PUZZLE, PAR, MOVES).
		difficultyLabel.setPosition(70 * Constants.getRatio(), (SCORE_TEXTOP + SCORE_OFFSET) * Constants.getRatio());
		difficultyLabel.setColor(ccColor3B.ccc3(96, 197, 222));
		difficultyLabel.setAnchorPoint(0, 0.5f);
		_scoreLayer.addChild(difficultyLabel, 1);
		difficultyLabelShadow = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		difficultyLabelShadow.setContentSize(100 * Constants.getRatio(), 32 * Constants.getRatio());
		difficultyLabelShadow.setPosition(70 * Constants.getRatio() + shadowOffsetX, (SCORE_TEXTOP + SCORE_OFFSET) * Constants.getRatio() + shadowOffsetY);
		difficultyLabelShadow.setColor(ccColor3B.ccBLACK);
		difficultyLabelShadow.setAnchorPoint(0, 0.5f);
		_scoreLayer.addChild(difficultyLabelShadow, 0);

		levelLabel = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		levelLabel.setContentSize(50 * Constants.getRatio(), 32 * Constants.getRatio());
		levelLabel.setPosition(70 * Constants.getRatio(), (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio());
		levelLabel.setColor(ccColor3B.ccc3(96, 197, 222));
		levelLabel.setAnchorPoint(0, 0.5f);
		_scoreLayer.addChild(levelLabel, 1);
		levelLabelShadow = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		levelLabelShadow.setContentSize(50 * Constants.getRatio(), 32 * Constants.getRatio());
		levelLabelShadow.setPosition(70 * Constants.getRatio() + shadowOffsetX, (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio() + shadowOffsetY);
		levelLabelShadow.setColor(ccColor3B.ccBLACK);
		levelLabelShadow.setAnchorPoint(0, 0.5f);
		_scoreLayer.addChild(levelLabelShadow, 0);

		parValueLabel = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		parValueLabel.setContentSize(50 * Constants.getRatio(), 32 * Constants.getRatio());
		parValueLabel.setPosition(210 * Constants.getRatio(), (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio());
		parValueLabel.setColor(ccColor3B.ccc3(96, 197, 222));
		parValueLabel.setAnchorPoint(0, 0.5f);
		_scoreLayer.addChild(parValueLabel, 1);
		parValueLabelShadow = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		parValueLabelShadow.setContentSize(50 * Constants.getRatio(), 32 * Constants.getRatio());
		parValueLabelShadow.setPosition(210 * Constants.getRatio() + shadowOffsetX, (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio() + shadowOffsetY);
		parValueLabelShadow.setColor(ccColor3B.ccBLACK);
		parValueLabelShadow.setAnchorPoint(0, 0.5f);
		_scoreLayer.addChild(parValueLabelShadow, 0);

		bestValueLabel = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		bestValueLabel.setContentSize(50 * Constants.getRatio(), 32 * Constants.getRatio());
		bestValueLabel.setPosition(290 * Constants.getRatio(), (SCORE_TEXTOP + SCORE_OFFSET) * Constants.getRatio());
		bestValueLabel.setColor(ccColor3B.ccc3(96, 197, 222));
		bestValueLabel.setAnchorPoint(0, 0.5f);
		_scoreLayer.addChild(bestValueLabel, 1);
		bestValueLabelShadow = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		bestValueLabelShadow.setContentSize(50 * Constants.getRatio(), 32 * Constants.getRatio());
		bestValueLabelShadow.setPosition(290 * Constants.getRatio() + shadowOffsetX, (SCORE_TEXTOP + SCORE_OFFSET) * Constants.getRatio() + shadowOffsetY);
		bestValueLabelShadow.setColor(ccColor3B.ccBLACK);
		bestValueLabelShadow.setAnchorPoint(0, 0.5f);
		_scoreLayer.addChild(bestValueLabelShadow, 0);

		movesValueLabel = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		movesValueLabel.setContentSize(50 * Constants.getRatio(), 32 * Constants.getRatio());
		movesValueLabel.setPosition(290 * Constants.getRatio(), (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio());
		movesValueLabel.setColor(ccColor3B.ccc3(96, 197, 222));
		movesValueLabel.setAnchorPoint(0, 0.5f);
		_scoreLayer.addChild(movesValueLabel, 1);
		movesValueLabelShadow = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		movesValueLabelShadow.setContentSize(50 * Constants.getRatio(), 32 * Constants.getRatio());
		movesValueLabelShadow.setPosition(290 * Constants.getRatio() + shadowOffsetX, (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio() + shadowOffsetY);
		movesValueLabelShadow.setColor(ccColor3B.ccBLACK);
		movesValueLabelShadow.setAnchorPoint(0, 0.5f);
		_scoreLayer.addChild(movesValueLabelShadow, 0);

		difficultyNameLabel = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		difficultyNameLabel.setContentSize(88 * Constants.getRatio(), 32 * Constants.getRatio());
		// Name labels are anchored on their right edge at the value x minus 92 plus 88, which is 4
		// units left of the value. For the pack row this gives 66 times ratio, so "PACK:" ends
		// just before the pack name.
		difficultyNameLabel.setPosition(difficultyLabel.getPosition().x - 92 * Constants.getRatio() + 88 * Constants.getRatio(), (SCORE_TEXTOP + SCORE_OFFSET) * Constants.getRatio());
		difficultyNameLabel.setColor(ccColor3B.ccc3(205, 164, 134));
		difficultyNameLabel.setAnchorPoint(1, 0.5f);
		_scoreLayer.addChild(difficultyNameLabel, 1);
		difficultyNameLabelShadow = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		difficultyNameLabelShadow.setContentSize(88 * Constants.getRatio(), 32 * Constants.getRatio());
		difficultyNameLabelShadow.setPosition(difficultyLabel.getPosition().x - 92 * Constants.getRatio() + 88 * Constants.getRatio() + shadowOffsetX, (SCORE_TEXTOP + SCORE_OFFSET) * Constants.getRatio() + shadowOffsetY);
		difficultyNameLabelShadow.setColor(ccColor3B.ccBLACK);
		difficultyNameLabelShadow.setAnchorPoint(1, 0.5f);
		_scoreLayer.addChild(difficultyNameLabelShadow, 0);

		levelNameLabel = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		levelNameLabel.setContentSize(88 * Constants.getRatio(), 32 * Constants.getRatio());
		levelNameLabel.setPosition(levelLabel.getPosition().x - 92 * Constants.getRatio() + 88 * Constants.getRatio(), (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio());
		levelNameLabel.setColor(ccColor3B.ccc3(205, 164, 134));
		levelNameLabel.setAnchorPoint(1, 0.5f);
		_scoreLayer.addChild(levelNameLabel, 1);
		levelNameLabelShadow = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		levelNameLabelShadow.setContentSize(88 * Constants.getRatio(), 32 * Constants.getRatio());
		levelNameLabelShadow.setPosition(levelLabel.getPosition().x - 92 * Constants.getRatio() + 88 * Constants.getRatio() + shadowOffsetX, (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio() + shadowOffsetY);
		levelNameLabelShadow.setColor(ccColor3B.ccBLACK);
		levelNameLabelShadow.setAnchorPoint(1, 0.5f);
		_scoreLayer.addChild(levelNameLabelShadow, 0);

		parValueNameLabel = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		parValueNameLabel.setContentSize(88 * Constants.getRatio(), 32 * Constants.getRatio());
		parValueNameLabel.setPosition(parValueLabel.getPosition().x - 92 * Constants.getRatio() + 88 * Constants.getRatio(), (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio());
		parValueNameLabel.setColor(ccColor3B.ccc3(205, 164, 134));
		parValueNameLabel.setAnchorPoint(1, 0.5f);
		_scoreLayer.addChild(parValueNameLabel, 1);
		parValueNameLabelShadow = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		parValueNameLabelShadow.setContentSize(88 * Constants.getRatio(), 32 * Constants.getRatio());
		parValueNameLabelShadow.setPosition(parValueLabel.getPosition().x - 92 * Constants.getRatio() + 88 * Constants.getRatio() + shadowOffsetX, (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio() + shadowOffsetY);
		parValueNameLabelShadow.setColor(ccColor3B.ccBLACK);
		parValueNameLabelShadow.setAnchorPoint(1, 0.5f);
		_scoreLayer.addChild(parValueNameLabelShadow, 0);

		bestValueNameLabel = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		bestValueNameLabel.setContentSize(88 * Constants.getRatio(), 32 * Constants.getRatio());
		bestValueNameLabel.setPosition(bestValueLabel.getPosition().x - 92 * Constants.getRatio() + 88 * Constants.getRatio(), (SCORE_TEXTOP + SCORE_OFFSET) * Constants.getRatio());
		bestValueNameLabel.setColor(ccColor3B.ccc3(205, 164, 134));
		bestValueNameLabel.setAnchorPoint(1, 0.5f);
		_scoreLayer.addChild(bestValueNameLabel, 1);
		bestValueNameLabelShadow = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		bestValueNameLabelShadow.setContentSize(88 * Constants.getRatio(), 32 * Constants.getRatio());
		bestValueNameLabelShadow.setPosition(bestValueLabel.getPosition().x - 92 * Constants.getRatio() + 88 * Constants.getRatio() + shadowOffsetX, (SCORE_TEXTOP + SCORE_OFFSET) * Constants.getRatio() + shadowOffsetY);
		bestValueNameLabelShadow.setColor(ccColor3B.ccBLACK);
		bestValueNameLabelShadow.setAnchorPoint(1, 0.5f);
		_scoreLayer.addChild(bestValueNameLabelShadow, 0);

		movesValueNameLabel = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		movesValueNameLabel.setContentSize(88 * Constants.getRatio(), 32 * Constants.getRatio());
		movesValueNameLabel.setPosition(movesValueLabel.getPosition().x - 92 * Constants.getRatio() + 88 * Constants.getRatio(), (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio());
		movesValueNameLabel.setColor(ccColor3B.ccc3(205, 164, 134));
		movesValueNameLabel.setAnchorPoint(1, 0.5f);
		_scoreLayer.addChild(movesValueNameLabel, 1);
		movesValueNameLabelShadow = CCLabel.makeLabel(" ", "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
		movesValueNameLabelShadow.setContentSize(88 * Constants.getRatio(), 32 * Constants.getRatio());
		movesValueNameLabelShadow.setPosition(movesValueLabel.getPosition().x - 92 * Constants.getRatio() + 88 * Constants.getRatio() + shadowOffsetX, (SCORE_TEXTOP - SCORE_OFFSET) * Constants.getRatio() + shadowOffsetY);
		movesValueNameLabelShadow.setColor(ccColor3B.ccBLACK);
		movesValueNameLabelShadow.setAnchorPoint(1, 0.5f);
		_scoreLayer.addChild(movesValueNameLabelShadow, 0);

		_scoreLayer.setOpacity(0);

		// The puzzle is read from the activity's shared pack list at the current index;
		// updateLevel fills the labels and creates the blocks from it.
		pack = BlueBlockFreeActivity.packs.get(BlueBlockFreeActivity.getCurrentPack());
		updateLevel();

		// The puzzle page is built once, hidden at z 5 over the board, and reused by
		// showLevelsPage.
		if (levelsLayerCache == null) {
			levelsLayerCache = new LevelsLayer();
			levelsLayerCache.setScale(Constants.getScale());
			levelsLayerCache.setAnchorPoint(0, 0);
			levelsLayerCache.setPosition(0, _gameboard.getPosition().y - _gameboard.getBoundingBox().size.height / 2);
			levelsLayerCache.setVisible(false);
			addChild(levelsLayerCache, 5);
		}

		// Start Tutorial
		if (BlueBlockFreeActivity.firstLaunch) {
			// On first launch, the tutorial switches to pack 0, puzzle 1 and shows the tutorial
			// bar before the cover first opens.
			startTutorial(true);
		}

		// The cover opens at 2.0s, and the menu and scores fade in at 2.3s, when the 0.3s opening
		// has finished.
		runAction(CCSequence.actions(CCDelayTime.action(SPLASH_DURATION), CCCallFunc.action(this, "openCover")));

		runAction(CCSequence.actions(CCDelayTime.action(SPLASH_DURATION + COVER_ANIMATION_DURATION), CCCallFunc.action(this, "showMenu")));
		runAction(CCSequence.actions(CCDelayTime.action(SPLASH_DURATION + COVER_ANIMATION_DURATION), CCCallFunc.action(this, "showScores")));

		// The check runs every 0.25s; finalize removes it.
		schedule("updateAd", updateAdFrequency);
		// Touch is enabled only after every node the handlers read exists.
		setIsTouchEnabled(true);
	}

	@Override
	protected void finalize() throws Throwable {
		// Stops the repeating updateAd callback before the layer is collected.
		unschedule("updateAd");
		super.finalize();
	}

	// Keeps the placeholder ad visible only while the real ad is hidden. It flips visibility only
	// when it differs, so most ticks change nothing.
	public void updateAd(float dt) {
		if (BlueBlockFreeActivity.isAdVisible) {
			if (dummyAd.getVisible()) {
				dummyAd.setVisible(false);
			}
		} else {
			if (!dummyAd.getVisible()) {
				dummyAd.setVisible(true);
			}
		}
	}

	// With first set, it resets to pack 0, puzzle 1, closes every page and swaps the main menu for
	// the tutorial bar. Otherwise it is called after each counted move and advances tutorialMove;
	// step 3 advances only once grid cell (5,0) holds 106, the 'j' block. In both cases it then
	// moves the arrow to the block for the new step, e.g. step 0 highlights tag 104 with a down
	// arrow.
	public void startTutorial(boolean first) {
		if (first) {
			hidePacksPage();
			hidePacksHeader();
			hideLevelsPage();
			hideLevelsHeader();
			hideSettingsPage();

			// Resets the script to step 0, which the default branch of the switch below maps to
			// the first target.
			tutorialMove = 0;

			// The menu is hidden while tutorialMode is still false so that the main bar fades out.
			// The flag is then set so showMenu fades in the tutorial bar instead.
			hideMenu();
			tutorialMode = true;
			showMenu();

			BlueBlockFreeActivity.setCurrentPack(0);
			pack = BlueBlockFreeActivity.packs.get(BlueBlockFreeActivity.getCurrentPack());
			pack.setLevel(1);
			updateLevel();
		} else {
			// Steps 0 to 2 advance on any counted move. Step 3 waits for a specific cell, and from
			// step 4 on, later moves return without touching the arrow.
			switch (tutorialMove) {
			case 0:
				tutorialMove++;
				break;

			case 1:
				tutorialMove++;
				break;

			case 2:
				tutorialMove++;
				break;

			case 3:
				// Step 3 targets block 106 with an up arrow; the script goes on only when that
				// block's letter reaches column 5 of row 0.
				if (pack.gridForRow(5, 0) == 106) {
					tutorialMove++;
				} else {
					return;
				}
				break;

			default:
				return;
			}
		}

		// The arrow is removed from the previously highlighted block before a new target is
		// chosen, so only one arrow exists at a time.
		CCSprite aBlock = (CCSprite) _blockHolder.getChildByTag(tutorialTag);
		if (aBlock != null) {
			CCSprite aSprite = (CCSprite) aBlock.getChildByTag(ARROW_TAG);
			if (aSprite != null) {
				aSprite.removeFromParentAndCleanup(true);
			}
		}

		String arrowName;
		int firstX1, firstX2, firstY1, firstY2;

		// Each step sets the target tag, the arrow image, and start and end cell offsets for the
		// arrow's motion inside the block. Steps 1 and 2 slide left from cell 1 to 0, step 3 rises
		// from row 0 to 1, step 4 slides right, and step 0 drops from row 2 to 0.
		switch (tutorialMove) {
		case 1:
			tutorialTag = 97;
			arrowName = "TutorialArrowLeft@2x.png";
			firstX1 = 1;
			firstX2 = 0;
			firstY1 = 0;
			firstY2 = 0;
			break;

		case 2:
			tutorialTag = 98;
			arrowName = "TutorialArrowLeft@2x.png";
			firstX1 = 1;
			firstX2 = 0;
			firstY1 = 0;
			firstY2 = 0;
			break;

		case 3:
			tutorialTag = 106;
			arrowName = "TutorialArrowUp@2x.png";
			firstX1 = 0;
			firstX2 = 0;
			firstY1 = 0;
			firstY2 = 1;
			break;

		case 4:
			tutorialTag = 120;
			arrowName = "TutorialArrowRight@2x.png";
			firstX1 = 0;
			firstX2 = 1;
			firstY1 = 0;
			firstY2 = 0;
			break;

		default:
			tutorialTag = 104;
			arrowName = "TutorialArrowDown@2x.png";
			firstX1 = 0;
			firstX2 = 0;
			firstY1 = 2;
			firstY2 = 0;
			break;
		}

		// Tints the holder grey and then sets the target block back to white so that it stands
		// out.
		_blockHolder.setColor(ccColor3B.ccc3(128, 128, 128));
		CCSprite aBlock1 = (CCSprite) _blockHolder.getChildByTag(tutorialTag);
		if (aBlock1 != null) {
			aBlock1.setColor(ccColor3B.ccWHITE);

			// Cell size divided by scale gives one cell in the block's own unscaled space, because
			// the arrow is a child of a block scaled by getScale.
			float width = Constants.getPieceSize() / Constants.getScale();
			float height = Constants.getPieceSize() / Constants.getScale();

			CCSprite tutorialArrow = CCSprite.sprite(arrowName);
			// Arrow images are scaled by half of ratio.
			tutorialArrow.setScale(Constants.getRatio() / 2);
			tutorialArrow.setTag(ARROW_TAG);
			aBlock1.addChild(tutorialArrow);

			// The arrow jumps to the start cell's centre, glides to the end cell's centre in one
			// second, then rests for one second. Repeated forever, this gives a two-second loop
			// until the arrow is removed.
			CCPlace action1 = CCPlace.action(CGPoint.ccp(firstX1 * width + (width / 2), firstY1 * height + (height / 2)));
			CCMoveTo action2 = CCMoveTo.action(ARROW_ANIMATION_DURATION_SECONDS, CGPoint.ccp(firstX2 * width + (width / 2), firstY2 * height + (height / 2)));
			CCDelayTime action3 = CCDelayTime.action(ARROW_ANIMATION_DURATION_SECONDS);

			// Now we create the sequence
			CCSequence sequence = CCSequence.actions(action1, action2, action3);
			// Repeat the sequence forever
			CCRepeatForever forever = CCRepeatForever.action(sequence);

			tutorialArrow.runAction(forever);
		}

	}

	// Ends tutorial mode: it removes the arrow, clears the tint, resets the script counters and
	// swaps the tutorial bar back for the main menu with the reset button disabled.
	private void stopTutorial() {
		CCSprite aBlock = (CCSprite) _blockHolder.getChildByTag(tutorialTag);
		if (aBlock != null) {
			CCSprite aSprite = (CCSprite) aBlock.getChildByTag(ARROW_TAG);
			if (aSprite != null) {
				aSprite.removeFromParentAndCleanup(true);
			}

		}

		_blockHolder.setColor(ccColor3B.ccWHITE);

		tutorialMove = 0;
		tutorialTag = 0;

		// hideMenu must run while tutorialMode is still true so that the tutorial bar fades out.
		// showMenu after the flag change fades in the main menu.
		hideMenu();
		tutorialMode = false;
		setResetButtonEnabled(false);
		showMenu();
	}

	// Handles a choice from the pack page. Numbers 1 through 9 become list indices 0 through 8 and
	// load that pack's puzzle; any other number keeps the current pack. In both cases the cover
	// closes, the page and header are removed under it, and the cover reopens with the scores. For
	// example, choice 3 loads index 2.
	void selectPack(int selectedPack) {
		packsButtonEnabled = false;
		levelsButtonEnabled = false;
		settingsButtonEnabled = false;

		// Menu children are dimmed only while the menu is showing, so a faded-out menu's children
		// keep their opacity.
		if (_menuLayer.getOpacity() > 0) {
			packsButtonLabel.setOpacity(64);
			levelsButtonLabel.setOpacity(64);
			settingsButton.setOpacity(64);
		}

		SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.pop);

		boolean packValid = false;

		if ((selectedPack >= 1) && (selectedPack <= 6)) {
			selectedPack--;
			packValid = true;
		}
		if ((selectedPack >= 7) && (selectedPack <= 9)) {
			selectedPack--;
			packValid = true;
		}

		// The pack's puzzle is loaded while the cover is closing, so the new blocks are in place
		// before the board is shown again.
		if (packValid) {
			BlueBlockFreeActivity.setCurrentPack(selectedPack);
			pack = BlueBlockFreeActivity.packs.get(BlueBlockFreeActivity.getCurrentPack());
			updateLevel();
		}

		// Timeline from now: the header goes at 0.2s, the page at 0.3s when the cover is shut, and
		// the cover and scores come back at 0.55s.
		closeCover();

		runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION), CCCallFunc.action(this, "hidePacksPage")));
		runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION - COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "hidePacksHeader")));

		runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION + COVER_ANIMATION_PAUSE), CCCallFunc.action(this, "openCover")));
		runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION + COVER_ANIMATION_PAUSE), CCCallFunc.action(this, "showScores")));
	}

	// Handles a choice from the puzzle page with the same close, swap and reopen timeline as
	// selectPack.
	void selectLevel(int selectedLevel) {
		packsButtonEnabled = false;
		levelsButtonEnabled = false;
		settingsButtonEnabled = false;

		if (_menuLayer.getOpacity() > 0) {
			packsButtonLabel.setOpacity(64);
			levelsButtonLabel.setOpacity(64);
			settingsButton.setOpacity(64);
		}

		SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.pop);

		// Choosing the puzzle already in play keeps the current block positions and move count
		// instead of reloading.
		if (pack.getCurrentLevel() != selectedLevel) {
			pack.setLevel(selectedLevel);
			updateLevel();
		}

		closeCover();

		runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION), CCCallFunc.action(this, "hideLevelsPage")));
		runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION - COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "hideLevelsHeader")));

		runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION + COVER_ANIMATION_PAUSE), CCCallFunc.action(this, "openCover")));
		runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION + COVER_ANIMATION_PAUSE), CCCallFunc.action(this, "showScores")));
	}

	// Slides the top cover above the screen and the bottom cover below it, both in 0.3s; when the
	// top half arrives, animationopenCoverTopDidStop re-enables the menu. The sound is skipped
	// after the last puzzle of a pack so that it does not play over that sound.
	public void openCover() {
		coverOpen = true;

		CGSize winSize = CCDirector.sharedDirector().displaySize();

		// The target y is the screen height plus COVER_OUT_OFFSET times ratio and scale, and x
		// follows the board centre.
		CCMoveTo m1 = CCMoveTo.action(COVER_ANIMATION_DURATION, CGPoint.ccp(_gameboard.getPosition().x, winSize.height + Constants.getRatio() * COVER_OUT_OFFSET * Constants.getScale()));
		CCCallFunc fun1 = CCCallFunc.action(this, "animationopenCoverTopDidStop");
		CCSequence rep = CCSequence.actions(m1, fun1);
		coverTopLayer.runAction(rep);

		m1 = CCMoveTo.action(COVER_ANIMATION_DURATION, CGPoint.ccp(_gameboard.getPosition().x, 0.0f - Constants.getRatio() * COVER_OUT_OFFSET * Constants.getScale()));
		fun1 = CCCallFunc.action(this, "animationopenCoverBottomDidStop");
		rep = CCSequence.actions(m1, fun1);
		coverBottomLayer.runAction(rep);

		// isGrandmaster is true only between winning a pack's last puzzle and the next cover
		// opening.
		if (!isGrandmaster) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.cover);
		}
	}

	// Runs when the top cover is fully open. It re-enables the menu buttons, refreshes the reset
	// button when no page is open, and finishes the end-of-pack case by going back to puzzle 1 and
	// restoring touch input, which was turned off at the win.
	public void animationopenCoverTopDidStop() {
		packsButtonEnabled = true;
		levelsButtonEnabled = true;
		settingsButtonEnabled = true;

		if (_menuLayer.getOpacity() > 0) {
			packsButtonLabel.setOpacity(255);
			levelsButtonLabel.setOpacity(255);
			settingsButton.setOpacity(255);
		}

		// Single Layer is Showing, Reset Button is OK to show
		if (packsLayer == null && levelsLayer == null && settingsLayer == null) {
			updateResetButton();
		}

		// After the last puzzle, the pack restarts at puzzle 1, and touch, disabled when the win
		// began, is turned back on here instead of in animationFadeInPiecesDidStop.
		if (isGrandmaster) {
			pack.setLevel(1);
			updateLevel();
			setIsTouchEnabled(true);
			isGrandmaster = false;
		}
	}

	// Named callback for the bottom cover; the top cover's callback does all the work.
	public void animationopenCoverBottomDidStop() {
	}
	
	// Slides both cover halves back to the board centre in 0.3s and disables the menu and reset
	// buttons until the cover opens again. coverAnimating stays true until the top half arrives.
	private void closeCover() {
		coverAnimating = true;
		
		packsButtonEnabled = false;
		levelsButtonEnabled = false;
		settingsButtonEnabled = false;
		
		if(_menuLayer.getOpacity() > 0) {
			packsButtonLabel.setOpacity(64);
			levelsButtonLabel.setOpacity(64);
			settingsButton.setOpacity(64);
		}

		// Reset stays disabled while the board is covered; animationopenCoverTopDidStop or
		// hideSettingsPage restore it when no page is open.
		setResetButtonEnabled(false);

		CCMoveTo m1 = CCMoveTo.action(COVER_ANIMATION_DURATION, CGPoint.ccp( _gameboard.getPosition().x, _gameboard.getPosition().y ));
		CCCallFunc fun1 = CCCallFunc.action( this, "animationcloseCoverTopDidStop" );
		CCSequence rep = CCSequence.actions( m1, fun1 );
		coverTopLayer.runAction(rep);
		
		m1 = CCMoveTo.action(COVER_ANIMATION_DURATION, CGPoint.ccp( _gameboard.getPosition().x, _gameboard.getPosition().y ));
		fun1 = CCCallFunc.action( this, "animationcloseCoverBottomDidStop" );
		rep = CCSequence.actions( m1, fun1 );
		coverBottomLayer.runAction(rep);

		// coverOpen is set as soon as the close starts, not when it ends.
		coverOpen = false;
		
		if (!isGrandmaster) {
			SoundEngine.sharedEngine().playEffect( CCDirector.sharedDirector().getActivity(), R.raw.cover);
		}
	}
	
	// Ends the closing phase that hidePacks and hideLevels check.
	public void animationcloseCoverTopDidStop() {
		coverAnimating = false;
	}
	
	public void animationcloseCoverBottomDidStop() {
	}

	// Touch-down half of the packs button toggle. It always closes the cover and hides the scores.
	// If the pack page is closed, the page is built under the shut cover at 0.3s and the puzzle
	// header is dropped at 0.2s. If it is open, page and header are removed instead, and
	// shouldShowScores tells the release half to bring the scores back.
	public void showPacks() {
		closeCover();
		hideScores();

		if (packsLayer == null) {
			runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION), CCCallFunc.action(this, "showPacksPage")));
			runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION - COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "hideLevelsHeader")));
		} else {
			runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION), CCCallFunc.action(this, "hidePacksPage")));
			runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION - COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "hidePacksHeader")));

			shouldShowScores = true;
		}
	}

	// Release half of the packs toggle. Released after the cover has shut, it opens at once and
	// shows the page header or the scores. Released sooner, it waits the 0.55s close-and-pause
	// time, showing the scores with the cover or the header 0.1s after it. For example, a quick
	// tap that opens the page adds the header at 0.65s.
	public void hidePacks() {

		if (!coverAnimating) {
			openCover();
			
			if (packsLayer == null) {
				showScores();
			} else {
				runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "showPacksHeader")));
			}
		} else {
			runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION + COVER_ANIMATION_PAUSE), CCCallFunc.action(this, "openCover")));
			if (shouldShowScores) {
				runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION + COVER_ANIMATION_PAUSE), CCCallFunc.action(this, "showScores")));
			} else {
				runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION + COVER_ANIMATION_PAUSE + COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "showPacksHeader")));
			}
		}
		// Cleared on every path so that the next toggle starts without a stale request.
		shouldShowScores = false;
	}

	// Touch-down half of the puzzles button toggle; it mirrors showPacks, building or removing the
	// puzzle page and dropping the pack header when opening.
	public void showLevels() {
		closeCover();
		hideScores();

		if (levelsLayer == null) {
			runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION), CCCallFunc.action(this, "showLevelsPage")));
			runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION - COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "hidePacksHeader")));
		} else {
			runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION), CCCallFunc.action(this, "hideLevelsPage")));
			runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION - COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "hideLevelsHeader")));

			shouldShowScores = true;
		}
	}

	// Release half of the puzzles toggle, with the same timing rules as hidePacks but using the
	// puzzle header.
	public void hideLevels() {
		if (!coverAnimating) {
			openCover();

			if (levelsLayer == null) {
				showScores();
			} else {
				runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "showLevelsHeader")));
			}
		} else {
			runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION + COVER_ANIMATION_PAUSE), CCCallFunc.action(this, "openCover")));
			if (shouldShowScores) {
				runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION + COVER_ANIMATION_PAUSE), CCCallFunc.action(this, "showScores")));
			} else {
				runAction(CCSequence.actions(CCDelayTime.action(COVER_ANIMATION_DURATION + COVER_ANIMATION_PAUSE + COVER_ANIMATION_HEADER_DELAY), CCCallFunc.action(this, "showLevelsHeader")));
			}
		}
		shouldShowScores = false;
	}

	// Toggles the settings page without moving the cover.
	public void showSettings() {
		if (settingsLayer == null) {
			showSettingsPage();
		} else {
			hideSettingsPage();
		}
	}

	// Opens settings on top of the board at z 50 with its header at z 51. Every menu button is
	// disabled and the scores are hidden first, and then only the settings button is enabled again
	// so it can close the page.
	public void showSettingsPage() {
		if (settingsLayer == null) {
			// Disable all buttons
			packsButtonEnabled = false;
			levelsButtonEnabled = false;
			settingsButtonEnabled = false;
			if (_menuLayer.getOpacity() > 0) {
				packsButtonLabel.setOpacity(64);
				levelsButtonLabel.setOpacity(64);
				settingsButton.setOpacity(64);

			}
				
			setResetButtonEnabled(false);
			
			hideScores();

			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.pop);
			
			settingsLayer = new SettingsLayer();
			settingsLayer.setScale(Constants.getScale());
			settingsLayer.setAnchorPoint(0, 0);
			settingsLayer.setPosition(0, _gameboard.getPosition().y - _gameboard.getBoundingBox().size.height / 2);
			addChild(settingsLayer, 50);

			settingsHeader = CCSprite.sprite(Constants.getChooseSettingsImageName());
			settingsHeader.setScale(Constants.getScale());
			float offsetY = 4 * Constants.getRatio();
			// Each page header sits 4 units times ratio above the board's top edge, centred on the
			// board.
			settingsHeader.setPosition(_gameboard.getPosition().x, _gameboard.getPosition().y + _gameboard.getBoundingBox().size.height / 2 + offsetY);
			addChild(settingsHeader, 51);

			// Re-Enable the settings button
			settingsButtonEnabled = true;
			// Restores full opacity because the settings button may have been dimmed just above.
			settingsButton.setOpacity(255);
			
		}
	}

	// Removes the settings page and header, brings back the scores if no other page is open, and
	// re-enables every menu button.
	public void hideSettingsPage() {
		if (settingsLayer != null) {
			settingsButtonEnabled = false;
			if (_menuLayer.getOpacity() > 0)
				settingsButton.setOpacity(64);

			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.pop);
			
			settingsHeader.removeFromParentAndCleanup(true);
			settingsHeader = null;

			settingsLayer.removeFromParentAndCleanup(true);
			settingsLayer = null;

			// Packs or puzzles may still be open under settings; the scores return only when the
			// board itself is showing.
			if (packsLayer == null && levelsLayer == null) {
				showScores();
			}

			// Re-Enable all buttons
			packsButtonEnabled = true;
			levelsButtonEnabled = true;
			settingsButtonEnabled = true;
			if (_menuLayer.getOpacity() > 0) {
				packsButtonLabel.setOpacity(255);
				levelsButtonLabel.setOpacity(255);
				settingsButton.setOpacity(255);
			}
				
			// Single Layer is Showing, Reset Button is OK to show
			if (packsLayer == null && levelsLayer == null && settingsLayer == null) {
				updateResetButton();
			}
		}
	}

	// Puts the current puzzle back to its start. The pack is reset by setting its current level
	// again, then the existing block sprites slide to the positions in the pack's grid, and the
	// labels and reset button are refreshed.
	public void resetPuzzle() {
		SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.resetstone);
		selSprite = null;
		// The selection is dropped before the grid is reset so that no drag continues against the
		// restored layout.
		pack.setLevel(pack.getCurrentLevel());
		resetPieces();
		updateAllLabels();
	}

	// In tutorial mode the tutorial bar fades in on every call. Otherwise the main menu fades in
	// only when it is fully transparent, and the reset button is refreshed once the fade ends.
	public void showMenu() {
		if (tutorialMode) {
			_tutorialMenuLayer.runAction(CCFadeIn.action(COVER_ANIMATION_DURATION));
		} else {
			if (_menuLayer.getOpacity() == 0) {
				_menuLayer.runAction(CCSequence.actions(CCFadeIn.action(COVER_ANIMATION_DURATION), CCCallFunc.action(this, "animationShowMenuDidStop")));
			}
		}
	}

	public void animationShowMenuDidStop() {
		updateResetButton();
	}

	// Fades out whichever bar tutorialMode selects; the main menu fades only when it is not
	// already transparent.
	public void hideMenu() {
		if (tutorialMode) {
			_tutorialMenuLayer.runAction(CCFadeOut.action(COVER_ANIMATION_DURATION));
		} else {
			if (_menuLayer.getOpacity() > 0) {
				_menuLayer.runAction(CCFadeOut.action(COVER_ANIMATION_DURATION));
			}
		}
	}

	// Fades the score bar in over 0.3s, with no check of its current opacity.
	public void showScores() {
		_scoreLayer.runAction(CCFadeIn.action(COVER_ANIMATION_DURATION));
	}

	// Fades out only a fully opaque score bar, so a bar still fading in is left alone.
	public void hideScores() {
		if (_scoreLayer.getOpacity() == 255) {
			_scoreLayer.runAction(CCFadeOut.action(COVER_ANIMATION_DURATION));
		}
	}

	// Builds a new pack page at z 5 over the board, after closing the puzzle page, its header and
	// settings so that only one page is open at a time.
	public void showPacksPage() {

		hideLevelsPage();
		hideLevelsHeader();
		hideSettingsPage();
		if (packsLayer == null) {
			Log.d(TAG, "showPacksPage");
			packsLayer = new PacksLayer();
			packsLayer.setScale(Constants.getScale());
			packsLayer.setAnchorPoint(0, 0);
			packsLayer.setPosition(0, _gameboard.getPosition().y - _gameboard.getBoundingBox().size.height / 2);
			addChild(packsLayer, 5);
		}
	}

	// Destroys the pack page. The null check makes repeated or timed calls harmless.
	public void hidePacksPage() {

		if (packsLayer != null) {
			Log.d(TAG, "hidePacksPage");
			packsLayer.removeFromParentAndCleanup(true);
			packsLayer = null;
		}
	}

	// Adds the "choose a pack" header at z 6 above the board if it is not already present.
	public void showPacksHeader() {
		if (packsHeader == null) {
			Log.d(TAG, "showPacksHeader");
			packsHeader = CCSprite.sprite(Constants.getChooseAPackImageName());
			packsHeader.setScale(Constants.getScale());
			float offsetY = 4 * Constants.getRatio();
			packsHeader.setPosition(_gameboard.getPosition().x, _gameboard.getPosition().y + _gameboard.getBoundingBox().size.height / 2 + offsetY);
			addChild(packsHeader, 6);
		}
	}

	public void hidePacksHeader() {
		if (packsHeader != null) {
			Log.d(TAG, "hidePacksHeader");
			packsHeader.removeFromParentAndCleanup(true);
			packsHeader = null;
		}
	}

	// Opens the puzzle page by giving the cached layer the current pack and showing it, after
	// closing the pack page, its header and settings.
	public void showLevelsPage() {
		hidePacksPage();
		hidePacksHeader();
		hideSettingsPage();
		
		levelsLayerCache.setPack(pack);
		levelsLayerCache.setVisible(true);
		levelsLayer = levelsLayerCache;
	}

	// Hides the cached puzzle page and detaches its pack, leaving the layer in place for reuse.
	public void hideLevelsPage() {
		if (levelsLayer != null) {
			levelsLayer = null;
			levelsLayerCache.setVisible(false);
			levelsLayerCache.setPack(null);
		}
	}

	// Adds the "choose a puzzle" header above the board once; later calls do nothing while it
	// exists.
	public void showLevelsHeader() {
		if (levelsHeader == null) {
			levelsHeader = CCSprite.sprite(Constants.getChooseAPuzzleImageName());
			levelsHeader.setScale(Constants.getScale());
			float offsetY = 4 * Constants.getRatio();
			levelsHeader.setPosition(_gameboard.getPosition().x, _gameboard.getPosition().y + _gameboard.getBoundingBox().size.height / 2 + offsetY);
			addChild(levelsHeader, 6);
		}
	}

	public void hideLevelsHeader() {
		if (levelsHeader != null) {
			levelsHeader.removeFromParentAndCleanup(true);
			levelsHeader = null;
		}
	}

	// Refreshes the labels, then rebuilds every block sprite from the pack's grid.
	private void updateLevel() {
		updateAllLabels();
		placePieces();
	}

	// Writes the pack name, puzzle number, par, moves and best score into each label and its
	// shadow, then syncs the reset button with the move count.
	private void updateAllLabels() {
		// Update Labels
		difficultyLabel.setString(pack.name.toUpperCase());
		difficultyLabelShadow.setString(pack.name.toUpperCase());
		difficultyNameLabel.setString("PACK:");
		difficultyNameLabelShadow.setString("PACK:");

		levelNameLabel.setString("PUZZLE:");
		levelNameLabelShadow.setString("PUZZLE:");

		parValueNameLabel.setString("PAR:");
		parValueNameLabelShadow.setString("PAR:");

		movesValueNameLabel.setString("MOVES:");
		movesValueNameLabelShadow.setString("MOVES:");

		bestValueNameLabel.setString("BEST:");
		bestValueNameLabelShadow.setString("BEST:");

		levelLabel.setString(Integer.toString(pack.getCurrentLevel()));
		levelLabelShadow.setString(Integer.toString(pack.getCurrentLevel()));
		parValueLabel.setString(Integer.toString(pack.par));
		parValueLabelShadow.setString(Integer.toString(pack.par));

		updateMoveLabel();

		BestScores bestScores = BlueBlockFreeActivity.getBestScores();

		// A stored best of 0 is treated as no result. Scores of 1000 or more show as "!". For
		// example, 12 shows "12", 0 shows "-", and 1000 shows "!".
		int bestScore = bestScores.getBestScore(pack.difficulty, pack.getCurrentLevel());
		if (bestScore >= 1000) {
			bestValueLabel.setString("!");
			bestValueLabelShadow.setString("!");
		} else {
			if (bestScore > 0) {
				bestValueLabel.setString("" + bestScore);
				bestValueLabelShadow.setString("" + bestScore);
			} else {
				bestValueLabel.setString("-");
				bestValueLabelShadow.setString("-");
			}
		}

		updateResetButton();
	}

	// Move counts of 1000 or more show as "!", like the best score.
	private void updateMoveLabel() {
		if (pack.getMoveCount() >= 1000) {
			movesValueLabel.setString("!");
			movesValueLabelShadow.setString("!");
		} else {
			movesValueLabel.setString(Integer.toString(pack.getMoveCount()));
			movesValueLabelShadow.setString(Integer.toString(pack.getMoveCount()));
		}
	}

	// Reset is offered only after at least one move, so a fresh puzzle shows it disabled.
	private void updateResetButton() {
		if (pack.getMoveCount() == 0) {
			setResetButtonEnabled(false);
		} else {
			setResetButtonEnabled(true);
		}
	}

	// Swaps the reset button's texture only when the state actually changes. The texture comes
	// from the shared cache, so repeated swaps reuse loaded images.
	private void setResetButtonEnabled(boolean b) {
		if (b) {
			if (!resetButtonEnabled) {
				CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(Constants.getButtonResetImageName());
				resetButton.setTexture(texture);
				resetButtonEnabled = true;
			}
		} else {
			if (resetButtonEnabled) {
				CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(Constants.getButtonResetDisabledImageName());
				resetButton.setTexture(texture);
				resetButtonEnabled = false;
			}
		}
	}

	// Counts one move and updates the label and reset button. In tutorial mode it also advances
	// the tutorial, so each counted move moves the arrow.
	private void addMove() {
		pack.setMoveCount(pack.getMoveCount() + 1);
		updateMoveLabel();
		updateResetButton();

		if (tutorialMode == true) {
			startTutorial(false);
		}
	}

	// Draw All Pieces
	// Removes all pieces and loads them based on the pack grid and images
	private void placePieces() {

		// The suffix is appended to every block image name, after the family and index.
		String imageNameSuffix = Constants.getImageNameSuffix();

		// Clearing the holder also removes any tutorial arrow, because arrows are children of
		// block sprites.
		_blockHolder.removeAllChildren(true);

		// Each shape family cycles through images 1 to 5 on its own. For example, the sixth
		// two-cell horizontal block reuses Block2_1.
		int block2Index = 1;
		int block3Index = 1;
		int block2VIndex = 1;
		int block3VIndex = 1;

		// Letters 'a' to 'z' (codes 97 to 122) name the blocks; each letter present on the grid
		// becomes one sprite tagged with its code.
		for (int i = 0; i < 26; i++) {
			char pieceNumber = (char) (i + 97);

			int firstX = -1;
			int firstY = -1;
			int lastX = -1;
			int lastY = -1;

			// x is the outer loop, so the first hit is the piece's leftmost, then topmost, cell
			// and the last hit is its rightmost, then bottommost. Width and height below are
			// therefore cell counts, 1 on the short side.
			for (int x = 0; x < 6; x++)
				for (int y = 0; y < 6; y++) {
					if (pack.gridForRow(x, y) == pieceNumber) {
						if (firstX == -1) {
							firstX = x;
							firstY = y;
						}
						lastX = x;
						lastY = y;
					}
				}

			if (firstX != -1) {

				float width = lastX - firstX + 1;
				float height = lastY - firstY + 1;

				String imageName = null;

				// Length along the long side chooses the image family: 2 or 3 cells wide for
				// horizontal, 2 or 3 tall for vertical. A single-cell letter matches none of them
				// and leaves imageName null.
				if (width == 2) {
					imageName = "Block2_" + block2Index++ + imageNameSuffix;
					if (block2Index > 5) {
						block2Index = 1;
					}
				}

				if (width == 3) {
					imageName = "Block3_" + block3Index++ + imageNameSuffix;
					if (block3Index > 5) {
						block3Index = 1;
					}
				}

				if (height == 2) {
					imageName = "Block2V_" + block2VIndex++ + imageNameSuffix;
					if (block2VIndex > 5) {
						block2VIndex = 1;
					}
				}

				if (height == 3) {
					imageName = "Block3V_" + block3VIndex++ + imageNameSuffix;
					if (block3VIndex > 5) {
						block3VIndex = 1;
					}
				}

				// Letters 'x' and 'y' always use the blue images, overriding the family chosen
				// above.
				if (pieceNumber == 'x') {
					imageName = "BlueBlock_1" + imageNameSuffix;
				}

				if (pieceNumber == 'y') {
					imageName = "BlueBlock_2" + imageNameSuffix;
				}

				// A letter whose shape matched no image gets no sprite; only a log line is
				// written.
				if (imageName != null) {
					imageName = "iPhone" + imageName;

					width *= Constants.getPieceSize();
					height *= Constants.getPieceSize();

					CCSprite block = CCSprite.sprite(imageName);
					// The centre is gridX plus firstX cells plus half the width, and y is measured
					// down from the top of the six rows, so row 0 is the top. For example, a
					// one-cell-high block in row 0 gets y equal to gridY plus 5.5 cells.
					block.setPosition(Constants.getGridPositionX() + firstX * Constants.getPieceSize() + (width / 2), Constants.getGridPositionY() + Constants.getPieceSize() * 6 - height - firstY * Constants.getPieceSize() + (height / 2));
					block.setScale(Constants.getScale());
					block.setTag(pieceNumber);
					// The sprite takes the holder's current opacity, so blocks built while the
					// holder is faded out start faded like it.
					block.setOpacity(_blockHolder.getOpacity());
					_blockHolder.addChild(block);
				} else {
					Log.d(TAG, "****** ERROR : pack corrupted");
				}
			}
		}

		// Uber Block (121)
		if ((BlueBlockFreeActivity.getCurrentPack() == 6) || (BlueBlockFreeActivity.getCurrentPack() == 7) || (BlueBlockFreeActivity.getCurrentPack() == 8)) {
			// For pack indices 6 to 8, when the grid has no 'y' block, a two-cell blue block
			// tagged 121 is still created in row 2.
			CCSprite aSprite = (CCSprite) _blockHolder.getChildByTag(121);
			if (aSprite == null) {
				String imageName = "BlueBlock_2" + imageNameSuffix;
				imageName = "iPhone" + imageName;

				float width = Constants.getPieceSize() * 2;
				float height = Constants.getPieceSize() * 1;

				CCSprite block = CCSprite.sprite(imageName);
				// Its y matches a row-2 block, the row that ccTouchesMoved clears when this block
				// passes the right edge. Its x is offset from the grid's left edge by a fixed
				// 1024.
				block.setPosition(Constants.getGridPositionX() + 1024 + (width / 2), Constants.getGridPositionY() + Constants.getPieceSize() * 6 - height - Constants.getPieceSize() * 2 + (height / 2));
				block.setScale(Constants.getScale());
				block.setTag(121);
				block.setOpacity(_blockHolder.getOpacity());
				_blockHolder.addChild(block);
			}
		}

	}

	// Reset All Pieces to Proper Position
	// Moves all pieces to proper positions, without reloading
	private void resetPieces() {
		// Only sprites that already exist are moved; each one glides in 0.4s to the centre that
		// placePieces would compute from the current grid.
		for (int i = 0; i < 26; i++) {
			char pieceNumber = (char) (i + 97);
			CCSprite aSprite = (CCSprite) _blockHolder.getChildByTag(pieceNumber);

			if (aSprite != null) {

				int firstX = -1;
				int firstY = -1;
				int lastX = -1;
				int lastY = -1;

				float width = 0.0f;
				float height = 0.0f;

				// The same first/last cell scan as placePieces, turned into pixel size before the
				// target centre is computed.
				for (int x = 0; x < 6; x++)
					for (int y = 0; y < 6; y++) {
						if (pack.gridForRow(x, y) == pieceNumber) {
							if (firstX == -1) {
								firstX = x;
								firstY = y;
							}
							lastX = x;
							lastY = y;
						}
					}

				width = lastX - firstX + 1;
				height = lastY - firstY + 1;

				width *= Constants.getPieceSize();
				height *= Constants.getPieceSize();

				CCMoveTo m1 = CCMoveTo.action(RESET_ANIMATION_DURATION_SECONDS, CGPoint.ccp(Constants.getGridPositionX() + firstX * Constants.getPieceSize() + (width / 2), Constants.getGridPositionY() + Constants.getPieceSize() * 6 - height - firstY * Constants.getPieceSize() + (height / 2)));
				aSprite.runAction(m1);
			}
		}
	}

	// On touch-down, a press inside an enabled menu button arms that button. Otherwise, if no page
	// covers the board, the touched block is picked and its free span along its axis is computed.
	// A block with no room to move is dropped again right away.
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Multi-touch events are passed to the superclass without handling.
		if (event.getPointerCount() > 1) {
			return super.ccTouchesBegan(event);
		}

		// Convert the touch to open GL space
		CGPoint touchLocation = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		// Adjust touch in case we are scaled
		CGPoint scaledLocation = CGPoint.ccp(touchLocation.x / Constants.getScale(), touchLocation.y / Constants.getScale());

		// Menu button touches
		if (selButton == null) {
			// The menu is hit-tested only while it is visible. Button rectangles live in
			// menu-layer space, so they are tested against the touch divided by scale.
			if (_menuLayer.getOpacity() > 0) {

				// Packs and puzzles act on touch-down by starting the cover close; the release
				// completes the toggle in ccTouchesEnded.
				if (packsButtonEnabled && CGRect.containsPoint(packsButton.getBoundingBox(), scaledLocation)) {
					selButton = packsButton;
					showPacks();
					return true;
				}

				if (levelsButtonEnabled && CGRect.containsPoint(levelsButton.getBoundingBox(), scaledLocation)) {
					selButton = levelsButton;
					showLevels();
					return true;
				}

				// Settings, reset and close only arm on touch-down, with a hit area widened by
				// kButton on each side; they fire on release if the finger is still inside.
				if (settingsButtonEnabled) {
					CGRect expandedRect = CGRect.make(settingsButton.getBoundingBox().origin.x - kButton, settingsButton.getBoundingBox().origin.y - kButton, settingsButton.getBoundingBox().size.width + kButton * 2,
							settingsButton.getBoundingBox().size.height + kButton * 2);
					if (CGRect.containsPoint(expandedRect, scaledLocation)) {
						selButton = settingsButton;
						return true;
					}
				}

				// The reset button is dimmed to 64 as pressed feedback; release or cancel restores
				// 255.
				if (resetButtonEnabled) {
					CGRect expandedRect = CGRect.make(resetButton.getBoundingBox().origin.x - kButton, resetButton.getBoundingBox().origin.y - kButton, resetButton.getBoundingBox().size.width + kButton * 2,
							resetButton.getBoundingBox().size.height + kButton * 2);
					if (CGRect.containsPoint(expandedRect, scaledLocation)) {
						selButton = resetButton;
						resetButton.setOpacity(64);
						return true;
					}
				}
			}

			// The close button is checked whenever the tutorial bar is showing, even if the main
			// menu is also showing.
			if (_tutorialMenuLayer.getOpacity() > 0) {
				CGRect expandedRect = CGRect.make(closeButton.getBoundingBox().origin.x - kButton, closeButton.getBoundingBox().origin.y - kButton, closeButton.getBoundingBox().size.width + kButton * 2,
						closeButton.getBoundingBox().size.height + kButton * 2);
				if (CGRect.containsPoint(expandedRect, scaledLocation)) {
					selButton = closeButton;
					return true;
				}
			}
		}

		// A page is showing over the board, ignore board touches
		if (packsLayer != null || levelsLayer != null || settingsLayer != null) {
			// An open page covers the board, so block touches are refused.
			return false;
		}

		// Blocks are hit-tested with the unscaled touch point because the holder itself is not
		// scaled.
		if (selSprite == null) {
			if (selectSpriteForTouch(touchLocation)) {
				// The drag offset stores the grab point relative to the block centre.
				_dragOffset = CGPoint.ccp(selSprite.getPosition().x - touchLocation.x, selSprite.getPosition().y - touchLocation.y);

				Boolean horizontalBlock = false;
				float pieceWidth = selSprite.getBoundingBox().size.width;
				float pieceHeight = selSprite.getBoundingBox().size.height;

				// Both bounds start at 0; the scans treat 0 as "piece not yet found".
				maxCase = 0;
				minCase = 0;

				horizontalBlock = pieceWidth > pieceHeight;

				if (horizontalBlock) {
					// Row index from the block's bottom edge, with row 0 at the top. For example,
					// a centre at gridY plus 5.5 cells with a one-cell height gives a bottom at 5
					// cells, and 5 minus 5 gives row 0.
					int y = (int) (5 - (selSprite.getPosition().y - (pieceHeight / 2) - Constants.getGridPositionY()) / Constants.getPieceSize());
					// The forward scan finds the piece, then extends maxCase over empty '.' cells
					// until another block. The backward scan does the same for minCase. For row
					// "..aa.b" this gives minCase 0 and maxCase 4.
					for (int x = 0; x < 6; x++) {
						if (pack.gridForRow(x, y) == selSprite.getTag()) {
							maxCase = x;
						} else {
							if (maxCase != 0) {
								if (pack.gridForRow(x, y) == '.') {
									maxCase = x;
								} else {
									break;
								}
							}
						}

					}
					for (int x = 6; x > 0; x--) {
						if (pack.gridForRow(x - 1, y) == selSprite.getTag()) {
							minCase = x - 1;
						} else {
							if (minCase != 0) {
								if (pack.gridForRow(x - 1, y) == '.') {
									minCase = x - 1;
								} else {
									break;
								}
							}
						}
					}
				} else {
					// Column index from the block's left edge; the row scans below use the grid's
					// top-down row numbers.
					int x = (int) ((selSprite.getPosition().x - (pieceWidth / 2) - Constants.getGridPositionX()) / Constants.getPieceSize());
					for (int y = 0; y < 6; y++) {
						if (pack.gridForRow(x, y) == selSprite.getTag()) {
							maxCase = y;
						} else {
							if (maxCase != 0) {
								if (pack.gridForRow(x, y) == '.') {
									maxCase = y;
								} else {
									break;
								}
							}
						}

					}
					for (int y = 6; y > 0; y--) {
						if (pack.gridForRow(x, y - 1) == selSprite.getTag()) {
							minCase = y - 1;
						} else {
							if (minCase != 0) {
								if (pack.gridForRow(x, y - 1) == '.') {
									minCase = y - 1;
								} else {
									break;
								}
							}
						}
					}
					// Flip Horizontal/Vertical
					int tmp = minCase;
					// Converts the top-down range to bottom-up indices, matching screen y. For
					// example, free rows 0 to 3 become minCase 2 to maxCase 5.
					minCase = 5 - maxCase;
					maxCase = 5 - tmp;
				}

				// Blocks 'x' and 'y' may go one cell past the right edge when column 5 is free,
				// which lets them reach the exit test in ccTouchesMoved.
				if ((selSprite.getTag() == 120) || (selSprite.getTag() == 121)) {
					if (maxCase == 5) {
						maxCase = 6;
					}
				}

				// Check for Block Surrounded by Blocks, Turn off Touch
				if (horizontalBlock) {
					// The span covers maxCase minus minCase plus one cells. If that is not more
					// than the piece length there is no room, e.g. a two-cell block with span 2 to
					// 3 gives 1, less than 2, and is released.
					int pieceCount = (int) (pieceWidth / Constants.getPieceSize());
					if((maxCase - minCase) < pieceCount) {
						selSprite = null;
					}
				} else {
					int pieceCount = (int) (pieceHeight / Constants.getPieceSize());
					if((maxCase - minCase) < pieceCount) {
						selSprite = null;
					}
				}
			}
		}

		// The superclass result is returned even when a block was picked.
		return super.ccTouchesBegan(event);
	}

	// While a button is held, only its pressed look changes. While a block is held, it follows the
	// finger along its axis, clamped to the board and to its free span. A bump sound plays when
	// the clamp stops a fast drag. An 'x' or 'y' block pushed past the right edge leaves the
	// board, and 'x' doing so wins the puzzle.
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		CGPoint touchLocation = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		CGPoint scaledLocation = CGPoint.ccp(touchLocation.x / Constants.getScale(), touchLocation.y / Constants.getScale());

		// Menu button touches
		if (selButton != null) {
			// Each widened button shows 64 while the finger is inside and 255 outside, so sliding
			// off a button cancels it visually before release. Packs and puzzles have no pressed
			// look.
			if (selButton == settingsButton) {
				CGRect expandedRect = CGRect.make(settingsButton.getBoundingBox().origin.x - kButton, settingsButton.getBoundingBox().origin.y - kButton, settingsButton.getBoundingBox().size.width + kButton * 2,
						settingsButton.getBoundingBox().size.height + kButton * 2);
				if (CGRect.containsPoint(expandedRect, scaledLocation)) {
					settingsButton.setOpacity(64);
				} else {
					settingsButton.setOpacity(255);
				}
			}

			if (selButton == resetButton) {
				CGRect expandedRect = CGRect.make(resetButton.getBoundingBox().origin.x - kButton, resetButton.getBoundingBox().origin.y - kButton, resetButton.getBoundingBox().size.width + kButton * 2,
						resetButton.getBoundingBox().size.height + kButton * 2);
				if (CGRect.containsPoint(expandedRect, scaledLocation)) {
					resetButton.setOpacity(64);
				} else {
					resetButton.setOpacity(255);
				}
			}

			if (selButton == closeButton) {
				CGRect expandedRect = CGRect.make(closeButton.getBoundingBox().origin.x - kButton, closeButton.getBoundingBox().origin.y - kButton, closeButton.getBoundingBox().size.width + kButton * 2,
						closeButton.getBoundingBox().size.height + kButton * 2);
				if (CGRect.containsPoint(expandedRect, scaledLocation)) {
					closeButton.setOpacity(64);
				} else {
					closeButton.setOpacity(255);
				}
			}
			// The event is consumed so that the board never reacts while a button is held.
			return true;
		}

		if (selSprite != null) {
			// The target centre is the finger position plus the stored grab offset.
			CGPoint position = CGPoint.ccp(touchLocation.x, touchLocation.y);
			position.x += _dragOffset.x;
			position.y += _dragOffset.y;

			Boolean bumpX = false;
			Boolean bumpY = false;
			Boolean tac = false;

			Boolean horizontalBlock = false;
			float pieceWidth = selSprite.getBoundingBox().size.width;
			float pieceHeight = selSprite.getBoundingBox().size.height;

			horizontalBlock = pieceWidth > pieceHeight;

			if (horizontalBlock) {
				// Check for out of bounds
				if (position.x < Constants.getGridPositionX() + pieceWidth / 2.0) {
					position.x = Constants.getGridPositionX() + pieceWidth / 2;
					bumpX = true;
					// Hitting the board's left wall with minCase 0 marks the bump as against the
					// wall, which chooses the wood sound instead of stone.
					if (minCase == 0) {
						tac = true;
					}
				}
				// 'x' and 'y' may move up to seven cells' width from the grid edge; other blocks
				// stop at six, and hitting that wall with maxCase 5 also counts as the wall.
				if ((selSprite.getTag() == 120) || (selSprite.getTag() == 121)) {
					if (position.x > Constants.getGridPositionX() + Constants.getPieceSize() * 7 - pieceWidth / 2.0) {
						position.x = Constants.getGridPositionX() + Constants.getPieceSize() * 7 - pieceWidth / 2;
						bumpX = true;
					}
				} else {
					if (position.x > Constants.getGridPositionX() + Constants.getPieceSize() * 6 - pieceWidth / 2.0) {
						position.x = Constants.getGridPositionX() + Constants.getPieceSize() * 6 - pieceWidth / 2;
						bumpX = true;
						if (maxCase == 5) {
							tac = true;
						}
					}
				}

				// The centre must keep the piece inside cells minCase through maxCase. For
				// example, a two-cell block with span 0 to 4 has its centre between gridX plus 1
				// cell and gridX plus 4 cells.
				float minPosition = Constants.getGridPositionX() + Constants.getPieceSize() * minCase + pieceWidth / 2;
				float maxPosition = Constants.getGridPositionX() + Constants.getPieceSize() * (maxCase + 1) - pieceWidth / 2;

				// Check if over another piece
				if (position.x < minPosition) {
					position.x = minPosition;
					bumpX = true;
				}
				if (position.x > maxPosition) {
					position.x = maxPosition;
					bumpX = true;
				}

			} else {
				// Check for out of bounds
				if (position.y < Constants.getGridPositionY() + pieceHeight / 2) {
					position.y = Constants.getGridPositionY() + pieceHeight / 2;
					bumpY = true;
					if (minCase == 0) {
						tac = true;
					}
				}
				if (position.y > Constants.getGridPositionY() + Constants.getPieceSize() * 6 - pieceHeight / 2) {
					position.y = Constants.getGridPositionY() + Constants.getPieceSize() * 6 - pieceHeight / 2;
					bumpY = true;
					if (maxCase == 5) {
						tac = true;
					}
				}

				// Same span clamp on the y axis, using the flipped bottom-up indices from
				// touch-down.
				float minPosition = Constants.getGridPositionY() + Constants.getPieceSize() * minCase + pieceHeight / 2;
				float maxPosition = Constants.getGridPositionY() + Constants.getPieceSize() * (maxCase + 1) - pieceHeight / 2;

				// Check if over another piece
				if (position.y < minPosition) {
					position.y = minPosition;
					bumpY = true;
				}
				if (position.y > maxPosition) {
					position.y = maxPosition;
					bumpY = true;
				}
			}

			CGPoint newCenter;
			// Only the axis of movement changes; the other coordinate stays at the block's current
			// value.
			if (horizontalBlock) {
				newCenter = CGPoint.ccp(position.x, selSprite.getPosition().y);
			} else {
				newCenter = CGPoint.ccp(selSprite.getPosition().x, position.y);
			}

			double speedX = 0;
			double speedY = 0;

			// Speed is the clamped step divided by the time since the previous drag event, in
			// units per second; the first event after launch has no earlier sample and gives 0.
			if (oldTime != 0) {
				long interval = System.currentTimeMillis() - oldTime;
				double distanceX = newCenter.x - selSprite.getPosition().x;
				double distanceY = newCenter.y - selSprite.getPosition().y;

				speedX = 1000 * distanceX / interval;
				speedY = 1000 * distanceY / interval;
				
			}

			// The timestamp is updated on every drag event, even when no sound plays.
			oldTime = System.currentTimeMillis();
			
			selSprite.setPosition(newCenter);
			
			Boolean playSound = false;
			
			// A bump sounds only when the clamp stopped a drag faster than 50 units per second, so
			// slow pushes against a wall stay silent.
			if(bumpX) {
				if(Math.abs(speedX) > 50) {
					playSound = true;
				}
			} else if(bumpY) {
				if(Math.abs(speedY) > 50) {
					playSound = true;
				}
			}
			if(playSound) {
				if (tac) {
					SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.tocwood);
				} else {
					SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.tocstone);
				}
			}

			// Check whether a block has slid past the right edge
			if (selSprite.getTag() == 121) {
				// The exit test fires once the block's right edge passes the grid's right edge.
				if (selSprite.getPosition().x > (Constants.getGridPositionX() + Constants.getPieceSize() * 6 - (pieceWidth / 2))) {
					addMove();
					
					// Clear Current Board Position
					for (int x = 0; x < 6; x++) {
						// Row 2 is the only row cleared, which matches where placePieces adds
						// block 121 when the grid lacks it.
						if (pack.gridForRow(x, 2) == selSprite.getTag()) {
							pack.setGridForRow(x, 2, '.');
						}
					}

					// Move Uber Off-Screen
					selSprite.runAction(CCMoveTo.action(SHRINK_ANIMATION_DURATION_SECONDS, CGPoint.ccp(1024 + pieceWidth, selSprite.getPosition().y)));

					selSprite = null;

					SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.congratulations);
				}

			} else if (selSprite.getTag() == 120) {
				// 'x' passing the right edge wins. Touch is disabled and the block slides away
				// before animationYouWinDidStop runs.
				if (selSprite.getPosition().x > (Constants.getGridPositionX() + Constants.getPieceSize() * 6 - (pieceWidth / 2))) {
					addMove();
					
					// Move Off-Screen
					youWin = true;
					// Input stays off until the next puzzle has faded in, or until the cover
					// reopens after a pack's last puzzle.
					setIsTouchEnabled(false);

					CCMoveTo m1 = CCMoveTo.action(SHRINK_ANIMATION_DURATION_SECONDS, CGPoint.ccp(1024 + pieceWidth, selSprite.getPosition().y));
					CCCallFunc fun1 = CCCallFunc.action(this, "animationYouWinDidStop");
					CCSequence rep = CCSequence.actions(m1, fun1);
					selSprite.runAction(rep);

					selSprite = null;
				}
			}
		}
		return super.ccTouchesMoved(event);
	}

	// Records a win and moves on. It marks the end of the pack when the puzzle just solved is the
	// last one, raises the unlocked level, and stores the move count when it beats the saved best.
	// Then it either loads the next puzzle or, after a pack's last puzzle, runs the packs toggle
	// so the pack chooser opens.
	public void animationYouWinDidStop() {
		youWin = false;

		if (pack.getCurrentLevel() == pack.getLevelCount()) {
			isGrandmaster = true;
		} else {
			isGrandmaster = false;
		}

		// The special sound plays only when every puzzle was already unlocked and the last one was
		// just solved.
		if (pack.getLockLevel() == pack.getLevelCount() && isGrandmaster == true) {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.congratulations2);
		} else {
			SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.congratulations);
		}

		// Level Hub
		if (pack.getLockLevel() < pack.getCurrentLevel() + 1) {
			// Unlocks the next puzzle only when the lock level is behind it, so replaying an
			// earlier puzzle never lowers it.
			pack.setLockLevel(pack.getCurrentLevel() + 1);
		}

		Log.d(TAG, "Save Best Score");
		// Best Score Hub
		BestScores bestScores = BlueBlockFreeActivity.getBestScores();

		int oldBestScore = bestScores.getBestScore(pack.difficulty, pack.getCurrentLevel());
		// Saves when no best exists (0) or the new count is lower. For example, an old best of 14
		// with 12 moves saves 12, and 15 moves keeps 14.
		if ((oldBestScore == 0) || (oldBestScore > pack.getMoveCount())) {
			bestScores.setBestScore(pack.difficulty, pack.getCurrentLevel(), pack.getMoveCount());
		}

		// Calling showPacks and hidePacks back to back leaves the cover still closing, so
		// hidePacks schedules the reopen at 0.55s and the pack page appears under the cover.
		if (isGrandmaster) {
			showPacks();
			hidePacks();
		} else {
			newPuzzle();
		}

	}

	private void newPuzzle() {
		fadeOutPieces();
	}

	// Fades the whole holder out in 0.5s, then rebuilds the board in
	// animationFadeOutPiecesDidStop.
	private void fadeOutPieces() {
		CCFadeOut fadeOut = CCFadeOut.action(FADE_ANIMATION_DURATION_SECONDS);
		CCCallFunc fun1 = CCCallFunc.action(this, "animationFadeOutPiecesDidStop");
		CCSequence rep = CCSequence.actions(fadeOut, fun1);
		_blockHolder.runAction(rep);
	}

	// Runs while the board is invisible. It picks the next puzzle, or wraps to puzzle 1 at the
	// difficulty's limit, rebuilds the blocks and labels, ends the tutorial if it is running, and
	// fades the board back in.
	public void animationFadeOutPiecesDidStop() {

		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Puzzle limit per difficulty: 0 and 1 allow 1000, 2 allows 500, 6 allows 30, and any
		// other difficulty allows 10. For example, difficulty 6 at puzzle 30 wraps to 1.
		int max = 10;

		if (pack.difficulty == 0) {
			max = 1000;
		}

		if (pack.difficulty == 1) {
			max = 1000;
		}

		if (pack.difficulty == 2) {
			max = 500;
		}

		if (pack.difficulty == 6) {
			max = 30;
		}

		// placePieces runs before updateAllLabels here so the new sprites take the holder's faded
		// opacity before the fade-in starts.
		if (pack.getCurrentLevel() < max) {
			pack.setLevel(pack.getCurrentLevel() + 1);
			placePieces();
			updateAllLabels();
		} else {
			pack.setLevel(1);
			placePieces();
			updateAllLabels();
		}

		// The tutorial's only puzzle is the first win, so finishing it ends tutorial mode.
		if (tutorialMode == true) {
			stopTutorial();
		}

		try {
			Thread.sleep(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		fadeInPieces();
	}

	// Fades the holder back in over 0.5s; touch returns only when the fade ends.
	private void fadeInPieces() {
		CCFadeIn fadeIn = CCFadeIn.action(FADE_ANIMATION_DURATION_SECONDS);
		CCCallFunc fun1 = CCCallFunc.action(this, "animationFadeInPiecesDidStop");
		CCSequence rep = CCSequence.actions(fadeIn, fun1);
		_blockHolder.runAction(rep);
	}

	// Restores input that was turned off when the winning block left the board.
	public void animationFadeInPiecesDidStop() {
		setIsTouchEnabled(true);
	}

	// Drops any held block or button and restores every button's full opacity, ignoring
	// multi-touch events as the other handlers do.
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			return super.ccTouchesCancelled(event);
		}
		
		if (selSprite != null) {
			selSprite = null;
		}

		if (selButton != null) {
			resetButton.setOpacity(255);
			settingsButton.setOpacity(255);
			closeButton.setOpacity(255);
			selButton = null;
		}

		return super.ccTouchesCancelled(event);
	}

	// On release, a held button fires: packs and puzzles complete their toggle wherever the finger
	// is, while the others fire only inside their widened area. A held block is clamped to the
	// board, snapped to the nearest cell, written into the pack grid if its cells changed,
	// animated to its cell, and counted as one move.
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			return super.ccTouchesEnded(event);
		}

		// Convert the touch to open GL space
		CGPoint touchLocation = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		// Adjust touch in case we are scaled
		touchLocation = CGPoint.ccp(touchLocation.x / Constants.getScale(), touchLocation.y / Constants.getScale());

		// Menu button touches
		if (selButton != null) {
			// Packs and puzzles take no position check because their action began on touch-down
			// and must always be completed.
			if (selButton == packsButton) {
				hidePacks();
			}

			if (selButton == levelsButton) {
				hideLevels();
			}

			// The opacity is restored before the hit test so that the button never stays dimmed
			// after release.
			if (selButton == settingsButton) {
				settingsButton.setOpacity(255);
				CGRect expandedRect = CGRect.make(settingsButton.getBoundingBox().origin.x - kButton, settingsButton.getBoundingBox().origin.y - kButton, settingsButton.getBoundingBox().size.width + kButton * 2,
						settingsButton.getBoundingBox().size.height + kButton * 2);
				if (CGRect.containsPoint(expandedRect, touchLocation)) {
					showSettings();
				}
			}

			if (selButton == resetButton) {
				resetButton.setOpacity(255);
				CGRect expandedRect = CGRect.make(resetButton.getBoundingBox().origin.x - kButton, resetButton.getBoundingBox().origin.y - kButton, resetButton.getBoundingBox().size.width + kButton * 2,
						resetButton.getBoundingBox().size.height + kButton * 2);
				if (CGRect.containsPoint(expandedRect, touchLocation)) {
					resetPuzzle();
				}
			}

			if (selButton == closeButton) {
				closeButton.setOpacity(255);
				CGRect expandedRect = CGRect.make(closeButton.getBoundingBox().origin.x - kButton, closeButton.getBoundingBox().origin.y - kButton, closeButton.getBoundingBox().size.width + kButton * 2,
						closeButton.getBoundingBox().size.height + kButton * 2);
				if (CGRect.containsPoint(expandedRect, touchLocation)) {
					stopTutorial();
				}
			}

			// The button is cleared and the event consumed, so the block code below never runs for
			// a button release.
			selButton = null;
			return true;
		}

		if (selSprite != null) {
			CGPoint position = selSprite.getPosition();

			float pieceWidth = selSprite.getBoundingBox().size.width;
			float pieceHeight = selSprite.getBoundingBox().size.height;

			Boolean horizontalBlock = pieceWidth > pieceHeight;

			// Check for out of bounds
			if (position.x < Constants.getGridPositionX() + pieceWidth / 2) {
				// A 'x' or 'y' block released past the right edge without triggering the exit is
				// pulled back inside the six columns.
				position.x = Constants.getGridPositionX() + pieceWidth / 2;
			}
			if (position.x > Constants.getGridPositionX() + Constants.getPieceSize() * 6 - pieceWidth / 2) {
				position.x = Constants.getGridPositionX() + Constants.getPieceSize() * 6 - pieceWidth / 2;
			}
			if (position.y < Constants.getGridPositionY() + pieceHeight / 2) {
				position.y = Constants.getGridPositionY() + pieceHeight / 2;
			}
			if (position.y > Constants.getGridPositionY() + Constants.getPieceSize() * 6 - pieceHeight / 2) {
				position.y = Constants.getGridPositionY() + Constants.getPieceSize() * 6 - pieceHeight / 2;
			}

			// Snap to grid if off
			for (int i = 0; i < 6; i++) {
				// Rounds the left edge to the nearest column: column i takes edges from half a
				// cell before it to half a cell after it. For example, an edge at 2.4 cells snaps
				// to 2 and 2.6 snaps to 3.
				float begin = Constants.getGridPositionX() + Constants.getPieceSize() * i;
				float end = begin + Constants.getPieceSize();
				if ((position.x - pieceWidth / 2) >= (begin - Constants.getPieceSize() / 2) && (position.x - pieceWidth / 2) < (end - Constants.getPieceSize() / 2)) {
					position.x = pieceWidth / 2 + begin;
					break;
				}
			}

			// The same rounding on the bottom edge picks the nearest row from the bottom.
			for (int i = 0; i < 6; i++) {
				float begin = Constants.getGridPositionY() + Constants.getPieceSize() * i;
				float end = begin + Constants.getPieceSize();
				if ((position.y - pieceHeight / 2) >= (begin - Constants.getPieceSize() / 2) && (position.y - pieceHeight / 2) < (end - Constants.getPieceSize() / 2)) {
					position.y = pieceHeight / 2 + begin;
					break;
				}
			}

			Boolean changed = false;

			if (horizontalBlock) {
				// The row is read from the sprite's current y, which drags of a horizontal block
				// never change; pieceX comes from the snapped x.
				int pieceY = (int) (5 - (selSprite.getPosition().y - (pieceHeight / 2) - Constants.getGridPositionY()) / Constants.getPieceSize());
				int pieceX = (int) ((position.x - (pieceWidth / 2) - Constants.getGridPositionX()) / Constants.getPieceSize());
				// Adding 0.5 before the cast rounds the length, so a bounding width of 1.99 cells
				// still gives 2.
				int pieceWidthGrid = (int) (pieceWidth / Constants.getPieceSize() + 0.5);

				// Check if the piece moved to other cells
				for (int x = 0; x < 6; x++) {
					// Any cell of this block that lies outside the new range means it moved;
					// releasing on the same cells leaves the grid and the move count unchanged.
					if (pack.gridForRow(x, pieceY) == selSprite.getTag() && ((x < pieceX) || (x >= (pieceX + pieceWidthGrid)))) {
						changed = true;
						break;
					}
				}

				// Save Position
				if (changed) {
					// Clear Current Board Position
					for (int x = 0; x < 6; x++) {
						// Old cells are cleared before new ones are written, so cells shared by
						// the old and new range keep the block's letter.
						if (pack.gridForRow(x, pieceY) == selSprite.getTag()) {
							pack.setGridForRow(x, pieceY, '.');
						}
					}

					// Set New Board Position
					for (int x = 0; x < 6; x++) {
						if ((x >= pieceX) && (x < (pieceX + pieceWidthGrid))) {
							pack.setGridForRow(x, pieceY, selSprite.getTag());
						}
					}
				}

				// Centre x of the snapped column, the same formula placePieces uses.
				position.x = Constants.getGridPositionX() + pieceX * Constants.getPieceSize() + pieceWidth / 2;

				CCMoveTo m1 = CCMoveTo.action(SHRINK_ANIMATION_DURATION_SECONDS, CGPoint.ccp(position.x, selSprite.getPosition().y));
				selSprite.runAction(m1);
			} else {
				int pieceX = (int) ((selSprite.getPosition().x - (pieceWidth / 2) - Constants.getGridPositionX()) / Constants.getPieceSize());
				// Turns the snapped bottom edge into the top-down index of the block's top cell.
				// For example, a two-cell block with its bottom one cell up gives 5 minus 1 minus
				// 1, which is row 3, so it covers rows 3 and 4.
				int pieceY = (int) (5 - (pieceHeight / 2) / Constants.getPieceSize() - (position.y - (pieceHeight / 2) - Constants.getGridPositionY()) / Constants.getPieceSize());

				// Length in cells, rounded the same way as pieceWidthGrid.
				int pieceHeightGrid = (int) (pieceHeight / Constants.getPieceSize() + 0.5);

				// Check if the piece moved to other cells
				for (int y = 0; y < 6; y++) {
					// This scan checks every row and does not stop at the first moved cell; the
					// result is the same.
					if (pack.gridForRow(pieceX, y) == selSprite.getTag()) {
						if ((y < pieceY) || (y >= (pieceY + pieceHeightGrid)))
							changed = true;
					}
				}

				// Save Position
				if (changed) {
					// Clear Current Board Position
					for (int y = 0; y < 6; y++) {
						if (pack.gridForRow(pieceX, y) == selSprite.getTag()) {
							pack.setGridForRow(pieceX, y, '.');
						}
					}

					// Set New Board Position
					for (int y = 0; y < 6; y++) {
						if ((y >= pieceY) && (y < (pieceY + pieceHeightGrid))) {
							pack.setGridForRow(pieceX, y, selSprite.getTag());
						}
					}

				}

				// Centre y from the top-down row, matching placePieces' formula, so the block
				// settles exactly on its cells.
				position.y = Constants.getGridPositionY() + Constants.getPieceSize() * 6 - pieceHeight - pieceY * Constants.getPieceSize() + pieceHeight / 2;

				CCMoveTo m1 = CCMoveTo.action(SHRINK_ANIMATION_DURATION_SECONDS, CGPoint.ccp(selSprite.getPosition().x, position.y));
				selSprite.runAction(m1);
			}

			// One move is counted per release, however many cells the block travelled.
			if (changed) {
				addMove();
			}

			selSprite = null;
		}

		return true;
	}

	// Finds the first block under a touch and makes it the selection. It returns true only when
	// the selection changes; a miss while nothing is selected returns false and leaves selSprite
	// null.
	private boolean selectSpriteForTouch(CGPoint touchLocation) {
		boolean result = false;
		CCSprite newSprite = null;
		for (CCNode aCCNode : _blockHolder.getChildren()) {
			boolean tagValid = false;
			// Only positively tagged children other than the arrow tag count as blocks.
			if (aCCNode.getTag() > 0 && aCCNode.getTag() != ARROW_TAG) {
				tagValid = true;
			}
			// In tutorial mode, every block but the highlighted one is ignored.
			if (tutorialMode && aCCNode.getTag() != tutorialTag) {
				tagValid = false;
			}
			if (tagValid) {

				CGPoint local = new CGPoint();
				CGRect r = new CGRect();

				// The touch is converted into the block's local space, and the rectangle's origin
				// is then zeroed. The test is therefore 0 to width and 0 to height in local units,
				// whatever the block's scale and anchor.
				aCCNode.convertToNodeSpace(touchLocation.x, touchLocation.y, local);
				CGPoint pos = aCCNode.getPositionRef();
				CGPoint pnt = aCCNode.getAnchorPointRef();
				CGSize size = aCCNode.getContentSizeRef();
				r.set(pos.x - size.width * pnt.x, pos.y - size.height * pnt.y, size.width, size.height);
				CGPointUtil.zero(r.origin);
				if (CGRect.containsPoint(r, local)) {
					newSprite = (CCSprite) aCCNode;
					break;
				}
			}
		}

		// Comparing with the previous selection makes touching the already selected block report
		// no change.
		if (newSprite != selSprite) {
			selSprite = newSprite;
			result = true;
		}
		return result;
	}

}
