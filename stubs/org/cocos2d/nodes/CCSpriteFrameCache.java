// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.nodes;

import java.util.HashSet;
import java.util.Set;

/** Only keeps the names: CCSprite.sprite(frameName, true) loads the asset of that name. */
public class CCSpriteFrameCache {
    private static final CCSpriteFrameCache instance = new CCSpriteFrameCache();
    private final Set<String> plists = new HashSet<String>();

    public static CCSpriteFrameCache sharedSpriteFrameCache() {
        return instance;
    }

    public void addSpriteFrames(String plist) {
        plists.add(plist);
    }
}
