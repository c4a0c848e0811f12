// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.nodes;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.cocos2d.types.CGSize;

/** Keeps its text, font, size and alignment; the font must be in the assets. */
public class CCLabel extends CCSprite {
    public enum TextAlignment { LEFT, CENTER, RIGHT }

    private static final Set<String> loadedFonts = new HashSet<String>();

    private String string;
    private TextAlignment alignment;
    private float fontSize;

    public static CCLabel makeLabel(String string, String fontname, float fontSize) {
        return makeLabel(string, CGSize.make(0, 0), TextAlignment.CENTER, fontname, fontSize);
    }

    public static CCLabel makeLabel(String string, CGSize dimensions, TextAlignment alignment, String fontname, float fontSize) {
        // A font missing from the assets throws here; cocos2d falls back to a system font of that
        // name.
        if (!loadedFonts.contains(fontname)) {
            try {
                CCDirector.sharedDirector().getActivity().getAssets().open(fontname).close();
            } catch (IOException e) {
                throw new RuntimeException("Cannot load font " + fontname, e);
            }
            loadedFonts.add(fontname);
        }
        CCLabel label = new CCLabel();
        label.string = string;
        label.alignment = alignment;
        label.fontSize = fontSize;
        label.setContentSize(dimensions);
        return label;
    }

    public void setString(String aString) {
        string = aString;
    }

    public String getString() {
        return string;
    }
}
