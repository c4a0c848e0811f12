// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.nodes;

/** Only keeps its name: its sprites load their own images. */
public class CCSpriteSheet extends CCNode {
    private String fileImage;

    public static CCSpriteSheet spriteSheet(String fileImage, int capacity) {
        CCSpriteSheet sheet = new CCSpriteSheet();
        sheet.fileImage = fileImage;
        return sheet;
    }
}
