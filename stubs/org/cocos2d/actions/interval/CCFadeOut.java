// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.actions.interval;

/** Takes the target's opacity from where it is to 0. */
public class CCFadeOut extends CCFadeIn {
    public static CCFadeOut action(float t) {
        return new CCFadeOut(t);
    }

    private CCFadeOut(float t) {
        super(t, 0);
    }
}
