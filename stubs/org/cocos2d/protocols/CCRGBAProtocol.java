// Stand-in for the cocos2d-android engine, which no registry serves here (see README).
package org.cocos2d.protocols;

import org.cocos2d.types.ccColor3B;

public interface CCRGBAProtocol {
    void setColor(ccColor3B color);

    ccColor3B getColor();

    void setOpacity(int opacity);

    int getOpacity();

    void setOpacityModifyRGB(boolean modify);

    boolean doesOpacityModifyRGB();
}
