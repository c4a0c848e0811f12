// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.types;

public class CGRect {
    public CGPoint origin = new CGPoint();
    public CGSize size = new CGSize();

    public static CGRect make(float x, float y, float width, float height) {
        CGRect r = new CGRect();
        r.set(x, y, width, height);
        return r;
    }

    public void set(float x, float y, float width, float height) {
        origin.x = x;
        origin.y = y;
        size.width = width;
        size.height = height;
    }

    /** Edges count as inside. */
    public static boolean containsPoint(CGRect r, CGPoint p) {
        return p.x >= r.origin.x && p.x <= r.origin.x + r.size.width
            && p.y >= r.origin.y && p.y <= r.origin.y + r.size.height;
    }
}
