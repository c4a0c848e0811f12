// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/** Runs its actions one after another; each starts when the one before it ends. */
public class CCSequence extends CCAction {
    private final CCAction[] actions;
    private int index;

    public static CCSequence actions(CCAction... actions) {
        return new CCSequence(actions);
    }

    private CCSequence(CCAction[] actions) {
        super(0);
        this.actions = actions;
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        index = 0;
        actions[0].start(aTarget);
    }

    @Override
    public float step(float dt) {
        while (index < actions.length) {
            dt = actions[index].step(dt);
            if (dt < 0) {
                return -1;
            }
            index++;
            if (index < actions.length) {
                actions[index].start(target);
            }
        }
        return dt;
    }

    @Override
    protected void update(float t) {
    }
}
