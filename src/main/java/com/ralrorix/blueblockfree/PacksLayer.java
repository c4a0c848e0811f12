/*
 * Builds a pack-selection screen: a backdrop and a three-by-three grid of nine buttons, each
 * linked to one entry of BlueBlockFreeActivity.packs. Each button shows the pack's progress as a
 * label, plus a faint trophy when the pack's lock level is past its level count. Touch handling is
 * a press-and-release cycle kept in selButton. ccTouchesBegan picks the pressed button and shows a
 * translucent overlay on it, ccTouchesMoved shows the overlay only while the finger stays inside
 * that button, and ccTouchesEnded calls the parent GameLayer's selectPack with the button's tag
 * when the release is inside. ccTouchesCancelled and ccTouchesEnded both clear the selection, so
 * the next press can start a new cycle.
 */
package com.ralrorix.blueblockfree;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCLabel.TextAlignment;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.types.util.CGPointUtil;

public class PacksLayer extends CCLayer {

	/**
	 * Grid sizes are multiplied by Constants.getRatio() once, when the class is initialized, so a
	 * later change in the ratio does not move the layout. DIFFICULTY_IMAGE_SIZE is the grid
	 * spacing and also the overlay's width and height, so it must match the button image size.
	 */
	private static final float DIFFICULTY_IMAGE_SIZE		= 87 * Constants.getRatio();
	private static final float DIFFICULTY_IMAGE_OFFSET_X	= 31 * Constants.getRatio();
	private static final float DIFFICULTY_IMAGE_OFFSET_Y	= 30 * Constants.getRatio();
	
	private static final float DIFFICULTY_FONT_SIZE			= 10 * Constants.getRatio();
	/**
	 * Offsets of the trophy image within a button, measured from the button's bottom-left corner.
	 */
	private static final float TROPHY_IMAGE_OFFSET_X		= 9 * Constants.getRatio();
	private static final float TROPHY_IMAGE_OFFSET_Y		= 10 * Constants.getRatio();
	/**
	 * Label box, as wide as a button so that centered text is centered on the button.
	 */
	private static final float LABEL_SIZE_X					= 87 * Constants.getRatio();
	private static final float LABEL_SIZE_Y					= 10 * Constants.getRatio();
	
	private final CCSprite _background;
	/**
	 * Button currently held down; null means no press is in progress. It is set only by
	 * ccTouchesBegan and read by the move, end and cancel handlers.
	 */
	private CCSprite selButton = null;
	/**
	 * A single overlay created once and moved onto whichever button is pressed, instead of one
	 * overlay per button.
	 */
	private CCColorLayer selButtonBackground = null;
	
	/**
	 * Every button reads packs.get(0) through packs.get(8), so the packs list must hold at least
	 * nine entries before this runs, or get throws.
	 */
	protected PacksLayer() {
		
		super();
		
		CCSprite sprite, spriteLabel;
		CCLabel label;
		String labelText;
		float x, y;
		Pack pack;

		// Backdrop
		CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
		// The backdrop is the only texture loaded as RGB_565, which has no alpha channel. The
		// format is switched back right after so that the buttons, trophies and labels made later
		// keep their transparency.
		_background = CCSprite.sprite(Constants.getBackDropImageName());
		_background.setAnchorPoint(0, 0);
		_background.setPosition(0, 0);
		addChild(_background);
		// Any sprite created before this line would also be loaded without alpha, so new
		// backdrop-like images must go above it and everything else below.
		CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_8888);
		
		// x and y mark the bottom-left of the grid. The top row (tags 1 to 3) sits at y + 2 *
		// size, the middle row (4 to 6) at y + size and the bottom row (7 to 9) at y, with columns
		// at x, x + size and x + 2 * size. With a ratio of 1, tag 5 lands at (31 + 87, 30 + 87) =
		// (118, 117).
		x = DIFFICULTY_IMAGE_OFFSET_X;
		y = DIFFICULTY_IMAGE_OFFSET_Y;
		
