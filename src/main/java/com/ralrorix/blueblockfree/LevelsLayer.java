/*
 * Shows one pack's levels as a clipped, vertically scrolling grid of 35 reused buttons, each with
 * a level number, lock state, par, best score and a miniature of the puzzle's blocks. The player
 * scrolls it by panning, flinging or dragging a scroller thumb, and picks a level by tapping. All
 * scrolling is kept in scrollOffset. The updategrid timer turns that into a sub-row shift of the
 * holder, plus whole-row retagging and redrawing in updateNumbers, and it also places the thumb.
 * setPack has to be called before the grid scrolls or shows pack data, and it resets the row state
 * and level cache that updateNumbers builds up. Touch state moves through selButtonDown, selButton
 * and isPanning, with the updateButtonDownStatus and decelerateScrolling timers carrying a press
 * or fling between touch events.
 */
package com.ralrorix.blueblockfree;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.opengl.CCBitmapFontAtlas;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.types.util.CGPointUtil;

public class LevelsLayer extends CCLayer {
	private static final String TAG = "LevelsLayer";
	
	/**
	 * Bottom-left corner of the square grid area in layer points. The scroller track sits at its
	 * right edge, LEVELS_SLIDER_WIDTH wide.
	 */
	private static final float LEVELS_OFFSET_X = Constants.getRatio() * 29;
	private static final float LEVELS_OFFSET_Y = Constants.getRatio() * 29;
	
	/**
	 * Visible grid size. With 48-point buttons it holds about 5.5 rows (262 / 48 at ratio 1). With
	 * a fractional scroll shift of up to one button, parts of 7 rows can show at once, which is
	 * why the constructor builds 7 rows.
	 */
	private static final float LEVELS_WIDTH = Constants.getRatio() * 262;
	private static final float LEVELS_HEIGHT = Constants.getRatio() * 262;
	
	private static final float LEVELS_FONT_SIZE = 12 * Constants.getRatio();
	
	private static final float LEVELS_SLIDER_WIDTH = 21 * Constants.getRatio();
	private static final float LEVELS_SCROLLER_HEIGHT = 33 * Constants.getRatio();
	
	private static final float LEVELS_TOUCH_OFFSET = Constants.getRatio() * 29;

	private static final float DIFFICULTY_IMAGE_SIZE = 48 * Constants.getRatio();
	
	/**
	 * Cell size of the puzzle miniature. A 6-cell line spans 42 points at ratio 1, inside the
	 * 48-point button.
	 */
	private static final int BLOCK_SIZE = (int) (7 * Constants.getRatio());
	
	/**
	 * Tags of the children inside each level button. They are looked up with getChildByTag when
	 * updateNumbers redraws a button and when a release checks the locked backdrop.
	 */
	private static final int TAG_BACKGROUND = 110;
	private static final int TAG_BACKGROUND_LOCKED = 111;
	private static final int TAG_LABEL = 120;
	
	private static final int TAG_PAR = 125;
	private static final int TAG_PAR_BACKGROUND = 126;
	private static final int TAG_BEST = 127;
	private static final int TAG_BEST_BACKGROUND_GOLD = 128;
	private static final int TAG_BEST_BACKGROUND_WHITE = 129;

	private static final int TAG_BLOCKHOLDER = 150;
	
	/**
	 * Base tags for the miniature sprites in each button's sprite sheet. Sprite k of a kind has
	 * base + k, and the per-kind counts (2 blue, 10 of each other kind) keep every range below the
	 * next base.
	 */
	private static final int TAG_BLOCKBLUE = 200;
	private static final int TAG_BLOCK2 = 210;
	private static final int TAG_BLOCK3 = 220;
	private static final int TAG_BLOCK2V = 230;
	private static final int TAG_BLOCK3V = 240;
	
	/**
	 * How far the grid is scrolled, in points from the top: 0 puts level 1 in the top row. The
	 * handlers keep it within 0..maxOffset, where maxOffset is the total row height minus
	 * LEVELS_HEIGHT.
	 */
	private float scrollOffset = 0;
	
	/**
	 * Both timers tick every 1/30 s, so scrollSpeed and scrollDistance are measured in points per
	 * tick.
	 */
	private final float updateGridFrequency = 1/30.0f;
	private final float decelerateScrollingFrequency = 1/30.0f;
	
	private float lastScrollOffset = 0;
	/**
	 * Change of scrollOffset over the last updategrid tick. It is read at touch end to decide
	 * whether a pan becomes a fling.
	 */
	private float scrollSpeed = 0;
	private boolean isDecelerating = false;
	private boolean isPanning = false;
	
	/**
	 * selButton is the node that owns the touch: the scroller thumb, or a level button whose press
	 * has been confirmed. selButtonDown is a level button that was touched but is still within the
	 * 0.1 s delay, during which a 10-point move turns the touch into a pan instead.
	 */
	private CCNode selButton = null;
	private CCNode selButtonDown = null;
	/**
	 * Dim square shown over a pressed button, and the marker shown over the pack's current level.
	 * Both live in the block holder, so they scroll and clip with the buttons.
	 */
	private CCColorLayer selButtonBackground = null;
	private CCSprite selButtonHighlight = null;
	
	private CCLabel packLabel = null;
	
	private final CCSprite		_background;
    private final CCSprite		_scroller;
    private final ARCCNodeClipped			_blockHolder;
    
    private Pack pack = null;
    /**
     * Window of Level objects loaded in blocks of 200 by updateNumbers. It is null after setPack
     * until the next redraw reloads it.
     */
    private ArrayList<Level> levelCache = null;
    
	private float panBeginLocationY = 0;
	private float panBeginScrollOffset = 0;
	/**
	 * Negated touch point in the touched node's own space at touch start. Adding its y to the
	 * finger's y keeps the scroller thumb at the same grab point while dragging.
	 */
	CGPoint _dragOffset;
	
	/**
	 * Pending vertical shift for the block holder, equal to scrollOffset modulo the button size.
	 * It lies from 0 up to the button size for any offset the handlers allow, so -1 can mean
	 * nothing is pending and updategrid skips its redraw.
	 */
	private float blockHolderPositionY = -1;
	/**
	 * First level number of the top row at the last redraw. -1 forces updateNumbers to redraw
	 * every button instead of recycling rows.
	 */
	private int lastBaseIndex = -1;
	/**
	 * Finger y of the last move event handled. Moves of less than a point from it are passed to
	 * the superclass unprocessed.
	 */
	private float lastMovedY = 0;
	/**
	 * Per-tick fling step. It starts at the release speed and is shrunk by decelerateScrolling
	 * each tick.
	 */
	private float scrollDistance = 0;

    /**
     * Builds the whole node tree once: backdrop, scroller track and thumb, the clipped holder with
     * 35 level buttons each carrying every sprite and label it may need, the two overlays and the
     * pack label. It then starts the updategrid timer; the rest of the class only retags, moves,
     * fills and shows or hides these nodes.
     */
    protected LevelsLayer() {

    	int offsetScreenX = 0;
		
		// The default pixel format applies to textures loaded after it is set. The opaque backdrop
		// and scroller art use 16-bit RGB_565, the button art below ARGB_4444, and the pack label
		// ARGB_8888.
		CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
		_background = CCSprite.sprite("Backdrop" + Constants.getImageNameSuffix());
		_background.setAnchorPoint(0, 0);
		_background.setPosition(offsetScreenX, 0);
		addChild(_background);
		
		CCSprite sliderBackground = CCSprite.sprite("Levels_Slider" + Constants.getImageNameSuffix());
		sliderBackground.setAnchorPoint(0, 0);
		sliderBackground.setPosition(LEVELS_OFFSET_X + LEVELS_WIDTH - LEVELS_SLIDER_WIDTH, LEVELS_OFFSET_Y);
		addChild(sliderBackground);
    	
		_scroller = CCSprite.sprite("Levels_Scroller" + Constants.getImageNameSuffix());
		_scroller.setAnchorPoint(0, 0);
		// The thumb starts at the top of its track, LEVELS_HEIGHT - LEVELS_SCROLLER_HEIGHT - 4 *
		// ratio above the grid bottom. That is the highest position the drag code allows with its
		// 4-point margin, and it matches scrollOffset 0.
		_scroller.setPosition(LEVELS_OFFSET_X + LEVELS_WIDTH - LEVELS_SLIDER_WIDTH - 1, 
				LEVELS_OFFSET_Y + LEVELS_HEIGHT - LEVELS_SCROLLER_HEIGHT - 2 * 2 * Constants.getRatio());
		addChild(_scroller);
    	
		CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_4444);
    	CGSize windowSize = CCDirector.sharedDirector().displaySize();
    	CGSize screenSize = CCDirector.sharedDirector().winSize();
    	
