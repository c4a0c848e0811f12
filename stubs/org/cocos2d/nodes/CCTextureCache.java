// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.nodes;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;

/** Loads images from the app's assets; a texture's size is read from the PNG header. */
public class CCTextureCache {
    private static final CCTextureCache instance = new CCTextureCache();
    private final Map<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

    public static CCTextureCache sharedTextureCache() {
        return instance;
    }

    /** A missing or unreadable image throws, as a failed texture load would. */
    public CCTexture2D addImage(String name) {
        CCTexture2D texture = textures.get(name);
        if (texture == null) {
            try {
                InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(name);
                try {
                    DataInputStream data = new DataInputStream(in);
                    // The PNG signature and the IHDR length and type take 16 bytes, so width and
                    // height follow.
                    data.skipBytes(16);
                    texture = new CCTexture2D(name, data.readInt(), data.readInt());
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new RuntimeException("Cannot load image " + name, e);
            }
            textures.put(name, texture);
        }
        return texture;
    }
}