		//Kids
		sprite = CCSprite.sprite("Difficulty_Button" + Constants.getImageNameSuffix());
		// The tag ties the button to pack index tag - 1 and is the value passed to selectPack.
		// ccTouchesBegan looks buttons up by tags 1 to 9, so those tags must stay unique among
		// this layer's children.
		sprite.setTag(1);
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(x,  y + 2 * DIFFICULTY_IMAGE_SIZE);
		
		spriteLabel = CCSprite.sprite("Difficulty_Kids" + Constants.getImageNameSuffix());
		spriteLabel.setAnchorPoint(0, 0);
		spriteLabel.setPosition(0, 0);
		sprite.addChild(spriteLabel);
		
		pack = BlueBlockFreeActivity.packs.get(0);
		// The trophy shows only when the lock level is past the last level. For example, with 30
		// levels the trophy appears at a lock level of 31 and not at 30.
		if (pack.getLockLevel() > pack.getLevelCount()) {
			spriteLabel = CCSprite.sprite("Trophy" + Constants.getImageNameSuffix());
			spriteLabel.setAnchorPoint(0, 0);
			spriteLabel.setPosition(TROPHY_IMAGE_OFFSET_X, TROPHY_IMAGE_OFFSET_Y);
			// Opacity 50 out of 255 leaves the trophy faint behind the difficulty name.
			spriteLabel.setOpacity(50);
			sprite.addChild(spriteLabel);
		}
		
		// Shows the count of levels before the lock level. A lock level of 12 with 30 levels reads
		// "11 / 30", and a finished pack with lock level 31 reads "30 / 30".
		labelText = String.valueOf(pack.getLockLevel() - 1) + " / " + String.valueOf(pack.getLevelCount());
		label = CCLabel.makeLabel(labelText, CGSize.make(LABEL_SIZE_X, LABEL_SIZE_Y), TextAlignment.CENTER, "fonts/HelveticaBold.ttf", DIFFICULTY_FONT_SIZE);
		label.setColor(ccColor3B.ccc3(205, 164, 134));
		label.setAnchorPoint(0f, 0f);
		// The label sits 12 scaled units above the button's bottom edge, spanning the full button
		// width.
		label.setPosition(0, 12 * Constants.getRatio());
		sprite.addChild(label);
		
		addChild(sprite);

		//Easy
		sprite = CCSprite.sprite("Difficulty_Button" + Constants.getImageNameSuffix());
		// Top row, middle column, pack index 1.
		sprite.setTag(2);
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(x + DIFFICULTY_IMAGE_SIZE, y + 2 * DIFFICULTY_IMAGE_SIZE);
		
		spriteLabel = CCSprite.sprite("Difficulty_Easy" + Constants.getImageNameSuffix());
		spriteLabel.setAnchorPoint(0, 0);
		spriteLabel.setPosition(0, 0);
		sprite.addChild(spriteLabel);
		
		pack = BlueBlockFreeActivity.packs.get(1);
		if (pack.getLockLevel() > pack.getLevelCount()) {
			spriteLabel = CCSprite.sprite("Trophy" + Constants.getImageNameSuffix());
			spriteLabel.setAnchorPoint(0, 0);
			spriteLabel.setPosition(TROPHY_IMAGE_OFFSET_X, TROPHY_IMAGE_OFFSET_Y);
			spriteLabel.setOpacity(50);
			sprite.addChild(spriteLabel);
		}

		labelText = String.valueOf(pack.getLockLevel() - 1) + " / " + String.valueOf(pack.getLevelCount());
		label = CCLabel.makeLabel(labelText, CGSize.make(LABEL_SIZE_X, LABEL_SIZE_Y), TextAlignment.CENTER, "fonts/HelveticaBold.ttf", DIFFICULTY_FONT_SIZE);
		label.setColor(ccColor3B.ccc3(205, 164, 134));
		label.setAnchorPoint(0, 0);
		label.setPosition(0, 12 * Constants.getRatio());
		sprite.addChild(label);

		addChild(sprite);

		//Medium
		sprite = CCSprite.sprite("Difficulty_Button" + Constants.getImageNameSuffix());
		// Top row, right column, pack index 2.
		sprite.setTag(3);
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(x + 2 * DIFFICULTY_IMAGE_SIZE, y + 2 * DIFFICULTY_IMAGE_SIZE);
		
