// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;

/** Takes the target's opacity from where it is to 255. */
public class CCFadeIn extends CCAction {
    private final int to;
    private int from;

    public static CCFadeIn action(float t) {
        return new CCFadeIn(t, 255);
    }

    protected CCFadeIn(float t, int to) {
        super(t);
        this.to = to;
    }

    @Override
    public void start(CCNode aTarget) {
        super.start(aTarget);
        // The engine fades in from 0, not from the current opacity.
        from = ((CCRGBAProtocol) aTarget).getOpacity();
    }

    @Override
    protected void update(float t) {
        ((CCRGBAProtocol) target).setOpacity(Math.round(from + (to - from) * t));
    }
}
