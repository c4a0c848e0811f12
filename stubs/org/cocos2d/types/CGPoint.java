// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.types;

public class CGPoint {
    public float x;
    public float y;

    public static CGPoint ccp(float x, float y) {
        return make(x, y);
    }

    public static CGPoint make(float x, float y) {
        CGPoint p = new CGPoint();
        p.x = x;
        p.y = y;
        return p;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