		spriteLabel = CCSprite.sprite("Difficulty_Medium" + Constants.getImageNameSuffix());
		spriteLabel.setAnchorPoint(0, 0);
		spriteLabel.setPosition(0, 0);
		sprite.addChild(spriteLabel);
		
		pack = BlueBlockFreeActivity.packs.get(2);
		if (pack.getLockLevel() > pack.getLevelCount()) {
			spriteLabel = CCSprite.sprite("Trophy" + Constants.getImageNameSuffix());
			spriteLabel.setAnchorPoint(0, 0);
			spriteLabel.setPosition(TROPHY_IMAGE_OFFSET_X, TROPHY_IMAGE_OFFSET_Y);
			spriteLabel.setOpacity(50);
			sprite.addChild(spriteLabel);
		}

		labelText = String.valueOf(pack.getLockLevel() - 1) + " / " + String.valueOf(pack.getLevelCount());
		label = CCLabel.makeLabel(labelText, CGSize.make(LABEL_SIZE_X, LABEL_SIZE_Y), TextAlignment.CENTER, "fonts/HelveticaBold.ttf", DIFFICULTY_FONT_SIZE);
		label.setColor(ccColor3B.ccc3(205, 164, 134));
		label.setAnchorPoint(0, 0);
		label.setPosition(0, 12 * Constants.getRatio());
		sprite.addChild(label);

		addChild(sprite);

		//Hard
		sprite = CCSprite.sprite("Difficulty_Button" + Constants.getImageNameSuffix());
		// Middle row, left column, pack index 3.
		sprite.setTag(4);
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(x, y + DIFFICULTY_IMAGE_SIZE);
		
		spriteLabel = CCSprite.sprite("Difficulty_Hard" + Constants.getImageNameSuffix());
		spriteLabel.setAnchorPoint(0, 0);
		spriteLabel.setPosition(0, 0);
		sprite.addChild(spriteLabel);
		
		pack = BlueBlockFreeActivity.packs.get(3);
		if (pack.getLockLevel() > pack.getLevelCount()) {
			spriteLabel = CCSprite.sprite("Trophy" + Constants.getImageNameSuffix());
			spriteLabel.setAnchorPoint(0, 0);
			spriteLabel.setPosition(TROPHY_IMAGE_OFFSET_X, TROPHY_IMAGE_OFFSET_Y);
			spriteLabel.setOpacity(50);
			sprite.addChild(spriteLabel);
		}

		labelText = String.valueOf(pack.getLockLevel() - 1) + " / " + String.valueOf(pack.getLevelCount());
		label = CCLabel.makeLabel(labelText, CGSize.make(LABEL_SIZE_X, LABEL_SIZE_Y), TextAlignment.CENTER, "fonts/HelveticaBold.ttf", DIFFICULTY_FONT_SIZE);
		label.setColor(ccColor3B.ccc3(205, 164, 134));
		label.setAnchorPoint(0, 0);
		label.setPosition(0, 12 * Constants.getRatio());
		sprite.addChild(label);

		addChild(sprite);

		//Expert
		sprite = CCSprite.sprite("Difficulty_Button" + Constants.getImageNameSuffix());
		// Middle row, centre, pack index 4.
		sprite.setTag(5);
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(x + DIFFICULTY_IMAGE_SIZE, y + DIFFICULTY_IMAGE_SIZE);
		
		spriteLabel = CCSprite.sprite("Difficulty_Expert" + Constants.getImageNameSuffix());
		spriteLabel.setAnchorPoint(0, 0);
		spriteLabel.setPosition(0, 0);
		sprite.addChild(spriteLabel);
		
		pack = BlueBlockFreeActivity.packs.get(4);
		if (pack.getLockLevel() > pack.getLevelCount()) {
			spriteLabel = CCSprite.sprite("Trophy" + Constants.getImageNameSuffix());
			spriteLabel.setAnchorPoint(0, 0);
			spriteLabel.setPosition(TROPHY_IMAGE_OFFSET_X, TROPHY_IMAGE_OFFSET_Y);
			spriteLabel.setOpacity(50);
			sprite.addChild(spriteLabel);
		}

