// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/**
 * Restarting drops the frame's leftover time; cocos2d carries it over.
 */
public class CCRepeatForever extends CCAction {
    private final CCAction other;

    public static CCRepeatForever action(CCAction action) {
        return new CCRepeatForever(action);
    }

    private CCRepeatForever(CCAction action) {
        super(0);
        other = action;
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        other.start(aTarget);
    }

    @Override
    public float step(float dt) {
        if (other.step(dt) >= 0) {
            other.start(target);
        }
        return -1;
    }

    @Override
    protected void update(float t) {
    }
}
