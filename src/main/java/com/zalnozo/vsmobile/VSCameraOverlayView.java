/*
 * Draws a blue outline over the camera preview that joins four corner points; setCropPosition
 * stores those points and asks for a redraw.
 */
package com.zalnozo.vsmobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class VSCameraOverlayView extends View {

    Paint paint = new Paint();
    
    /**
     * Eight ints holding x then y for four corners in view pixels; while it is null, nothing is
     * drawn.
     */
    private int[] mcrop;
    
    public VSCameraOverlayView(Context context) {
        super(context);
        
        paint.setColor(0xff0000FF);
        paint.setStrokeWidth(5.0f);
    }
    
    public void setCropPosition(int[] crop) {
        mcrop = crop;
        invalidate();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        if ( mcrop != null ) {
            // Connect the four crop corners into a closed outline
            for ( int i = 0; i < 4; i++ ) {
                int startIndex = i % 4;
                // Wraps to zero, so the fourth edge joins corner 3 back to corner 0.
                int endIndex = (i+1) % 4;
                
                canvas.drawLine(mcrop[startIndex*2+0], mcrop[startIndex*2+1], mcrop[endIndex*2+0], mcrop[endIndex*2+1], paint);
            }
        }
    }    
}
