// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

/**
 * Targeted delegates are asked first, lowest priority number first; one that claims a touch gets
 * the rest of it, and when it swallows, no standard delegate (a touch-enabled layer of the running
 * scene) sees that touch.
 */
public class CCTouchDispatcher {
    private static final CCTouchDispatcher instance = new CCTouchDispatcher();

    private static class Handler {
        CCLayer delegate;
        int priority;
        boolean swallows;
        /**
         * Claims are kept per delegate rather than per touch, as cocos2d does, so a delegate
         * cannot claim one finger and pass over another here.
         */
        boolean claimed;
    }

    private final List<Handler> targeted = new ArrayList<Handler>();

    public static CCTouchDispatcher sharedDispatcher() {
        return instance;
    }

    public void addTargetedDelegate(CCLayer delegate, int priority, boolean swallowsTouches) {
        removeDelegate(delegate);
        Handler h = new Handler();
        h.delegate = delegate;
        h.priority = priority;
        h.swallows = swallowsTouches;
        int i = 0;
        while (i < targeted.size() && targeted.get(i).priority <= priority) {
            i++;
        }
        targeted.add(i, h);
    }

    public void removeDelegate(CCLayer delegate) {
        for (Handler h : new ArrayList<Handler>(targeted)) {
            if (h.delegate == delegate) {
                targeted.remove(h);
            }
        }
    }

    public void dispatch(MotionEvent event) {
        int action = event.getActionMasked();
        boolean began = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
        boolean ends = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL;
        boolean swallowed = false;
        for (Handler h : new ArrayList<Handler>(targeted)) {
            if (!targeted.contains(h) || !h.delegate.isRunning()) {
                continue;
            }
            if (began) {
                h.claimed |= h.delegate.ccTouchesBegan(event);
            } else if (h.claimed) {
                deliver(h.delegate, action, event);
                h.claimed = !ends;
            } else {
                continue;
            }
            if (h.claimed || !began) {
                swallowed = h.swallows;
                if (swallowed) {
                    break;
                }
            }
        }
        if (!swallowed) {
            for (CCNode node : CCDirector.sharedDirector().runningNodes()) {
                if (node instanceof CCLayer && ((CCLayer) node).isTouchEnabled() && node.isRunning()) {
                    CCLayer layer = (CCLayer) node;
                    if (began) {
                        layer.ccTouchesBegan(event);
                    } else {
                        deliver(layer, action, event);
                    }
                }
            }
        }
    }

    private static void deliver(CCLayer layer, int action, MotionEvent event) {
        if (action == MotionEvent.ACTION_MOVE) {
            layer.ccTouchesMoved(event);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            layer.ccTouchesCancelled(event);
        } else {
            layer.ccTouchesEnded(event);
        }
    }
}
