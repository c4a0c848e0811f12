// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.types;

public class CGSize {
    public float width;
    public float height;

    public static CGSize make(float width, float height) {
        CGSize s = new CGSize();
        s.width = width;
        s.height = height;
        return s;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
