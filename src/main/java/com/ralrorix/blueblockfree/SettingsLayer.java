/*
 * Settings panel with two horizontal sliders: the first, labelled MUSIC, drives the SoundEngine
 * sound volume, and the second drives the effects volume. The constructor builds the background,
 * labels, rotated track sprites and draggable scroller sprites, places each scroller to match the
 * engine's current volume, and registers for targeted touches. Touching a scroller stores it in
 * selButton along with a grab offset. Each move then clamps the scroller along its track and sends
 * the resulting 0–1 ratio to the engine. Ending or cancelling the touch clears selButton, and
 * ending an effects drag plays a sample effect.
 */
package com.ralrorix.blueblockfree;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.util.CGPointUtil;

public class SettingsLayer extends CCLayer {

    private static final String TAG = "SettingsLayer";

    /**
     * Every layout constant is multiplied by Constants.getRatio() once, at class load, so the
     * whole panel scales with that ratio.
     */
    private static final float SLIDER1_POSITION_X = 29.0f * Constants.getRatio();
    private static final float SLIDER1_POSITION_Y = 230.0f * Constants.getRatio();

    private static final float SLIDER2_POSITION_X = SLIDER1_POSITION_X;
    private static final float SLIDER2_POSITION_Y = 160.0f * Constants.getRatio();

    /**
     * LEVELS_HEIGHT is the track length along x, because the track sprite is rotated;
     * SCROLLER_HEIGHT is the scroller's extent along that same axis.
     */
    private static final float LEVELS_HEIGHT = 262.0f * Constants.getRatio();

    private static final float SLIDER_WIDTH = 21.0f * Constants.getRatio();
    private static final float SCROLLER_HEIGHT = 33.0f * Constants.getRatio();

    private final CCSprite _scroller2;
    private final CCSprite _background;
    private final CCSprite _scroller1;

    private final CCSprite tutorialButton = null;
    private final CCLabel tutorialButtonLabel = null;

    /**
     * The scroller being dragged, or null when no drag is in progress; it is set in ccTouchesBegan
     * and cleared in ccTouchesEnded and ccTouchesCancelled.
     */
    private CCSprite selButton = null;

    /**
     * Negated touch point in the scroller's own space; adding it to later touch x keeps the same
     * grab point under the finger instead of snapping the scroller's left edge to it.
     */
    CGPoint _dragOffset;

    protected SettingsLayer() {

        // The background is loaded as RGB_565, without alpha; the format is switched back to
        // ARGB_8888 before the labels and slider sprites so they keep transparency.
        CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
        _background = CCSprite.sprite(Constants.getBackPanelImageName());
        _background.setAnchorPoint(0, 0);
        _background.setPosition(0, 0);
        addChild(_background);

        CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_8888);