		labelText = String.valueOf(pack.getLockLevel() - 1) + " / " + String.valueOf(pack.getLevelCount());
		label = CCLabel.makeLabel(labelText, CGSize.make(LABEL_SIZE_X, LABEL_SIZE_Y), TextAlignment.CENTER, "fonts/HelveticaBold.ttf", DIFFICULTY_FONT_SIZE);
		label.setColor(ccColor3B.ccc3(205, 164, 134));
		label.setAnchorPoint(0, 0);
		label.setPosition(0, 12 * Constants.getRatio());
		sprite.addChild(label);

		addChild(sprite);

		//Crazy
		sprite = CCSprite.sprite("Difficulty_Button" + Constants.getImageNameSuffix());
		// Middle row, right column, pack index 5.
		sprite.setTag(6);
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(x + 2 * DIFFICULTY_IMAGE_SIZE, y + DIFFICULTY_IMAGE_SIZE);
		
		spriteLabel = CCSprite.sprite("Difficulty_Crazy" + Constants.getImageNameSuffix());
		spriteLabel.setAnchorPoint(0, 0);
		spriteLabel.setPosition(0, 0);
		sprite.addChild(spriteLabel);
		
		pack = BlueBlockFreeActivity.packs.get(5);
		if (pack.getLockLevel() > pack.getLevelCount()) {
			spriteLabel = CCSprite.sprite("Trophy" + Constants.getImageNameSuffix());
			spriteLabel.setAnchorPoint(0, 0);
			spriteLabel.setPosition(TROPHY_IMAGE_OFFSET_X, TROPHY_IMAGE_OFFSET_Y);
			spriteLabel.setOpacity(50);
			sprite.addChild(spriteLabel);
		}

		labelText = String.valueOf(pack.getLockLevel() - 1) + " / " + String.valueOf(pack.getLevelCount());
		label = CCLabel.makeLabel(labelText, CGSize.make(LABEL_SIZE_X, LABEL_SIZE_Y), TextAlignment.CENTER, "fonts/HelveticaBold.ttf", DIFFICULTY_FONT_SIZE);
		label.setColor(ccColor3B.ccc3(205, 164, 134));
		label.setAnchorPoint(0, 0);
		label.setPosition(0, 12 * Constants.getRatio());
		sprite.addChild(label);

		addChild(sprite);

		//2X Medium
		sprite = CCSprite.sprite("Difficulty_Button" + Constants.getImageNameSuffix());
		// Bottom row, left column, pack index 6.
		sprite.setTag(7);
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(x, y);
		
		spriteLabel = CCSprite.sprite("Difficulty_2XMedium" + Constants.getImageNameSuffix());
		spriteLabel.setAnchorPoint(0, 0);
		spriteLabel.setPosition(0, 0);
		sprite.addChild(spriteLabel);
		
		pack = BlueBlockFreeActivity.packs.get(6);
		if (pack.getLockLevel() > pack.getLevelCount()) {
			spriteLabel = CCSprite.sprite("Trophy" + Constants.getImageNameSuffix());
			spriteLabel.setAnchorPoint(0, 0);
			spriteLabel.setPosition(TROPHY_IMAGE_OFFSET_X, TROPHY_IMAGE_OFFSET_Y);
			spriteLabel.setOpacity(50);
			sprite.addChild(spriteLabel);
		}

		labelText = String.valueOf(pack.getLockLevel() - 1) + " / " + String.valueOf(pack.getLevelCount());
		label = CCLabel.makeLabel(labelText, CGSize.make(LABEL_SIZE_X, LABEL_SIZE_Y), TextAlignment.CENTER, "fonts/HelveticaBold.ttf", DIFFICULTY_FONT_SIZE);
		label.setColor(ccColor3B.ccc3(205, 164, 134));
		label.setAnchorPoint(0, 0);
		label.setPosition(0, 12 * Constants.getRatio());
		sprite.addChild(label);

		addChild(sprite);

		//2X Hard
		sprite = CCSprite.sprite("Difficulty_Button" + Constants.getImageNameSuffix());
		// Bottom row, middle column, pack index 7.
		sprite.setTag(8);
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(x + DIFFICULTY_IMAGE_SIZE, y);
		
