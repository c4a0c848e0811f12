// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

/** Calls the target's public no-argument method of that name. */
public class CCCallFunc extends CCAction {
    private final Object callee;
    private final String selector;

    public static CCCallFunc action(Object target, String selector) {
        return new CCCallFunc(target, selector);
    }

    private CCCallFunc(Object target, String selector) {
        super(0);
        callee = target;
        this.selector = selector;
    }

    @Override
    protected void update(float t) {
        CCNode.call(callee, selector, new Class<?>[0]);
    }
}
