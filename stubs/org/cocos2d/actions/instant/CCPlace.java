// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;

public class CCPlace extends CCAction {
    private final CGPoint position;

    public static CCPlace action(CGPoint pos) {
        return new CCPlace(pos);
    }

    private CCPlace(CGPoint pos) {
        super(0);
        position = pos;
    }

    @Override
    protected void update(float t) {
        target.setPosition(position);
    }
}