		spriteLabel = CCSprite.sprite("Difficulty_2XHard" + Constants.getImageNameSuffix());
		spriteLabel.setAnchorPoint(0, 0);
		spriteLabel.setPosition(0, 0);
		sprite.addChild(spriteLabel);
		
		pack = BlueBlockFreeActivity.packs.get(7);
		if (pack.getLockLevel() > pack.getLevelCount()) {
			spriteLabel = CCSprite.sprite("Trophy" + Constants.getImageNameSuffix());
			spriteLabel.setAnchorPoint(0, 0);
			spriteLabel.setPosition(TROPHY_IMAGE_OFFSET_X, TROPHY_IMAGE_OFFSET_Y);
			spriteLabel.setOpacity(50);
			sprite.addChild(spriteLabel);
		}

		labelText = String.valueOf(pack.getLockLevel()  - 1) + " / " + String.valueOf(pack.getLevelCount());
		label = CCLabel.makeLabel(labelText, CGSize.make(LABEL_SIZE_X, LABEL_SIZE_Y), TextAlignment.CENTER, "fonts/HelveticaBold.ttf", DIFFICULTY_FONT_SIZE);
		label.setColor(ccColor3B.ccc3(205, 164, 134));
		label.setAnchorPoint(0, 0);
		label.setPosition(0, 12 * Constants.getRatio());
		sprite.addChild(label);

		addChild(sprite);
		
		//2X Expert
		sprite = CCSprite.sprite("Difficulty_Button" + Constants.getImageNameSuffix());
		// Bottom row, right column, pack index 8.
		sprite.setTag(9);
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(x + 2 * DIFFICULTY_IMAGE_SIZE, y);
		
		spriteLabel = CCSprite.sprite("Difficulty_2XExpert" + Constants.getImageNameSuffix());
		spriteLabel.setAnchorPoint(0, 0);
		spriteLabel.setPosition(0, 0);
		sprite.addChild(spriteLabel);
		
		pack = BlueBlockFreeActivity.packs.get(8);
		if (pack.getLockLevel() > pack.getLevelCount()) {
			spriteLabel = CCSprite.sprite("Trophy" + Constants.getImageNameSuffix());
			spriteLabel.setAnchorPoint(0, 0);
			spriteLabel.setPosition(TROPHY_IMAGE_OFFSET_X, TROPHY_IMAGE_OFFSET_Y);
			spriteLabel.setOpacity(50);
			sprite.addChild(spriteLabel);
		}

		labelText = String.valueOf(pack.getLockLevel() - 1)  + " / " + String.valueOf(pack.getLevelCount());
		label = CCLabel.makeLabel(labelText, CGSize.make(LABEL_SIZE_X, LABEL_SIZE_Y), TextAlignment.CENTER, "fonts/HelveticaBold.ttf", DIFFICULTY_FONT_SIZE);
		label.setColor(ccColor3B.ccc3(205, 164, 134));
		label.setAnchorPoint(0, 0);
		label.setPosition(0, 12 * Constants.getRatio());
		sprite.addChild(label);

		addChild(sprite);

		// Selection background
		selButtonBackground = CCColorLayer.node(ccColor4B.ccc4(0,  0,  0,  70), DIFFICULTY_IMAGE_SIZE, DIFFICULTY_IMAGE_SIZE);
		selButtonBackground.setAnchorPoint(0, 0);
		selButtonBackground.setVisible(false);
		addChild(selButtonBackground);

		// Registers this layer as a targeted, swallowing touch delegate at priority 0. When
		// ccTouchesBegan returns true, the later move, end and cancel events of that touch come
		// back to this layer.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		setIsTouchEnabled(true);
		
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		
		CCSprite button;
		CGPoint glCoord, nodeCoord, pos, pnt;
		CGRect r;
		CGSize size;
		
