// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

public class CCDelayTime extends CCAction {
    public static CCDelayTime action(float t) {
        return new CCDelayTime(t);
    }

    private CCDelayTime(float t) {
        super(t);
    }

    @Override
    protected void update(float t) {
    }
}
