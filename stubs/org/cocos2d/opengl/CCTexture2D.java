// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.opengl;

import android.graphics.Bitmap;

/** An image's name and size in pixels; nothing is uploaded. */
public class CCTexture2D {
    private static Bitmap.Config defaultAlphaPixelFormat = Bitmap.Config.ARGB_8888;

    private final String name;
    private final int width;
    private final int height;

    public CCTexture2D(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    /**
     * Only stored in this stub; cocos2d applies it to textures loaded afterwards.
     */
    public static void setDefaultAlphaPixelFormat(Bitmap.Config format) {
        defaultAlphaPixelFormat = format;
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
