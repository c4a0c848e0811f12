/*
 * Restricts drawing of this node and its children to a rectangle by enabling the GL scissor test
 * around each visit. The rectangle is kept in node coordinates and converted to scaled pixel
 * values whenever it or the scale changes. setClippingRegion must be called before setScale, since
 * setScale reuses the stored rectangle.
 */
package com.ralrorix.blueblockfree;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGRect;

// This class makes use of the clipping property using a scissor test
public class ARCCNodeClipped extends CCNode {
	
    private static final String TAG = "ARCCNodeClipped";

    /* Scissor test */
    public void setClippingRegion(CGRect scissor) {
           clippingRegionInNodeCoordinates = scissor;
           
           // Example: origin x 10 at scale 2 gives scissorX 20, and the cast drops any fraction.
           scissorX = (int) (scissor.origin.x *this.scaleX_);
           scissorY = (int) (scissor.origin.y *this.scaleY_);
           scissorWidth = (int) (scissor.size.width *this.scaleX_);
           scissorHeight = (int) (scissor.size.height *this.scaleY_);
    }
    
    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        
        setClippingRegion(clippingRegionInNodeCoordinates); 
    }
   
    private CGRect clippingRegionInNodeCoordinates;
    private int scissorY;
    private int scissorX;
    private int scissorWidth;
    private int scissorHeight;
    
    

	@Override
	public void visit(GL10 gl) {
        if (getVisible()){
        	gl.glPushMatrix();
            gl.glEnable(GL10.GL_SCISSOR_TEST);
            gl.glScissor(scissorX, scissorY, scissorWidth, scissorHeight);
            super.visit(gl);        	
            // Disabled right after the children draw so the clip does not cut off later siblings.
            gl.glDisable(GL10.GL_SCISSOR_TEST);
            gl.glPopMatrix();
        }
	}  
}
