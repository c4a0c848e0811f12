// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;

/** A node showing an image from the assets; its content size is the image's size in pixels. */
public class CCSprite extends CCNode implements CCRGBAProtocol {
    private CCTexture2D texture;
    private int opacity = 255;
    private ccColor3B color = ccColor3B.ccWHITE;

    protected CCSprite() {
        setAnchorPoint(0.5f, 0.5f);
    }

    public CCSprite(String filepath) {
        this();
        texture = CCTextureCache.sharedTextureCache().addImage(filepath);
        setContentSize(texture.getWidth(), texture.getHeight());
    }

    public static CCSprite sprite(String filepath) {
        return new CCSprite(filepath);
    }

    /** The frame of that name is read from the asset of that name. */
    public static CCSprite sprite(String frameName, boolean isFrame) {
        return new CCSprite(frameName);
    }

    public void setTexture(CCTexture2D aTexture) {
        texture = aTexture;
    }

    public CCTexture2D getTexture() {
        return texture;
    }

    public void setColor(ccColor3B aColor) {
        color = aColor;
    }

    public ccColor3B getColor() {
        return color;
    }

    public void setOpacity(int anOpacity) {
        opacity = anOpacity;
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Ignored in this stub, unlike cocos2d, where it makes opacity scale the displayed color.
     */
    public void setOpacityModifyRGB(boolean modify) {
    }

    public boolean doesOpacityModifyRGB() {
        return false;
    }
}