        String text = "MUSIC";
        CCLabel label = CCLabel.makeLabel(text, CGSize.make(120.0f * Constants.getRatio(), 12.0f * Constants.getRatio()), CCLabel.TextAlignment.LEFT, "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
        label.setColor(ccColor3B.ccWHITE);
        label.setAnchorPoint(0, 0);
        label.setPosition(SLIDER1_POSITION_X, SLIDER1_POSITION_Y + SLIDER_WIDTH + 8.0f * Constants.getRatio());
        addChild(label);

        CCSprite levelsSprite = CCSprite.sprite(Constants.getLevelsSliderImageName());
        // A -90 rotation about the bottom-left anchor swings the sprite to the left of its
        // position, so placing it at X + LEVELS_HEIGHT makes the track span X to X +
        // LEVELS_HEIGHT.
        levelsSprite.setRotation(-90);
        levelsSprite.setAnchorPoint(0, 0);
        levelsSprite.setPosition(SLIDER1_POSITION_X + LEVELS_HEIGHT, SLIDER1_POSITION_Y);
        addChild(levelsSprite);

        _scroller1 = CCSprite.sprite(Constants.getLevelsScrollerHImageName());
        _scroller1.setAnchorPoint(0, 0);
        // This placement is provisional; it is overwritten below once the current volume is known.
        _scroller1.setPosition(SLIDER1_POSITION_X + 4 * Constants.getRatio(), SLIDER1_POSITION_Y);
        addChild(_scroller1);

        text = "SOUND EFFECTS";
        label = CCLabel.makeLabel(text, CGSize.make(120.0f * Constants.getRatio(), 12.0f * Constants.getRatio()), CCLabel.TextAlignment.LEFT, "fonts/HelveticaBold.ttf", Constants.getScoreFontSize());
        label.setColor(ccColor3B.ccWHITE);
        label.setAnchorPoint(0, 0);
        label.setPosition(SLIDER2_POSITION_X, SLIDER2_POSITION_Y + SLIDER_WIDTH + 8.0f * Constants.getRatio());
        addChild(label);

        levelsSprite = CCSprite.sprite(Constants.getLevelsSliderImageName());
        levelsSprite.setRotation(-90);
        levelsSprite.setAnchorPoint(0, 0);
        levelsSprite.setPosition(SLIDER2_POSITION_X + LEVELS_HEIGHT, SLIDER2_POSITION_Y);
        addChild(levelsSprite);

        _scroller2 = CCSprite.sprite(Constants.getLevelsScrollerHImageName());
        _scroller2.setAnchorPoint(0, 0);
        _scroller2.setPosition(SLIDER2_POSITION_X + 4 * Constants.getRatio(), SLIDER2_POSITION_Y);
        addChild(_scroller2);

        float soundVol = SoundEngine.sharedEngine().getSoundsVolume();
        // minVal is the inset kept at each end of the track, and maxVal is the scroller's travel.
        // At ratio 1, maxVal = 262 - 33 - 4 - 4 = 221, so volume 0.5 puts the scroller at 29 + 4 +
        // 110.5 = 143.5.
        float minVal = 4 * Constants.getRatio();
        float maxVal = LEVELS_HEIGHT - SCROLLER_HEIGHT - minVal - minVal;

        _scroller1.setPosition(SLIDER1_POSITION_X + minVal + maxVal * soundVol, SLIDER1_POSITION_Y);

        soundVol = SoundEngine.sharedEngine().getEffectsVolume();
        _scroller2.setPosition(SLIDER2_POSITION_X + minVal + maxVal * soundVol, SLIDER2_POSITION_Y);

        // Priority 0 with swallowing on: a touch this layer claims by returning true from
        // ccTouchesBegan is not offered to other targeted handlers.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
        setIsTouchEnabled(true);
    }


    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        boolean ret = false;
        // Converts screen coordinates, which have their origin at the top-left, to GL coordinates
        // with a bottom-left origin to match node positions.
        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));

        // Scrollers are hit-tested only when no drag is active; otherwise control goes straight to
        // the background test.
        if (selButton == null) {
            if (_scroller1 != null) {

                CGPoint local = new CGPoint();
                CGRect rect = new CGRect();
                _scroller1.convertToNodeSpace(p.x, p.y, local);
                CGPoint pos = _scroller1.getPositionRef();
                CGPoint anchor = _scroller1.getAnchorPointRef();
                CGSize size = _scroller1.getContentSizeRef();
                // local is already in the scroller's own space, so the rect is moved to origin
                // (0,0) and only its size matters. Shifting it down one height and tripling it
                // makes the hit area run from -h to 2h, one scroller height beyond each edge.
                rect.set(pos.x - (size.width * anchor.x), pos.y - (size.height * anchor.y), size.width, size.height);
                CGPointUtil.zero(rect.origin);
                rect.origin.y -= rect.size.height;
                rect.size.height *= 3;
                if (CGRect.containsPoint(rect, local)) {
                    selButton = _scroller1;
                    _dragOffset = CGPoint.ccp(-local.x, -local.y);
                    return true;
                }
            }

            if (_scroller2 != null) {

                CGPoint local = new CGPoint();
                CGRect rect = new CGRect();
                _scroller2.convertToNodeSpace(p.x, p.y, local);
                CGPoint pos = _scroller2.getPositionRef();
                CGPoint anchor = _scroller2.getAnchorPointRef();
                CGSize size = _scroller2.getContentSizeRef();
                rect.set(pos.x - (size.width * anchor.x), pos.y - (size.height * anchor.y), size.width, size.height);
                CGPointUtil.zero(rect.origin);
                rect.origin.y -= rect.size.height;
                rect.size.height *= 3;
                if (CGRect.containsPoint(rect, local)) {
                    selButton = _scroller2;
                    _dragOffset = CGPoint.ccp(-local.x, -local.y);
                    return true;
                }
            }

            if (tutorialButton != null) {
                CGPoint local = new CGPoint();
                CGRect rect = new CGRect();
                tutorialButton.convertToNodeSpace(p.x, p.y, local);
                CGPoint pos = tutorialButton.getPositionRef();
                CGPoint anchor = tutorialButton.getAnchorPointRef();
                CGSize size = tutorialButton.getContentSizeRef();
                rect.set(pos.x - (size.width * anchor.x), pos.y - (size.height * anchor.y), size.width, size.height);
                CGPointUtil.zero(rect.origin);
                if (CGRect.containsPoint(rect, local)) {
                    selButton = tutorialButton;
                    _dragOffset = CGPoint.ccp(-local.x, -local.y);
                    return true;
                }
            }
        }

        // A touch anywhere on the background returns true, which claims it even when no scroller
        // was hit.
        if (_background != null) {
            CGPoint local = new CGPoint();
            CGRect rect = new CGRect();
            _background.convertToNodeSpace(p.x, p.y, local);
            CGPoint pos = _background.getPositionRef();
            CGPoint anchor = _background.getAnchorPointRef();
            CGSize size = _background.getContentSizeRef();
            rect.set(pos.x - (size.width * anchor.x), pos.y - (size.height * anchor.y), size.width, size.height);
            CGPointUtil.zero(rect.origin);
            if (CGRect.containsPoint(rect, local)) {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        boolean ret = false;
        CGPoint p = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));

        if (selButton != null) {

            if (selButton == _scroller1) {

                CGPoint local = new CGPoint();
                convertToNodeSpace(p.x, p.y, local);

                // Converts the touch into an offset along the track, relative to
                // SLIDER1_POSITION_X, then clamps it to the range minVal to LEVELS_HEIGHT -
                // SCROLLER_HEIGHT - minVal.
                float x = local.x + _dragOffset.x - SLIDER1_POSITION_X;
                float minVal = 4 * Constants.getRatio();
                x = Math.max(minVal, x);
                x = Math.min(LEVELS_HEIGHT - SCROLLER_HEIGHT - minVal, x);

                // Positions within 5 scaled units of the left end snap to minVal so that zero
                // volume can be reached: at ratio 1, x = 7 is below 9 and becomes 4, giving volume
                // 0.
                if (x < minVal + 5 * Constants.getRatio())
                    x = minVal;

                selButton.setPosition(SLIDER1_POSITION_X + x, selButton.getPosition().y);

                // Volume is (x - minVal) / maxVal. At the right limit, x = 262 - 33 - 4 = 225,
                // which gives (225 - 4) / 221 = 1.
                float maxVal = LEVELS_HEIGHT - SCROLLER_HEIGHT - minVal - minVal;
                x -= minVal;
                float soundVol = x / maxVal;
                SoundEngine.sharedEngine().setSoundVolume(soundVol);

                return true;
            } else if (selButton == _scroller2) {

                // Mirrors the first slider but uses the second track's origin and sets the effects
                // volume.
                CGPoint local = new CGPoint();
                convertToNodeSpace(p.x, p.y, local);

                float x = local.x + _dragOffset.x - SLIDER2_POSITION_X;
                float minVal = 4 * Constants.getRatio();
                x = Math.max(minVal, x);
                x = Math.min(LEVELS_HEIGHT - SCROLLER_HEIGHT - minVal, x);

                if (x < minVal + 5 * Constants.getRatio())
                    x = minVal;

                selButton.setPosition(SLIDER2_POSITION_X + x, selButton.getPosition().y);

                float maxVal = LEVELS_HEIGHT - SCROLLER_HEIGHT - minVal - minVal;
                x -= minVal;
                float soundVol = x / maxVal;
                SoundEngine.sharedEngine().setEffectsVolume(soundVol);

                return true;
            }
        }
        ret = super.ccTouchesMoved(event);
        return ret;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        boolean ret = false;
        // Cancelling a drag keeps whatever volume the last move set.
        if (selButton != null) {
            selButton = null;
            ret = true;
        } else ret = super.ccTouchesCancelled(event);
        return ret;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        boolean ret;
        if (selButton != null) {
            // Plays tocstone at the effects volume just chosen.
            if (selButton == _scroller2)
                SoundEngine.sharedEngine().playEffect(CCDirector.sharedDirector().getActivity(), R.raw.tocstone);

            if (selButton == tutorialButton)
                ((GameLayer) getParent()).startTutorial(true);

            selButton = null;
            ret = true;
        } else ret = super.ccTouchesEnded(event);
        return ret;
    }
}
