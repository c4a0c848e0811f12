// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

/**
 * While a scene runs and the director is not paused, a frame is posted on the main looper every
 * animation interval; each frame advances every running node's actions and schedules by the
 * SystemClock time since the frame before.
 */
public class CCDirector {
    private static final CCDirector instance = new CCDirector();

    private Activity activity;
    private Handler handler;
    private CCScene runningScene;
    private long intervalMillis = 16;
    private long lastFrame;
    private boolean paused;
    private final Runnable frame = new Runnable() {
        public void run() {
            drawFrame();
        }
    };

    public static CCDirector sharedDirector() {
        return instance;
    }

    public void attachInView(View view) {
        activity = (Activity) view.getContext();
        handler = new Handler(Looper.getMainLooper());
    }

    public Activity getActivity() {
        return activity;
    }

    public void setAnimationInterval(double seconds) {
        intervalMillis = Math.max(1, Math.round(seconds * 1000));
    }

    public void runWithScene(CCScene scene) {
        // A scene that is already running is exited, cleaned up and replaced here; cocos2d's
        // runWithScene refuses this and leaves it to replaceScene.
        if (runningScene != null) {
            runningScene.onExit();
            runningScene.cleanup();
        }
        runningScene = scene;
        paused = false;
        scene.onEnter();
        lastFrame = SystemClock.uptimeMillis();
        postFrame();
    }

    public CCScene getRunningScene() {
        return runningScene;
    }

    public CGSize displaySize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        return CGSize.make(display.getWidth(), display.getHeight());
    }

    /**
     * Gives the whole display's size, not the size of the view the director was attached to as in
     * cocos2d.
     */
    public CGSize winSize() {
        return displaySize();
    }

    public CGPoint convertToGL(CGPoint uiPoint) {
        return CGPoint.ccp(uiPoint.x, displaySize().height - uiPoint.y);
    }

    public void pause() {
        paused = true;
        if (handler != null) {
            handler.removeCallbacks(frame);
        }
    }

    public boolean getIsPaused() {
        return paused;
    }

    public void resume() {
        paused = false;
        lastFrame = SystemClock.uptimeMillis();
        postFrame();
    }

    public void end() {
        pause();
        if (runningScene != null) {
            runningScene.onExit();
            runningScene.cleanup();
            runningScene = null;
        }
    }

    private void postFrame() {
        if (handler != null && runningScene != null && !paused) {
            handler.removeCallbacks(frame);
            handler.postDelayed(frame, intervalMillis);
        }
    }

    /** Every node of the running scene, parents before their children; empty with no scene. */
    public List<CCNode> runningNodes() {
        List<CCNode> nodes = new ArrayList<CCNode>();
        if (runningScene != null) {
            collect(runningScene, nodes);
        }
        return nodes;
    }

    private void drawFrame() {
        long now = SystemClock.uptimeMillis();
        float dt = (now - lastFrame) / 1000f;
        lastFrame = now;
        for (CCNode node : runningNodes()) {
            if (node.isRunning()) {
                node.tick(dt);
            }
        }
        postFrame();
    }

    private static void collect(CCNode node, List<CCNode> out) {
        out.add(node);
        for (CCNode child : node.getChildren()) {
            collect(child, out);
        }
    }
}
