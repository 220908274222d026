/*
 * Turns a flat coordinate array into a closed Path that draw fills with one fixed color.
 */
package com.velverio.mapdemo.em.datawrap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class TreasureArea {
    private final Path _path;
    private final Paint _paint = new Paint();
    
    // geoData holds x,y pairs of the polygon outline
    public TreasureArea(float[] geoData, int fillColor) {
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(fillColor);
        
        _path = new Path();
        final int size = geoData.length;
        // Steps two values at a time, so the array needs an even length; the first pair starts the
        // outline and close() joins the last pair back to it.
        for (int i=0; i<size; i+=2) {
            if (i == 0) {
                _path.moveTo(geoData[i], geoData[i+1]);
            } else {
                _path.lineTo(geoData[i], geoData[i+1]);
            }
        }
        
        _path.close();
    }
     
    public void draw(Canvas canvas) {
        canvas.drawPath(_path, _paint);
    }
}