		// Android reports touches with y growing downward from the top. convertToGL turns the
		// point into OpenGL space, where y grows upward, to match node positions.
		glCoord = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		// A new press is accepted only when none is active, so a second finger while a button is
		// held returns false and is ignored.
		if (selButton == null) {
			// Tags are checked from 1 to 9, and the first button containing the point wins. Grid
			// cells do not overlap, so at most one can match.
			for (int i = 1; i <= 9; i++ ) {
				
				button = (CCSprite) getChildByTag(i);
				if (button != null) {

					nodeCoord = new CGPoint();
					r = new CGRect();
					// The touch is converted into the button's own coordinates. Zeroing the
					// rectangle's origin afterwards leaves r as (0, 0, width, height) in that
					// space, so the test is simply whether the local point lies within the content
					// size. For example, with a height of 87 a local y of 90 misses.
					button.convertToNodeSpace(glCoord.x, glCoord.y, nodeCoord);
					pos = button.getPositionRef();
					pnt = button.getAnchorPointRef();
					size = button.getContentSizeRef();
					r.set(pos.x - size.width * pnt.x, pos.y - size.height * pnt.y, size.width, size.height);
					CGPointUtil.zero(r.origin);
					if (CGRect.containsPoint(r, nodeCoord)) {
						selButton = button;
						// Copying the button's position is enough to cover it because both the
						// overlay and the buttons use a (0, 0) anchor and share the same size.
						selButtonBackground.setPosition(button.getPosition());
						selButtonBackground.setVisible(true);
						return true;
					}
					
				}
				
			}
		}
		// Returning false leaves the touch unclaimed, so this layer gets no further events for it.
		return false;

	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		
		boolean handled = true;
		CGPoint glCoord, nodeCoord, pos, pnt;
		CGRect r;
		CGSize size;
		
		glCoord = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		// The selection is kept even when the finger slides off. The overlay is just hidden, so
		// sliding back onto the same button lights it again, and no other button can become
		// selected mid-drag.
		if (selButton != null) {

			nodeCoord = new CGPoint();
			r = new CGRect();
			selButton.convertToNodeSpace(glCoord.x, glCoord.y, nodeCoord);
			pos = selButton.getPositionRef();
			pnt = selButton.getAnchorPointRef();
			size = selButton.getContentSizeRef();
			r.set(pos.x - size.width * pnt.x, pos.y - size.height * pnt.y, size.width, size.height);
			CGPointUtil.zero(r.origin);
			if (CGRect.containsPoint(r, nodeCoord)) {
				selButtonBackground.setVisible(true);
			} else {
				selButtonBackground.setVisible(false);
			}
			
		} else {
			
			// With no press in progress, the event is passed to the base layer's handling.
			handled = super.ccTouchesMoved(event);
		}
		return handled;

	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event) {
		
		boolean handled;

		// A cancelled touch drops the selection without choosing a pack.
		if (selButton != null) {
			selButtonBackground.setVisible(false);
			selButton = null;
			handled = true;
		} else {
			handled = super.ccTouchesCancelled(event);
		}
		
		return handled;

	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		
		boolean handled;
		CGPoint glCoord, nodeCoord, pos, pnt;
		CGRect r;
		CGSize size;

		glCoord = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		// The same local-space hit test as in ccTouchesBegan decides whether the release counts as
		// a tap on the held button.
		if (selButton != null) {
			
			nodeCoord = new CGPoint();
			r = new CGRect();
			selButton.convertToNodeSpace(glCoord.x, glCoord.y, nodeCoord);
			pos = selButton.getPositionRef();
			pnt = selButton.getAnchorPointRef();
			size = selButton.getContentSizeRef();
			r.set(pos.x - size.width * pnt.x, pos.y - size.height * pnt.y, size.width, size.height);
			CGPointUtil.zero(r.origin);
			// A pack is chosen only when the release is still inside the pressed button, passing
			// its tag from 1 to 9. The cast requires this layer's parent to be a GameLayer.
			if (CGRect.containsPoint(r, nodeCoord)) {
				((GameLayer) getParent()).selectPack(selButton.getTag());
			}
			
			// The selection is cleared whether or not a pack was chosen, so the next
			// ccTouchesBegan can accept a new press.
			selButtonBackground.setVisible(false);
			selButton = null;
			handled = true;

		} else {
			// With no press in progress, the end event goes to the base layer.
			handled = super.ccTouchesEnded(event);
		}
		
		return handled;

	}
	
}
