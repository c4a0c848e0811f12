// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/** Moves linearly from where the node is when the move starts, ending exactly at the end point. */
public class CCMoveTo extends CCAction {
    private final CGPoint end;
    private CGPoint begin;

    public static CCMoveTo action(float t, CGPoint pos) {
        return new CCMoveTo(t, pos);
    }

    private CCMoveTo(float t, CGPoint pos) {
        super(t);
        end = CGPoint.make(pos.x, pos.y);
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        begin = aTarget.getPosition();
    }

    @Override
    protected void update(float t) {
        if (t >= 1) {
            target.setPosition(end.x, end.y);
        } else {
            target.setPosition(begin.x + (end.x - begin.x) * t, begin.y + (end.y - begin.y) * t);
        }
    }
}