    	CGPoint boardPosition = Constants.getBoardPosition();

    	_blockHolder = new ARCCNodeClipped();
        
		float left = 0;
		float width = screenSize.width;
		
		// Clipping works in display pixels, layout in window points
		float ratioMartin = windowSize.height / screenSize.height;
		
		// The clip band is LEVELS_HEIGHT tall after the board scale, centred vertically on the
		// board position, and as wide as the screen; both its bottom and its height are multiplied
		// by ratioMartin below.
		float bottom = boardPosition.y - LEVELS_HEIGHT * Constants.getScale() / 2f;
		float height = LEVELS_HEIGHT * Constants.getScale();
        
        _blockHolder.setClippingRegion(CGRect.make(left, bottom * ratioMartin, width, height * ratioMartin));

        addChild(_blockHolder);
        
        // Seven rows of five buttons get tags 100 to 134, with row i, column j at 100 + i*5 + j.
        // updateNumbers and MoveBlock rely on a tag giving both its row, (tag - 100) / 5, and its
        // level offset, tag - 100, from the top-left level.
        for (int i = 0; i < 7; i++) {
        	
        	float top = LEVELS_OFFSET_Y + LEVELS_HEIGHT;
        	
        	float left2 = LEVELS_OFFSET_X;
        	
        	float yOffset = i * DIFFICULTY_IMAGE_SIZE;
        	
        	int baseIndex = i * 5 + 1;
        	int baseTag = i * 5 + 100;
        	
        	String filename = "LevelSpriteSheet@2x.plist";
    		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(filename);
  
        	for (int j = 0; j < 5; j++) {
	        	
	        	CCNode current = CCNode.node();
	        	current.setTag(baseTag + j);
	        	current.setAnchorPoint(0, 1);
	            current.setContentSize(DIFFICULTY_IMAGE_SIZE, DIFFICULTY_IMAGE_SIZE);
	            // With anchor (0, 1), the position names the button's top-left corner, so row i's
	            // top sits i button heights below the grid top.
	            current.setPosition(j * DIFFICULTY_IMAGE_SIZE + left2, top - yOffset);
	            
	            CCSprite levelBackground = CCSprite.sprite("Level_Background" + Constants.getImageNameSuffix());
		    	levelBackground.setTag(TAG_BACKGROUND);
		    	levelBackground.setAnchorPoint(0, 0);
		    	current.addChild(levelBackground);
	            
	            CCSprite levelBackgroundLocked = CCSprite.sprite("Levels_Locked" + Constants.getImageNameSuffix());
	            levelBackgroundLocked.setTag(TAG_BACKGROUND_LOCKED);
	            levelBackgroundLocked.setAnchorPoint(0, 0);
	            levelBackgroundLocked.setVisible(false);
	            current.addChild(levelBackgroundLocked);
	            
				// Each button draws its miniature from one sprite sheet holding 42 block sprites:
				// 2 blue, and 10 each of horizontal and vertical two- and three-cell blocks.
				// updateNumbers places them and shows or hides them.
				CCSpriteSheet spriteSheet = CCSpriteSheet.spriteSheet("LevelSpriteSheet@2x.png", 54);
				spriteSheet.setTag(TAG_BLOCKHOLDER);
				current.addChild(spriteSheet);
				
				for (int k = 0; k < 2; k++) {
					CCSprite imageBlock = CCSprite.sprite("Level_Block_Blue@2x.png", true);
					imageBlock.setTag(TAG_BLOCKBLUE + k);
					imageBlock.setAnchorPoint(0,0);
					imageBlock.setScale(Constants.getRatio() / 2f);
					spriteSheet.addChild(imageBlock);
				}
				
				for (int k = 0; k < 10; k++) {
					CCSprite imageBlock = CCSprite.sprite("Level_Block2@2x.png", true);
					imageBlock.setTag(TAG_BLOCK2 + k);
					imageBlock.setAnchorPoint(0,0);
					imageBlock.setScale(Constants.getRatio() / 2f);
					spriteSheet.addChild(imageBlock);
				}
				
				for (int k = 0; k < 10; k++) {
					CCSprite imageBlock = CCSprite.sprite("Level_Block3@2x.png", true);
					imageBlock.setTag(TAG_BLOCK3 + k);
					imageBlock.setAnchorPoint(0,0);
					imageBlock.setScale(Constants.getRatio() / 2f);
					spriteSheet.addChild(imageBlock);
				}
				
				for (int k = 0; k < 10; k++) {
					CCSprite imageBlock = CCSprite.sprite("Level_Block2V@2x.png", true);
					imageBlock.setTag(TAG_BLOCK2V + k);
					imageBlock.setAnchorPoint(0,0);
					imageBlock.setScale(Constants.getRatio() / 2f);
					spriteSheet.addChild(imageBlock);
				}
				
				for (int k = 0; k < 10; k++) {
					CCSprite imageBlock = CCSprite.sprite("Level_Block3V@2x.png", true);
					imageBlock.setTag(TAG_BLOCK3V + k);
					imageBlock.setAnchorPoint(0,0);
					imageBlock.setScale(Constants.getRatio() / 2f);
					spriteSheet.addChild(imageBlock);
				}
		    	
		    	CCBitmapFontAtlas label = CCBitmapFontAtlas.bitmapFontAtlas("00000", "HelveticaBold22.fnt");
		    	label.setTag(TAG_LABEL);
		        label.setColor(ccColor3B.ccWHITE);
		        label.setPosition(DIFFICULTY_IMAGE_SIZE / 2f, DIFFICULTY_IMAGE_SIZE / 2f);
		        label.setScale(Constants.getRatio() / 2f);
		        current.addChild(label);
		        
		        CCSprite parLabelBackground = CCSprite.sprite("Level_Par" + Constants.getImageNameSuffix());
		        parLabelBackground.setTag(TAG_PAR_BACKGROUND);
		        parLabelBackground.setAnchorPoint(0, 0);
		        parLabelBackground.setPosition(2 * Constants.getRatio(), DIFFICULTY_IMAGE_SIZE - 17 * Constants.getRatio());
		        current.addChild(parLabelBackground);

		        CCBitmapFontAtlas parLabel = CCBitmapFontAtlas.bitmapFontAtlas("000", "HelveticaBold16.fnt");
		    	parLabel.setTag(TAG_PAR);
		    	parLabel.setColor(ccColor3B.ccWHITE);
		    	parLabel.setPosition(11 * Constants.getRatio(), DIFFICULTY_IMAGE_SIZE - 9 * Constants.getRatio());
		    	parLabel.setScale(Constants.getRatio() / 2f);
		        current.addChild(parLabel);
		        
		        CCSprite bestLabelBackgroundGold = CCSprite.sprite("Level_Star_Gold" + Constants.getImageNameSuffix());
		        bestLabelBackgroundGold.setTag(TAG_BEST_BACKGROUND_GOLD);
		        bestLabelBackgroundGold.setAnchorPoint(0, 0);
		        bestLabelBackgroundGold.setPosition(DIFFICULTY_IMAGE_SIZE - 18 * Constants.getRatio(), 
		        		DIFFICULTY_IMAGE_SIZE - 18 * Constants.getRatio());
		        current.addChild(bestLabelBackgroundGold);
		        
		        CCSprite bestLabelBackgroundWhite = CCSprite.sprite("Level_Star_White" + Constants.getImageNameSuffix());
		        bestLabelBackgroundWhite.setTag(TAG_BEST_BACKGROUND_WHITE);
		        bestLabelBackgroundWhite.setAnchorPoint(0, 0);
		        bestLabelBackgroundWhite.setPosition(bestLabelBackgroundGold.getPosition());
		        current.addChild(bestLabelBackgroundWhite);
		              
		    	CCBitmapFontAtlas bestLabel = CCBitmapFontAtlas.bitmapFontAtlas("000", "HelveticaBold16.fnt");
		    	bestLabel.setTag(TAG_BEST);
		    	bestLabel.setColor(ccColor3B.ccBLACK);
		    	bestLabel.setPosition(DIFFICULTY_IMAGE_SIZE - 9 * Constants.getRatio(), 
		        		DIFFICULTY_IMAGE_SIZE - 8 * Constants.getRatio());
		    	bestLabel.setScale(Constants.getRatio() / 2f);
		        current.addChild(bestLabel);
	        
	        _blockHolder.addChild(current);
	        }
        } 
               
