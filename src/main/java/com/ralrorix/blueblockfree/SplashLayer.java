/*
 * Splash screen: scene() wraps a new SplashLayer in a CCScene, and the constructor adds a single
 * background sprite loaded as RGB_565, scaled to cover the display and centered on it.
 */
package com.ralrorix.blueblockfree;

import android.graphics.Bitmap;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

public class SplashLayer extends CCLayer {
	
private final CCSprite _background;
	
	public static CCScene scene() {
		
		CCScene scene = CCScene.node();
		CCLayer layer = new SplashLayer();
		scene.addChild(layer);
		
		return scene;
	}
	
	protected SplashLayer() {
		
		CGSize winSize = CCDirector.sharedDirector().displaySize();

		CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.RGB_565);
		_background = CCSprite.sprite(Constants.getBackgroundImageName());

		// Scale the background to fill the screen.
		float bgScaleX = winSize.getWidth() / _background.getBoundingBox().size.width;
		float bgScaleY = winSize.getHeight() / _background.getBoundingBox().size.height;
		// The larger factor covers the whole display and crops the other axis. A 480x320 image on
		// an 800x480 display gets max(1.667, 1.5) = 1.667, so its height grows to 533 and
		// overflows.
		float bgScale = Math.max(bgScaleX, bgScaleY);
		_background.setScale(bgScale);
		_background.setPosition(winSize.getWidth() / 2, winSize.getHeight() / 2);
		addChild(_background);

		// Restores ARGB_8888 so textures loaded afterwards keep alpha.
		CCTexture2D.setDefaultAlphaPixelFormat(Bitmap.Config.ARGB_8888);
	}

}
