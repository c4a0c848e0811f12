/*
 * Gives a plain node the colour and opacity interface by storing both values and pushing each new
 * value down to its direct children, so a group of sprites and labels can be tinted or faded
 * through one parent. The stored values are what the getters return, and the node itself draws
 * nothing with them.
 */
package com.ralrorix.blueblockfree;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;

//Extend this class instead of extending CCNode directly if you want opacity and colour support
public class ARCCNode extends CCNode implements CCRGBAProtocol {
	
	/**
	 * Starts fully opaque, 255 being the top of the 0–255 range, and white, which leaves child
	 * textures untinted.
	 */
	int opacity_ = 255;
	ccColor3B color_ = ccColor3B.ccWHITE;
	
	@Override
	public void setColor(ccColor3B color) {
		color_ = color;
		
		// Guard for a node with no child list; the colour is still stored for getColor.
		if (children_ != null) {
			for ( CCNode child : children_) {
				// The match is on the exact class, so subclasses such as ARCCSprite and
				// grandchildren are not recoloured, and a child added later keeps its own colour.
				if (child.getClass().equals(CCSprite.class))	{						
					CCSprite textureChild = (CCSprite) child;
					textureChild.setColor(color);			
				}
				if (child.getClass().equals(CCLabel.class))	{						
					CCLabel labelChild = (CCLabel) child;
					labelChild.setColor(color);					
				}
			}
		}
	}

	@Override
	public ccColor3B getColor() {
		return color_;
	}

	@Override
	public void setOpacity(int opacity) {
		opacity_ = opacity;
		
		if (children_ != null) {
			for ( CCNode child : children_) {
				if (child.getClass().equals(CCSprite.class))	{						
					CCSprite textureChild = (CCSprite) child;
					textureChild.setOpacity(opacity);			
				}
				if (child.getClass().equals(CCLabel.class))	{						
					CCLabel labelChild = (CCLabel) child;
					labelChild.setOpacity(opacity);					
				}
			}
		}
	}

	/**
	 * Ignored, because doesOpacityModifyRGB reports false whatever is passed here.
	 */
	@Override
	public void setOpacityModifyRGB(boolean modify) {
	}

	@Override
	public int getOpacity() {
		return opacity_;
	}

	@Override
	public boolean doesOpacityModifyRGB() {
		return false;
	}

}