        // The overlays are added after all 35 buttons, so the hit test in ccTouchesBegan, which
        // walks the holder's children in order, meets a button before the marker lying over it.
        selButtonBackground = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 70), DIFFICULTY_IMAGE_SIZE, DIFFICULTY_IMAGE_SIZE);
        selButtonBackground.setVisible(false);
        _blockHolder.addChild(selButtonBackground);
        
        selButtonHighlight = CCSprite.sprite("Level_Selected" + Constants.getImageNameSuffix());
        selButtonHighlight.setAnchorPoint(0, 0);
        selButtonHighlight.setVisible(false);
        _blockHolder.addChild(selButtonHighlight);

        
        CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_8888);
        
    	String string = "PACK: ";
        packLabel = CCLabel.makeLabel(string, CGSize.make(640, 20), CCLabel.TextAlignment.CENTER,
        		"fonts/HelveticaBold.ttf", 14);
        packLabel.setColor(ccColor3B.ccc3(226, 200, 175));
        packLabel.setAnchorPoint(0, 0);
        packLabel.setPosition(0, 292 * Constants.getRatio());
        packLabel.setScale(Constants.getRatio() / 2);
		addChild(packLabel);
        
		// updategrid is the only place that moves the holder and redraws buttons. Touch input is
		// enabled last, once every node the handlers use exists.
		schedule("updategrid", updateGridFrequency);
		setIsTouchEnabled(true);
    }
    
    /**
     * Switches the shown pack. It drops the level cache and sets lastBaseIndex to -1 so the next
     * updategrid redraws every button, scrolls so the current level sits near the middle, and
     * queues that redraw through blockHolderPositionY. Passing null only clears the label text and
     * queues nothing, so the buttons keep what they showed.
     */
    public void setPack(Pack newPack) {
    	pack = newPack;
    	levelCache = null;
    	lastBaseIndex = -1;
    	if (pack != null)
    	{
	    	// Each level adds a fifth of a row height. At ratio 1, current level 60 gives 60 * 48
	    	// / 5 - 131 = 445. That survives the clamp when the pack has at least 15 rows (75
	    	// levels); with 100 levels maxOffset is 20 * 48 - 262 = 698.
	    	scrollOffset = pack.getCurrentLevel() * DIFFICULTY_IMAGE_SIZE / 5f - LEVELS_HEIGHT / 2f; 
	    	
	        float minOffset = 0;
	        // Packs of five rows or fewer (up to 25 levels) fit in the 262-point area. maxOffset
	        // then goes negative and is raised to 0, which pins the grid at the top.
	        float maxOffset = (float)((Math.ceil(pack.getLevelCount() / 5f) * DIFFICULTY_IMAGE_SIZE - LEVELS_HEIGHT));
	        if (maxOffset < 0) {
	        	maxOffset = 0;
	        }
	    	scrollOffset = Math.max(scrollOffset, minOffset);
	    	scrollOffset = Math.min(scrollOffset, maxOffset);
	    	// Setting a real value here is what makes updategrid run updateNumbers on its next
	    	// tick.
	    	blockHolderPositionY = scrollOffset % DIFFICULTY_IMAGE_SIZE;
	    	
	    	packLabel.setString("PACK: " + pack.name.toUpperCase());
    	}
    	else {
	    	scrollOffset = 0;
	    	blockHolderPositionY = -1;
	    	
	    	packLabel.setString("PACK: ");
	    }
    }
    
    /**
     * Stops the updategrid timer started in the constructor before the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
	   unschedule("updategrid");
	   super.finalize();
	} 
    

	/**
	 * Decides who owns a new touch, stopping any running fling first. A hit on the thumb selects
	 * it at once. A hit on a visible button either starts a delayed press, or, if the touch
	 * stopped a fling, starts a pan straight away so catching the list is not read as a tap.
	 * Returns false when nothing is hit or a touch is already owned.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		if (!this.getVisible()) {
			return super.ccTouchesBegan(event);
		}
		
		CCDirector director = CCDirector.sharedDirector();
        CGPoint tapLocation = director.convertToGL( CGPoint.ccp(event.getX(), event.getY() ) );
        
        isPanning = false;
        boolean wasDecelerating = isDecelerating;
    	if (isDecelerating)
    	{
    		unschedule("decelerateScrolling");
    		isDecelerating = false;
    	}
        
    	// A second touch while a button is pending or owned is refused, so it cannot replace
    	// selButton mid-gesture.
    	if (selButton != null || selButtonDown != null) {
    		return false;
    	}
    	CCSprite button = _scroller;
    	if (button != null)
    	{
    		CGPoint pointLocal = new CGPoint();
    		CGRect rectLocal = new CGRect();
    		button.convertToNodeSpace(tapLocation.x, tapLocation.y, pointLocal);
	    	CGPoint position = button.getPositionRef();
	    	CGPoint anchorPoint = button.getAnchorPointRef();
	        CGSize  size = button.getContentSizeRef();
	        rectLocal.set(
	       		 position.x - size.width * anchorPoint.x, 
	       		 position.y - size.height * anchorPoint.y, 
	       		 size.width, 
	       		 size.height);
	        
	        // The rectangle is moved to the node-space origin, so only the size matters: the test
	        // becomes 0..width by 0..height against the converted touch point.
	        CGPointUtil.zero(rectLocal.origin);
	        
	        // Widen the scroller's touch area
	        rectLocal.size.width = rectLocal.size.width * 3;
	        
	        if( CGRect.containsPoint(rectLocal, pointLocal) ) {
	        	selButton = button;
	        	_dragOffset = CGPoint.ccp(-pointLocal.x, -pointLocal.y);
	        	return true;
	        }
    	}
    	// Hidden children are skipped, which covers buttons past the pack's last level and hidden
    	// overlays.
    	for( CCNode aCCNode : _blockHolder.getChildren()) {
    		if (aCCNode.getVisible())
        	{
        		CGPoint pointLocal = new CGPoint();
        		CGRect rectLocal = new CGRect();
        		aCCNode.convertToNodeSpace(tapLocation.x, tapLocation.y, pointLocal);
    	    	CGPoint position = aCCNode.getPositionRef();
    	    	CGPoint anchorPoint = aCCNode.getAnchorPointRef();
    	        CGSize  size = aCCNode.getContentSizeRef();
    	        rectLocal.set(
    	       		 position.x - size.width * anchorPoint.x, 
    	       		 position.y - size.height * anchorPoint.y, 
    	       		 size.width, 
    	       		 size.height);
    	        
    	        CGPointUtil.zero(rectLocal.origin);
    	        
    	        if( CGRect.containsPoint(rectLocal, pointLocal) ) {
    	        	if (!wasDecelerating) {
    	        		selButtonDown = aCCNode;
    	        		_dragOffset = CGPoint.ccp(-pointLocal.x, -pointLocal.y);
    	        	}
    	        	
    	        	// The pan start is recorded in this layer's space rather than the button's,
    	        	// because the button itself moves as the grid scrolls.
    	        	convertToNodeSpace(tapLocation.x, tapLocation.y, pointLocal);
    	        	panBeginLocationY = pointLocal.y;
    	        	panBeginScrollOffset = scrollOffset;
    	        	
    	        	if (wasDecelerating)
        			{
        				isPanning = true;
        			}
        			else
        			{
        				// The press is confirmed after 0.1 s unless a 10-point move cancels it
        				// first, so a scroll gesture does not flash the pressed look.
        				schedule("updateButtonDownStatus", 0.1f);
        			}
        			return true;
    	        }
        	}
    	}
    	return false;  
	}
	
	/**
	 * Fires once, 0.1 s after a button touch. It promotes the pending button to selButton, shows
	 * the dim square over it, then unschedules itself. It dereferences selButtonDown, so each path
	 * in this class that clears that field also unschedules this timer.
	 */
	public void updateButtonDownStatus(float dt) {
		selButton = selButtonDown;
		selButtonDown = null;
		// Button positions name the top-left corner, so subtracting the button size gives the
		// bottom edge, where the overlay (positioned by its bottom-left) must go.
		selButtonBackground.setPosition(selButton.getPosition().x, selButton.getPosition().y - DIFFICULTY_IMAGE_SIZE);
		selButtonBackground.setVisible(true);
		unschedule("updateButtonDownStatus");
	}
	
	/**
	 * Retags the button holding tag blockFrom as blockTo. For a real tag below 1000 it also moves
	 * the button to the y of the row that tag stands for; x is kept because a shift by whole rows
	 * keeps each column. Tags of 1000 and above are parking tags that free a tag during a shuffle
	 * without moving the node. An exception from the lookup or move is logged, and that button is
	 * left as it was.
	 */
	private void MoveBlock(int blockFrom, int blockTo) {
		try {
			CCNode nodeBlock = _blockHolder.getChildByTag(blockFrom);
			nodeBlock.setTag(blockTo);
			if (blockTo < 1000) {
				// Example: tag 117 gives row (117 - 100) / 5 = 3, placed 3 button heights below
				// the grid top.
				int line = (int)Math.floor((blockTo - 100) / 5.0);
				float yOffset = line * DIFFICULTY_IMAGE_SIZE;
				float top = LEVELS_OFFSET_Y + LEVELS_HEIGHT;
				nodeBlock.setPosition(nodeBlock.getPosition().x, top - yOffset);
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception: MoveBlock from:" + blockFrom + " to:" + blockTo);
		}
	}
	
	/**
	 * Brings the 35 buttons in line with scrollOffset. When the top row's first level changed
	 * since the last call, it shifts buttons by whole rows through retagging. It then redraws only
	 * those whose level changed, or all of them after a jump of more than six rows or a reset.
	 * Last, it moves the current-level marker onto the matching button, or hides it.
	 */
	private void updateNumbers() {
    		// Example at ratio 1: scrollOffset 100 is row 100 / 48 = 2, so the top row starts at
    		// level 2 * 5 + 1 = 11.
    		int baseIndex = (int)(scrollOffset / DIFFICULTY_IMAGE_SIZE) * 5 + 1;
    		
    		if (baseIndex == lastBaseIndex) {
    			return;
    		}
    		
    		// Once lastBaseIndex is set, both values have the form 5k + 1, so the difference is a
    		// whole number of rows; its sign gives the direction.
    		int indexModifier = baseIndex - lastBaseIndex;
    		boolean isUpdateAll = true;
    		boolean isDirectionUp = false;
    		if (indexModifier > 0) {
    			isDirectionUp = true;
    		}
    		// Recycle the buttons that scrolled out instead of refreshing all of them
    		if (lastBaseIndex != -1) {
    			// Moving to higher levels by up to 30 (six rows): the top indexModifier buttons
    			// are parked, the rest move up by that many tags, and the parked ones take the
    			// freed bottom tags. With 5, tags 100-104 park at 1100-1104, 105-134 become
    			// 100-129, and 1100-1104 become 130-134, so the old top row becomes the new bottom
    			// row. Walking upwards means each target tag is already vacated.
    			if (isDirectionUp) {
    				
    				if (indexModifier <= 30) {
    					for(int i = 100; i < 100 + indexModifier; i++) {
    						MoveBlock(i, i + 1000);
    					}
    					for(int i = 100 + indexModifier; i <= 100 + 34; i++) {
    						MoveBlock(i, i - indexModifier);
    					}
    					for(int i = 100 + 1000; i < 100 + 1000 + indexModifier; i++) {
    						MoveBlock(i, i - 1000 + 30 + 5 - indexModifier);
    					}
    					isUpdateAll = false;
    				} 
    			} else {
    				// The reverse for lower levels, with indexModifier from -5 to -30. For -5,
    				// tags 130-134 park at 1130-1134, then 129 down to 100 become 134 down to 105,
    				// and the parked ones become 100-104. The middle loop runs from the highest
    				// tag down, so no button is retagged onto a tag another button still holds.
    				if (indexModifier >= -30) {
    					for(int i = 100 + 35 + indexModifier; i <= 100 + 34; i++) {
    						MoveBlock(i, i + 1000);
    					}
    					for(int i = 100 + 34 + indexModifier; i >= 100; i--) {
    						MoveBlock(i, i - indexModifier);
    					}
    					for(int i = 100 + 1000 + 35 + indexModifier; i <= 100 + 1000 + 34;i++) {
    						MoveBlock(i, i - 1000 - (35 + indexModifier));
    					}
    					isUpdateAll = false;
    				}
    			}
    			
    		}
    		boolean isHighlightVisible = false;
    		for( CCNode aCCNode : _blockHolder.getChildren()) {
    				int tag = aCCNode.getTag();
    				int num = baseIndex + (tag - 100);
    				
    				
    				// Without a full redraw, only the buttons that took new tags are refreshed.
    				// After moving to lower levels these are tags 100 to 100 - indexModifier - 1;
    				// after moving to higher ones, 135 - indexModifier to 134. The others already
    				// show their level and were only moved. A full redraw covers every tag from
    				// 100.
    				if ( (!isUpdateAll && 
    						(
    							(!isDirectionUp && tag >= 100 && tag < 100 - indexModifier) || 
    							(isDirectionUp && tag >= 100 + 35 - indexModifier && tag <= 100 + 34)
    						)
    					) || 
    					(
    						isUpdateAll && tag >= 100
    					)
    				) {
    					// Levels beyond getLevelCount hide their button through the else branch
    					// below. The touch hit test then ignores those buttons too, since it skips
    					// hidden nodes.
    					if (pack != null && num <= pack.getLevelCount()) 
	    				{
	    					aCCNode.setVisible(true);
	    					
	    					CCBitmapFontAtlas label = (CCBitmapFontAtlas) aCCNode.getChildByTag(TAG_LABEL);
	    					label.setString("" + num);
	    					
	    					// The par and best decorations start hidden and are shown again only
	    					// for an unlocked level further down.
	    					CCBitmapFontAtlas parLabel = (CCBitmapFontAtlas) aCCNode.getChildByTag(TAG_PAR);
	    					parLabel.setVisible(false);
	    					CCSprite parLabelBackground = (CCSprite) aCCNode.getChildByTag(TAG_PAR_BACKGROUND);
	    					parLabelBackground.setVisible(false);
	    					
	    					CCSprite bestLabelBackgroundGold = (CCSprite) aCCNode.getChildByTag(TAG_BEST_BACKGROUND_GOLD);
	    					bestLabelBackgroundGold.setVisible(false);
	    					CCSprite bestLabelBackgroundWhite = (CCSprite) aCCNode.getChildByTag(TAG_BEST_BACKGROUND_WHITE);
	    					bestLabelBackgroundWhite.setVisible(false);
	    					CCBitmapFontAtlas bestLabel = (CCBitmapFontAtlas) aCCNode.getChildByTag(TAG_BEST);
	    					bestLabel.setVisible(false);

	    					CCSprite levelBackground = (CCSprite) aCCNode.getChildByTag(TAG_BACKGROUND);
		                    CCSprite levelBackgroundLocked = (CCSprite) aCCNode.getChildByTag(TAG_BACKGROUND_LOCKED);
		                    // A level numbered above getLockLevel is drawn locked: grey number,
		                    // locked backdrop, and no miniature, par or best. The continue also
		                    // skips the current-level marker check at the end of the loop.
		                    if (num > pack.getLockLevel())
		                    {
		                    	CCSpriteSheet spriteSheet = (CCSpriteSheet) aCCNode.getChildByTag(TAG_BLOCKHOLDER);
		                		spriteSheet.setVisible(false);
			                    label.setColor(ccColor3B.ccc3(128, 128, 128));
		                        levelBackground.setVisible(false);
		                        levelBackgroundLocked.setVisible(true);

		                    	continue;
		                    }
		                    else
		                    {
		                    	label.setColor(ccColor3B.ccWHITE);
		                        levelBackground.setVisible(true);
		                        levelBackgroundLocked.setVisible(false);
		                    }
	    					CCSpriteSheet spriteSheet = (CCSpriteSheet) aCCNode.getChildByTag(TAG_BLOCKHOLDER);
	    					spriteSheet.setVisible(true);
	    					
	    					boolean drawCars = true;
		    				if (drawCars) {

		    					boolean regenerateCache = false;
		    					int index = num;
		    					// The cache is reloaded when it is empty, or when num falls
		    					// outside the level ids of its first and last entries.
		    					if (levelCache != null && levelCache.size() > 0) {
		    						Level firstLevel = levelCache.get(0);
		    						Level lastLevel = levelCache.get(levelCache.size() - 1);
		    						if (index < firstLevel.getLevelId() || index > lastLevel.getLevelId()) {
		    							regenerateCache = true;
		    						}
		    					}
		    					if (levelCache == null || levelCache.size() == 0 || regenerateCache) {
		    					
		    						// Cache 200 levels starting up to 100 before the requested one
		    						int cacheSize = 200;
		    						
		    						// Windows start one past a hundred boundary. Level 250 gives
		    						// 200 + 1 - 100 = 101, loading 101-300. Any level up to 199
		    						// gives a start of 1 after the max, loading 1-200.
		    						int first = Math.max(1, (index / 100) * 100 + 1 - 100);
		    						
		    						Puzzles puzzles = BlueBlockFreeActivity.getPuzzles();
		    						if (puzzles != null) {
		    							levelCache = puzzles.getLevels(pack.difficulty, first, cacheSize);
		    							
		    							BestScores bestScores = BlueBlockFreeActivity.getBestScores();
		    							bestScores.fillBest(pack.difficulty, levelCache);
		    						}
		    					}
			    					
		    					// Assumes the cache holds consecutive level ids starting at its
		    					// first entry. updategrid only redraws while getPuzzles() gives the
		    					// source, so levelCache is filled here.
		    					Level level = levelCache.get(num - levelCache.get(0).getLevelId());

		    					// Cells are BLOCK_SIZE apart, starting 2.5 ratio points from the
		    					// left edge. y is measured from the button's bottom, and yStart
		    					// puts row 0's top edge 3 ratio points below the button top.
		    					int blockSize = BLOCK_SIZE;
		    					int xStart = (int) (2.5f * Constants.getRatio());
		    					int yStart = -blockSize - (int) (3 * Constants.getRatio());
		    					int blockBlueCount = 0;
		    					int block2Count = 0;
		    					int block3Count = 0;
				    			int block2VCount = 0;
				    			int block3VCount = 0;
	    					
		    					// All 42 sprites are hidden first, because a recycled button may
		    					// still show blocks from its previous level. The counters then
		    					// hand out sprites of each kind in tag order.
		    					for (CCNode cur : spriteSheet.getChildren()) {
		    						cur.setVisible(false);
		    					}
				    			
				    			// Each row is packed as a 5-bit code of its horizontal blocks
				    			long m = level.getPackedRows();
				    			// Six lines, lowest five bits first: line j is bits 5j to 5j+4, so
				    			// 30 bits are read in all.
				    			for (int j = 0; j <= 5; j++) {
					    			int x = (int) (m & 31);
					    			m = m >> 5;

			    					int x1 = -1, x2 = -1, x3 = -1, x4 = -1;
			    					// Codes 1-21 give the cells (0-5, inclusive) of one or two
			    					// blocks in the line. 1-5 are one two-cell block and 6-9 one
			    					// three-cell block; 10-15 are two two-cell blocks, and 16-21 a
			    					// two-cell plus a three-cell block in either order. Code 0,
			    					// and any code above 21, leaves the line empty. Example: code
			    					// 12 puts blocks on cells 0-1 and 4-5.
			    					switch(x)
			    					{
			    					case 0:
			    						break;
			    					case 1:
			    						x1 = 0; x2 = 1;
			    						break;
			    					case 2:
			    						x1 = 1; x2 = 2;
			    						break;
			    					case 3:
			    						x1 = 2; x2 = 3;
			    						break;
			    					case 4:
			    						x1 = 3; x2 = 4;
		                    			break;
		    						case 5:
		    							x1 = 4; x2 = 5;
		    							break;
		    						case 6:
		    							x1 = 0; x2 = 2;
		    							break;
		    						case 7:
		    							x1 = 1; x2 = 3;
		    							break;
		    						case 8:
		    							x1 = 2; x2 = 4;
		    							break;
		    						case 9:
		    							x1 = 3; x2 = 5;
		    							break;
		    						case 10:
		    							x1 = 0; x2 = 1;
		    							x3 = 2; x4 = 3;
		    							break;
		    						case 11:
		    							x1 = 0; x2 = 1;
		    							x3 = 3; x4 = 4;
		    							break;
		    						case 12:
		    							x1 = 0; x2 = 1;
		    							x3 = 4; x4 = 5;
		    							break;
		    						case 13:
		    							x1 = 1; x2 = 2;
		    							x3 = 3; x4 = 4;
		    							break;
		    						case 14:
		    							x1 = 1; x2 = 2;
	    								x3 = 4; x4 = 5;
	    								break;
	    							case 15:
	    								x1 = 2; x2 = 3;
	    								x3 = 4; x4 = 5;
	    								break;
	    							case 16:
	    								x1 = 0; x2 = 1;
	    								x3 = 2; x4 = 4;
	    								break;
	    							case 17:
	    								x1 = 0; x2 = 1;
	    								x3 = 3; x4 = 5;
	    								break;
	    							case 18:
	    								x1 = 1; x2 = 2;
	    								x3 = 3; x4 = 5;
	    								break;
	    							case 19:
	    								x1 = 0; x2 = 2;
	    								x3 = 3; x4 = 4;
	    								break;
	    							case 20:
	    								x1 = 0; x2 = 2;
	    								x3 = 4; x4 = 5;
	    								break;
	    							case 21:
	    								x1 = 1; x2 = 3;
	    								x3 = 4; x4 = 5;
	    								break;
				    					}
			    					
				    				if (x1 != -1) {
				    					// Row 2 holds the blue block
				    					if (j == 2) {
				    						CCSprite imageBlock = (CCSprite) spriteSheet.getChildByTag(TAG_BLOCKBLUE + blockBlueCount);
			        		    			// Row j's sprite sits j cells below row 0's, so rows
			        		    			// run top to bottom as j grows. x1 picks the column of
			        		    			// the block's left end.
			        		    			imageBlock.setPosition(x1 * blockSize + xStart, yStart + DIFFICULTY_IMAGE_SIZE - (j * blockSize));
			        		    			imageBlock.setVisible(true);
					    					blockBlueCount++;
				    					} else if (x2 - x1 + 1 == 2) {
				    						CCSprite imageBlock = (CCSprite) spriteSheet.getChildByTag(TAG_BLOCK2 + block2Count);
			        		    			imageBlock.setPosition(x1 * blockSize + xStart, yStart + DIFFICULTY_IMAGE_SIZE - (j * blockSize));
			        		    			imageBlock.setVisible(true);
				    						block2Count++;
					    				} else {
				    						CCSprite imageBlock = (CCSprite) spriteSheet.getChildByTag(TAG_BLOCK3 + block3Count);
			        		    			imageBlock.setPosition(x1 * blockSize + xStart, yStart + DIFFICULTY_IMAGE_SIZE - (j * blockSize));
			        		    			imageBlock.setVisible(true);
					    					block3Count++;
					    				}
				    				}
				    				
				    				if (x3 != -1) {
				    					if (j == 2) {
				    						CCSprite imageBlock = (CCSprite) spriteSheet.getChildByTag(TAG_BLOCKBLUE + blockBlueCount);
			        		    			imageBlock.setPosition(x3 * blockSize + xStart, yStart + DIFFICULTY_IMAGE_SIZE - (j * blockSize));
			        		    			imageBlock.setVisible(true);
					    					blockBlueCount++;
				    					} else if (x4 - x3 + 1 == 2) {
				    						CCSprite imageBlock = (CCSprite) spriteSheet.getChildByTag(TAG_BLOCK2 + block2Count);
			        		    			imageBlock.setPosition(x3 * blockSize + xStart, yStart + DIFFICULTY_IMAGE_SIZE - (j * blockSize));
			        		    			imageBlock.setVisible(true);
				    						block2Count++;
					    				} else {
				    						CCSprite imageBlock = (CCSprite) spriteSheet.getChildByTag(TAG_BLOCK3 + block3Count);
			        		    			imageBlock.setPosition(x3 * blockSize + xStart, yStart + DIFFICULTY_IMAGE_SIZE - (j * blockSize));
			        		    			imageBlock.setVisible(true);
				    						block3Count++;
					    				}
				    				}
				    			
				    			}
				    			
				    			// Each column is packed the same way for vertical blocks
				    			m = level.getPackedColumns();
				    			// Same codes per column: j is now the column, and x1..x4 are rows
				    			// counted from the top.
				    			for (int j = 0; j <= 5; j++) {
					    			int x = (int) (m & 31);
					    			m = m >> 5;

			    					int x1 = -1, x2 = -1, x3 = -1, x4 = -1;
			    					switch(x)
			    					{
			    					case 0:
			    						break;
			    					case 1:
			    						x1 = 0; x2 = 1;
			    						break;
			    					case 2:
			    						x1 = 1; x2 = 2;
			    						break;
			    					case 3:
			    						x1 = 2; x2 = 3;
			    						break;
			    					case 4:
			    						x1 = 3; x2 = 4;
		                    			break;
		    						case 5:
		    							x1 = 4; x2 = 5;
		    							break;
		    						case 6:
		    							x1 = 0; x2 = 2;
		    							break;
		    						case 7:
		    							x1 = 1; x2 = 3;
		    							break;
		    						case 8:
		    							x1 = 2; x2 = 4;
		    							break;
		    						case 9:
		    							x1 = 3; x2 = 5;
		    							break;
		    						case 10:
		    							x1 = 0; x2 = 1;
		    							x3 = 2; x4 = 3;
		    							break;
		    						case 11:
		    							x1 = 0; x2 = 1;
		    							x3 = 3; x4 = 4;
		    							break;
		    						case 12:
		    							x1 = 0; x2 = 1;
		    							x3 = 4; x4 = 5;
		    							break;
		    						case 13:
		    							x1 = 1; x2 = 2;
		    							x3 = 3; x4 = 4;
		    							break;
		    						case 14:
		    							x1 = 1; x2 = 2;
	    								x3 = 4; x4 = 5;
	    								break;
	    							case 15:
	    								x1 = 2; x2 = 3;
	    								x3 = 4; x4 = 5;
	    								break;
	    							case 16:
	    								x1 = 0; x2 = 1;
	    								x3 = 2; x4 = 4;
	    								break;
	    							case 17:
	    								x1 = 0; x2 = 1;
	    								x3 = 3; x4 = 5;
	    								break;
	    							case 18:
	    								x1 = 1; x2 = 2;
	    								x3 = 3; x4 = 5;
	    								break;
	    							case 19:
	    								x1 = 0; x2 = 2;
	    								x3 = 3; x4 = 4;
	    								break;
	    							case 20:
	    								x1 = 0; x2 = 2;
	    								x3 = 4; x4 = 5;
	    								break;
	    							case 21:
	    								x1 = 1; x2 = 3;
	    								x3 = 4; x4 = 5;
	    								break;
				    					}
			    					
				    				if (x1 != -1) {
				    					if (x2 - x1 + 1 == 2) {
				    						// The vertical sprite is positioned by its bottom, so
				    						// it goes to the bottom of its last row: one cell
				    						// below row x1 for two cells, two cells below for
				    						// three. Example: column 4 with code 6 (rows 0-2) gets
				    						// a Block3V sprite at x = 4 * BLOCK_SIZE + xStart,
				    						// bottom level with row 2's.
				    						CCSprite imageBlock = (CCSprite) spriteSheet.getChildByTag(TAG_BLOCK2V + block2VCount);
			        		    			imageBlock.setPosition(j * blockSize + xStart, 
			        		    					yStart + DIFFICULTY_IMAGE_SIZE - (x1 * blockSize) - blockSize);
			        		    			imageBlock.setVisible(true);
				    						block2VCount++;
					    				} else {
				    						CCSprite imageBlock = (CCSprite) spriteSheet.getChildByTag(TAG_BLOCK3V + block3VCount);
			        		    			imageBlock.setPosition(j * blockSize + xStart, 
			        		    					yStart + DIFFICULTY_IMAGE_SIZE - (x1 * blockSize) - blockSize * 2);
			        		    			imageBlock.setVisible(true);
				    						block3VCount++;
					    				}
				    				}
				    				
				    				if (x3 != -1) {
					    				if (x4 - x3 + 1 == 2) {
				    						CCSprite imageBlock = (CCSprite) spriteSheet.getChildByTag(TAG_BLOCK2V + block2VCount);
			        		    			imageBlock.setPosition(j * blockSize + xStart, 
			        		    					yStart + DIFFICULTY_IMAGE_SIZE - (x3 * blockSize) - blockSize);
			        		    			imageBlock.setVisible(true);
				    						block2VCount++;
					    				} else {
				    						CCSprite imageBlock = (CCSprite) spriteSheet.getChildByTag(TAG_BLOCK3V + block3VCount);
			        		    			imageBlock.setPosition(j * blockSize + xStart, 
			        		    					yStart + DIFFICULTY_IMAGE_SIZE - (x3 * blockSize) - blockSize * 2);
			        		    			imageBlock.setVisible(true);
				    						block3VCount++;
					    				}
				    				}
				    			
				    			}
								
								// Par always shows for an unlocked level. Best shows only when
								// above 0, on a gold star when it equals par and a white one
								// otherwise. Both stars were hidden above, so a level without a
								// best score shows neither.
								parLabel.setString("" + level.getPar());
								parLabel.setVisible(true);
								parLabelBackground.setVisible(true);
		    					if (level.getBest() > 0) {
		    						bestLabel.setString("" + level.getBest());
		    						bestLabel.setVisible(true);
		    						
		    						if (level.getBest() == level.getPar()) {
		    							bestLabelBackgroundGold.setVisible(true);
		    							bestLabelBackgroundWhite.setVisible(false);
		    						} else {
		    							bestLabelBackgroundGold.setVisible(false);
		    							bestLabelBackgroundWhite.setVisible(true);
		    						}
								} else {
		    						bestLabel.setVisible(false);
								}
	    					}
	                    }
	    				else
	    				{
	    					aCCNode.setVisible(false);
	    					continue;
	    				}
	                }

    				// This check runs for every shown, unlocked button, redrawn or not, so the
    				// marker follows the current level even when rows were only shuffled.
    				if (num == pack.getCurrentLevel())
    				{
    					selButtonHighlight.setPosition(aCCNode.getPosition().x, aCCNode.getPosition().y - DIFFICULTY_IMAGE_SIZE);
    					selButtonHighlight.setVisible(true);
    					isHighlightVisible = true;
    				}
    		}
    		if (!isHighlightVisible) {
    			selButtonHighlight.setVisible(false);
    		}
    		
    		// Stored last, so the next call measures its row shift from what is now on screen.
    		lastBaseIndex = baseIndex;
    }
	
	/**
	 * Runs every 1/30 s for the layer's life. The offset change since the last tick becomes the
	 * fling speed on release. Example at ratio 1: at scrollOffset 47 the holder is raised 47 with
	 * level 1 on top; at 49 it drops back to 1 and level 6 heads the top row, so the picture moves
	 * on smoothly.
	 */
	public void updategrid(float dt) {
		scrollSpeed = scrollOffset - lastScrollOffset;
		lastScrollOffset = scrollOffset;
		
		// Touch handlers only record the target. The holder move and redraw happen here at most
		// once per tick, then the flag is reset. While the puzzle source is missing (between
		// onPause and onResume) the redraw waits for it.
		if (blockHolderPositionY != -1 && BlueBlockFreeActivity.getPuzzles() != null) {
			_blockHolder.setPosition(_blockHolder.getPosition().x, blockHolderPositionY);
	    	
			updateNumbers();
			
			// The thumb follows the scroll unless the finger is dragging it, in which case the
			// touch handlers place it directly. scrollOffset 0 maps to the top of the track and
			// maxOffset to the bottom; half of maxOffset gives emptySpace / 2 + margin, the
			// middle.
			if (selButton != _scroller && pack != null) {
				float margin = 4f * Constants.getRatio();
		    	float emptySpace = LEVELS_HEIGHT - LEVELS_SCROLLER_HEIGHT - margin - margin;
		    	
		        float maxOffset = (float)((Math.ceil(pack.getLevelCount() / 5f) * DIFFICULTY_IMAGE_SIZE - LEVELS_HEIGHT));
		        float position = emptySpace - (scrollOffset / maxOffset) * emptySpace + margin;
		        
		        position = Math.max(8, position);
		    	position = Math.min(LEVELS_HEIGHT - LEVELS_SCROLLER_HEIGHT - margin, position);
		    	
		    	_scroller.setPosition(_scroller.getPosition().x, LEVELS_OFFSET_Y + position);
			}
			blockHolderPositionY = -1;
		}
    }
	
	/**
	 * Handles a moving finger in one of three modes: dragging the thumb, holding a pressed button,
	 * or panning the grid. The two scrolling modes set scrollOffset and queue blockHolderPositionY
	 * rather than redrawing here.
	 */
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
        CCDirector director = CCDirector.sharedDirector();
        CGPoint tapLocation = director.convertToGL( CGPoint.ccp(event.getX(), event.getY() ) );
        // Moves under one point in y since the last handled move are ignored entirely, including
        // the pan checks below. Only y is compared because the grid scrolls only vertically.
        if (Math.abs(tapLocation.y - lastMovedY) < 1) {
        	return super.ccTouchesMoved(event);
        } else {
        	lastMovedY = tapLocation.y;
        }
        
        // A pending press that drifts 10 points from where it started becomes a pan. The press
        // timer is cancelled so it cannot promote the button afterwards.
        if (selButtonDown != null) {
    		CGPoint pointLocal = new CGPoint();
    		convertToNodeSpace(tapLocation.x, tapLocation.y, pointLocal);
    		
    		float offsetFromBeginning = pointLocal.y - panBeginLocationY;
    		if (Math.abs(offsetFromBeginning) >= 10) {
    			selButtonDown = null;
    			isPanning = true;
    			unschedule("updateButtonDownStatus");
    		}
        }
        
        if (selButton != null) {
	    	if (selButton == _scroller && pack != null)
	    	{
	            CGPoint pointLocal = new CGPoint();
	    		convertToNodeSpace(tapLocation.x, tapLocation.y, pointLocal);

	    		float margin = 4f * Constants.getRatio();
	    		float position = pointLocal.y + _dragOffset.y - LEVELS_OFFSET_Y;
	    		
	    		position = Math.max(margin, position);
	    		position = Math.min(LEVELS_HEIGHT - LEVELS_SCROLLER_HEIGHT - margin, position);
	    		
	    		selButton.setPosition(selButton.getPosition().x, LEVELS_OFFSET_Y + position);
	    		
	    		float emptySpace = LEVELS_HEIGHT - LEVELS_SCROLLER_HEIGHT - margin - margin;
    			position -= margin;
    			
	            float maxOffset = (float)((Math.ceil(pack.getLevelCount() / 5f) * DIFFICULTY_IMAGE_SIZE - LEVELS_HEIGHT));
	            if (maxOffset < 0) {
	            	maxOffset = 0;
	            }
	    		// Thumb position maps linearly and inverted onto scrollOffset. After the margin is
	    		// removed, position emptySpace (track top) gives 0 and position 0 (track bottom)
	    		// gives maxOffset. A thumb a quarter of the way down, at 0.75 * emptySpace, gives
	    		// 0.25 * maxOffset.
	    		scrollOffset = ((emptySpace - position) / emptySpace) * maxOffset;
	    		blockHolderPositionY = scrollOffset % DIFFICULTY_IMAGE_SIZE;
	    		
	    		return true;
	    	}
	    	else
	    	{
	    		CGPoint pointLocal = new CGPoint();
	    		CGRect rectLocal = new CGRect();
	    		selButton.convertToNodeSpace(tapLocation.x, tapLocation.y, pointLocal);
		    	CGPoint position = selButton.getPositionRef();
		    	CGPoint anchorPoint = selButton.getAnchorPointRef();
		        CGSize  size = selButton.getContentSizeRef();
		        rectLocal.set(
		       		 position.x - size.width * anchorPoint.x, 
		       		 position.y - size.height * anchorPoint.y, 
		       		 size.width, 
		       		 size.height);
		        
		        CGPointUtil.zero(rectLocal.origin);
		        
		        // A confirmed press shows its dim square only while the finger is still over the
		        // button, previewing whether release will select it.
		        if( CGRect.containsPoint(rectLocal, pointLocal) ) {
	        		selButtonBackground.setVisible(true);
		        }
		        else
		        {
		        	selButtonBackground.setVisible(false);
		        }
		        
		        return true;
	    	}
        } else if (isPanning && pack != null) {
   			CGPoint pointLocal = new CGPoint();
   			convertToNodeSpace(tapLocation.x, tapLocation.y, pointLocal);
   			
   			float offsetFromBeginning = pointLocal.y - panBeginLocationY;
    		scrollOffset = panBeginScrollOffset + offsetFromBeginning;
    		
            float minOffset = 0;
            float maxOffset = (float)((Math.ceil(pack.getLevelCount() / 5f) * DIFFICULTY_IMAGE_SIZE - LEVELS_HEIGHT));
            if (maxOffset < 0) {
            	maxOffset = 0;
            }
        	scrollOffset = Math.max(scrollOffset, minOffset);
        	scrollOffset = Math.min(scrollOffset, maxOffset);
        	blockHolderPositionY = scrollOffset % DIFFICULTY_IMAGE_SIZE;
   			
        	return true;
        } else {
        	return super.ccTouchesMoved(event);
        }
    }
	
	/**
	 * Clears every touch state and the press timer. A fling already running is left to finish.
	 */
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		selButtonDown = null;
		isPanning = false;
		unschedule("updateButtonDownStatus");
		
		if (selButton != null)
		{
			selButtonBackground.setVisible(false);
			selButton = null;
			
			return true;
		}
		return super.ccTouchesCancelled(event);
	}
	
	/**
	 * Finishes the gesture. A press still inside its 0.1 s delay is promoted first, so a quick tap
	 * counts as a selection.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
        CCDirector director = CCDirector.sharedDirector();
        CGPoint tapLocation = director.convertToGL( CGPoint.ccp(event.getX(), event.getY() ) );
        
		if (selButtonDown != null) {
			selButton = selButtonDown;
			selButtonDown = null;
			
			selButtonBackground.setPosition(selButton.getPosition().x, selButton.getPosition().y - DIFFICULTY_IMAGE_SIZE);
			selButtonBackground.setVisible(true);
			unschedule("updateButtonDownStatus");
		}
		
		if (selButton != null)
		{
			if (selButton == _scroller && pack != null)
			{
	    		CGPoint pointLocal = new CGPoint();
	    		convertToNodeSpace(tapLocation.x, tapLocation.y, pointLocal);

	    		float margin = 4f * Constants.getRatio();
	    		float position = pointLocal.y + _dragOffset.y - LEVELS_OFFSET_Y;
	    		
	    		position = Math.max(margin, position);
	    		position = Math.min(LEVELS_HEIGHT - LEVELS_SCROLLER_HEIGHT - margin, position);
	    		
	    		selButton.setPosition(selButton.getPosition().x, LEVELS_OFFSET_Y + position);
	    		
	    		float emptySpace = LEVELS_HEIGHT - LEVELS_SCROLLER_HEIGHT - margin - margin;
    			position -= margin;
    			
	            float maxOffset = (float)((Math.ceil(pack.getLevelCount() / 5f) * DIFFICULTY_IMAGE_SIZE - LEVELS_HEIGHT));
	            if (maxOffset < 0) {
	            	maxOffset = 0;
	            }
	    		scrollOffset = ((emptySpace - position) / emptySpace) * maxOffset;
	    		blockHolderPositionY = scrollOffset % DIFFICULTY_IMAGE_SIZE;
	            
	            selButton = null;
	    		return true;
	    	}
	    	else
	    	{
	    		CGPoint pointLocal = new CGPoint();
	    		CGRect rectLocal = new CGRect();
	    		selButton.convertToNodeSpace(tapLocation.x, tapLocation.y, pointLocal);
		    	CGPoint position = selButton.getPositionRef();
		    	CGPoint anchorPoint = selButton.getAnchorPointRef();
		        CGSize  size = selButton.getContentSizeRef();
		        rectLocal.set(
		       		 position.x - size.width * anchorPoint.x, 
		       		 position.y - size.height * anchorPoint.y, 
		       		 size.width, 
		       		 size.height);
		        
		        CGPointUtil.zero(rectLocal.origin);
		        
		        // A level is chosen only when the finger is released over the button it pressed.
		        // Anywhere else just clears the dim square.
		        if( CGRect.containsPoint(rectLocal, pointLocal) ) {
		        	
		        	// The locked backdrop's visibility, set in updateNumbers, marks the level as
		        	// locked.
		        	CCSprite levelBackgroundLocked = (CCSprite) selButton.getChildByTag(TAG_BACKGROUND_LOCKED);
		        	if (levelBackgroundLocked.getVisible()) {
		        		SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.poperror);
		        	} else {
			        	// The level number is rebuilt from scrollOffset and the button's tag the
			        	// same way updateNumbers numbers it. At ratio 1, offset 100 gives base 11,
			        	// and tag 107 gives level 18.
			        	int baseIndex = (int)(scrollOffset / DIFFICULTY_IMAGE_SIZE) * 5 + 1;
			        	int num = baseIndex + (selButton.getTag() - 100);
			        	// The parent must be a GameLayer; any other parent makes this cast throw a
			        	// ClassCastException.
			        	GameLayer layer = (GameLayer) this.getParent();
				        layer.selectLevel(num);
		        	}
		        }
		        selButtonBackground.setVisible(false);
		        
		        selButton = null;
		        return true;
	    	}
		} else if (isPanning) {
			isPanning = false;
			// A fling needs more than 10 points of scroll in the last tick (300 points per second
			// at 30 ticks); slower releases just stop.
			if (Math.abs(scrollSpeed) > 10) {
				scrollDistance = scrollSpeed;
				isDecelerating = true;
				schedule("decelerateScrolling", decelerateScrollingFrequency);
				
				return true;
			}
		}
		return super.ccTouchesEnded(event);
	}
	
	/**
	 * Fling step run every 1/30 s: scrollDistance shrinks by 10% per tick and is added to
	 * scrollOffset. The fling stops at either end of the range, or once a step is one point or
	 * less. A release speed of 20 lasts 29 ticks and travels about 171 points if no end is hit.
	 */
	public void decelerateScrolling(float dt) {
		// Without a pack there is no range to scroll in, so the fling ends at once.
		if (pack == null) {
			unschedule("decelerateScrolling");
			isDecelerating = false;
			return;
		}
		float decelerationRate = 0.9f;
		
		scrollDistance *= decelerationRate;
		scrollOffset += scrollDistance;
		
		Boolean stopDeceleration = false;
		
        float minOffset = 0;
        float maxOffset = (float)(Math.ceil(pack.getLevelCount() / 5f) * DIFFICULTY_IMAGE_SIZE - LEVELS_HEIGHT);
        if (maxOffset < 0) {
        	maxOffset = 0;
        }
		
        if (scrollOffset < minOffset) {
        	scrollOffset = minOffset;
        	stopDeceleration = true;
        }
        if (scrollOffset > maxOffset) {
        	scrollOffset = maxOffset;
        	stopDeceleration = true;
        }
		
		if (Math.abs(scrollDistance) <= 1)
		{
			stopDeceleration = true;
		}
		
		if (stopDeceleration)
		{
			unschedule("decelerateScrolling");
			isDecelerating = false;
		}
		
		// The redraw is queued even on the tick that stops the fling, so the clamped end position
		// is shown.
		blockHolderPositionY = scrollOffset % DIFFICULTY_IMAGE_SIZE;
	}

}
