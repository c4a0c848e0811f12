// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

/** An action runs on one node over its duration, advanced by the director's frames. */
public abstract class CCAction {
    protected CCNode target;
    protected final float duration;
    private float elapsed;

    protected CCAction(float duration) {
        this.duration = duration;
    }

    public void start(CCNode aTarget) {
        target = aTarget;
        elapsed = 0;
    }

    /** Advances by dt; returns the time left over once the action is done, or -1 while it runs. */
    public float step(float dt) {
        elapsed += dt;
        update(duration <= 0 ? 1 : Math.min(1, elapsed / duration));
        // The engine's step returns nothing; this one reports the time left over so that a
        // sequence can pass it on.
        return elapsed >= duration ? elapsed - duration : -1;
    }

    /** t runs from 0 to 1 over the duration. */
    protected abstract void update(float t);
}
