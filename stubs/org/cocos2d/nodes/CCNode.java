// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
// Keeps the scene graph, its geometry, actions and schedules; nothing is drawn.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode {
    protected List<CCNode> children_ = new ArrayList<CCNode>();
    protected float scaleX_ = 1;
    protected float scaleY_ = 1;

    private CCNode parent;
    private int tag = -1;
    private int zOrder;
    private final CGPoint position = new CGPoint();
    private final CGPoint anchorPoint = new CGPoint();
    private final CGSize contentSize = new CGSize();
    private float rotation;
    private boolean visible = true;
    private boolean running;
    private final List<CCAction> actions = new ArrayList<CCAction>();
    /** Method name to {interval, time since the last call}. */
    private final Map<String, float[]> schedules = new LinkedHashMap<String, float[]>();

    public static CCNode node() {
        return new CCNode();
    }

    public CCNode addChild(CCNode child) {
        return addChild(child, 0);
    }

    /**
     * Nothing checks that the child has no parent yet, which cocos2d asserts. A child added twice
     * would sit in both lists.
     */
    public CCNode addChild(CCNode child, int z) {
        int i = 0;
        while (i < children_.size() && children_.get(i).zOrder <= z) {
            i++;
        }
        child.zOrder = z;
        child.parent = this;
        children_.add(i, child);
        if (running) {
            child.onEnter();
        }
        return this;
    }

    public CCNode getChildByTag(int aTag) {
        for (CCNode child : children_) {
            if (child.tag == aTag) {
                return child;
            }
        }
        return null;
    }

    public List<CCNode> getChildren() {
        return children_;
    }

    public CCNode getParent() {
        return parent;
    }

    public void removeFromParentAndCleanup(boolean cleanup) {
        if (parent != null) {
            parent.children_.remove(this);
            detach(this, cleanup);
        }
    }

    public void removeAllChildren(boolean cleanup) {
        List<CCNode> old = new ArrayList<CCNode>(children_);
        children_.clear();
        for (CCNode child : old) {
            detach(child, cleanup);
        }
    }

    private static void detach(CCNode child, boolean cleanup) {
        if (child.running) {
            child.onExit();
        }
        if (cleanup) {
            child.cleanup();
        }
        child.parent = null;
    }

    public void onEnter() {
        running = true;
        for (CCNode child : new ArrayList<CCNode>(children_)) {
            child.onEnter();
        }
    }

    public void onExit() {
        running = false;
        for (CCNode child : new ArrayList<CCNode>(children_)) {
            child.onExit();
        }
    }

    /** Stops the actions and schedules of this node and all below it. */
    public void cleanup() {
        actions.clear();
        schedules.clear();
        for (CCNode child : new ArrayList<CCNode>(children_)) {
            child.cleanup();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setTag(int aTag) {
        tag = aTag;
    }

    public int getTag() {
        return tag;
    }

    public void setPosition(CGPoint p) {
        setPosition(p.x, p.y);
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }

    public CGPoint getPosition() {
        return CGPoint.make(position.x, position.y);
    }

    public CGPoint getPositionRef() {
        return position;
    }

    public void setAnchorPoint(float x, float y) {
        anchorPoint.x = x;
        anchorPoint.y = y;
    }

    public CGPoint getAnchorPointRef() {
        return anchorPoint;
    }

    public void setContentSize(CGSize size) {
        setContentSize(size.width, size.height);
    }

    public void setContentSize(float width, float height) {
        contentSize.width = width;
        contentSize.height = height;
    }

    public CGSize getContentSize() {
        return CGSize.make(contentSize.width, contentSize.height);
    }

    public CGSize getContentSizeRef() {
        return contentSize;
    }

    public void setScale(float scale) {
        scaleX_ = scale;
        scaleY_ = scale;
    }

    public void setScaleX(float scale) {
        scaleX_ = scale;
    }

    public void setScaleY(float scale) {
        scaleY_ = scale;
    }

    public void setRotation(float degrees) {
        rotation = degrees;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public boolean getVisible() {
        return visible;
    }

    /** In the parent's space; rotation is not applied. */
    public CGRect getBoundingBox() {
        float w = contentSize.width * scaleX_;
        float h = contentSize.height * scaleY_;
        return CGRect.make(position.x - anchorPoint.x * w, position.y - anchorPoint.y * h, w, h);
    }

    /** From screen (GL) space into this node's own space, through every ancestor, root first. */
    public void convertToNodeSpace(float x, float y, CGPoint out) {
        List<CCNode> chain = new ArrayList<CCNode>();
        for (CCNode n = this; n != null; n = n.parent) {
            chain.add(0, n);
        }
        // Rotation is skipped, unlike cocos2d's full affine transform, so points on rotated nodes
        // map differently here.
        for (CCNode n : chain) {
            x = (x - n.position.x) / n.scaleX_ + n.anchorPoint.x * n.contentSize.width;
            y = (y - n.position.y) / n.scaleY_ + n.anchorPoint.y * n.contentSize.height;
        }
        out.x = x;
        out.y = y;
    }

    public void runAction(CCAction action) {
        action.start(this);
        actions.add(action);
    }

    public void schedule(String selector, float interval) {
        schedules.put(selector, new float[] { interval, 0 });
    }

    public void unschedule(String selector) {
        schedules.remove(selector);
    }

    /** One frame of the director's clock: advances the actions and calls the schedules that are due. */
    public void tick(float dt) {
        if (actions.isEmpty() && schedules.isEmpty()) {
            return;
        }
        for (CCAction action : new ArrayList<CCAction>(actions)) {
            if (actions.contains(action) && action.step(dt) >= 0) {
                actions.remove(action);
            }
        }
        for (Map.Entry<String, float[]> entry : new ArrayList<Map.Entry<String, float[]>>(schedules.entrySet())) {
            float[] timer = entry.getValue();
            if (schedules.get(entry.getKey()) != timer) {
                continue;
            }
            timer[1] += dt;
            if (timer[1] >= timer[0]) {
                timer[1] = 0;
                // Passes this frame's dt, not the time since the last call that cocos2d's timers
                // pass. For example, a 0.5 s schedule ticked by 0.016 s frames is called with
                // 0.016, not about 0.5.
                call(this, entry.getKey(), new Class<?>[] { float.class }, dt);
            }
        }
    }

    /** Calls a public method by name, as the engine's selectors do. */
    public static void call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method m = target.getClass().getMethod(name, types);
            m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public void visit(GL10 gl) {
        if (visible) {
            for (CCNode child : new ArrayList<CCNode>(children_)) {
                child.visit(gl);
            }
        }
    }
}
