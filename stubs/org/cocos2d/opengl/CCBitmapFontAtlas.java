// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.opengl;

import org.cocos2d.nodes.CCSprite;

/** Keeps its string; the .fnt file is not read. */
public class CCBitmapFontAtlas extends CCSprite {
    private String string;

    public static CCBitmapFontAtlas bitmapFontAtlas(String string, String fntFile) {
        CCBitmapFontAtlas atlas = new CCBitmapFontAtlas();
        atlas.string = string;
        return atlas;
    }

    public void setString(String aString) {
        string = aString;
    }

    public String getString() {
        return string;
    }
}
