// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.sound;

import android.content.Context;

/**
 * Keeps what the game asks of its sounds (the music last started, the effect last played, the
 * paused state and both volumes); there is no audio output. Every sound id must resolve in the
 * app's resources.
 */
public class SoundEngine {
    private static SoundEngine instance;

    private Integer lastSound;
    private Integer lastEffect;
    private boolean paused;
    private float soundsVolume = 1;
    private float effectsVolume = 1;

    public static SoundEngine sharedEngine() {
        if (instance == null) {
            instance = new SoundEngine();
        }
        return instance;
    }

    public static void purgeSharedEngine() {
        instance = null;
    }

    private static void check(Context context, int resId) {
        // getResourceName throws Resources.NotFoundException for an id that does not resolve.
        context.getResources().getResourceName(resId);
    }

    public void preloadSound(Context context, int resId) {
        check(context, resId);
    }

    public void preloadEffect(Context context, int resId) {
        check(context, resId);
    }

    /** Music; it loops when asked to. */
    public void playSound(Context context, int resId, boolean loop) {
        check(context, resId);
        lastSound = resId;
        paused = false;
    }

    public void playEffect(Context context, int resId) {
        check(context, resId);
        lastEffect = resId;
    }

    public void pauseSound() {
        paused = true;
    }

    public void resumeSound() {
        paused = false;
    }

    public boolean isSoundPaused() {
        return paused;
    }

    public Integer getLastSound() {
        return lastSound;
    }

    public Integer getLastEffect() {
        return lastEffect;
    }

    public void setSoundVolume(float volume) {
        soundsVolume = volume;
    }

    public float getSoundsVolume() {
        return soundsVolume;
    }

    public void setEffectsVolume(float volume) {
        effectsVolume = volume;
    }

    public float getEffectsVolume() {
        return effectsVolume;
    }

    public void realesAllSounds() {
        lastSound = null;
    }

    public void realesAllEffects() {
        lastEffect = null;
    }
}
