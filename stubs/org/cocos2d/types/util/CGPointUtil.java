// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.types.util;

import org.cocos2d.types.CGPoint;

public class CGPointUtil {
    public static void zero(CGPoint p) {
        p.x = 0;
        p.y = 0;
    }
}
