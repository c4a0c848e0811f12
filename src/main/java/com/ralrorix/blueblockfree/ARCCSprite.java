package com.ralrorix.blueblockfree;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

//Extend this class instead of extending CCSprite directly if you want parent opacity support
//Class uses the factory design pattern as originally used by CCSprite
public class ARCCSprite extends CCSprite {


	/** creates a CCSprite from the filepath relative to the app's Resources folder */
	public static CCSprite sprite( String filepath ) {

		return createSprite(filepath);

	}	
	
	public ARCCSprite(String filepath) {
		super(filepath);
	}

	/**
	 * Factory in the style of CCSprite.sprite. sprite() returns the same object, typed as
	 * CCSprite.
	 */
	public static ARCCSprite createSprite( String filepath ) {

		ARCCSprite sprite = new ARCCSprite(filepath);
		return sprite;

	}
	
	@Override
	public void setOpacity(int anOpacity)
	{
		super.setOpacity(anOpacity);
		
		if (children_ != null) {
			for ( CCNode child : children_) {
				// As in ARCCNode, only exact CCSprite and CCLabel children get the opacity, and
				// only one level deep.
				if (child.getClass().equals(CCSprite.class))	{						
					CCSprite textureChild = (CCSprite) child;
					textureChild.setOpacity(anOpacity);			
				}
				if (child.getClass().equals(CCLabel.class))	{						
					CCLabel labelChild = (CCLabel) child;
					labelChild.setOpacity(anOpacity);					
				}
			}
		}
	}
}
