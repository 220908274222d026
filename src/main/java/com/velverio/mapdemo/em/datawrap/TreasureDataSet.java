/*
 * Groups what is drawn for one GraphicsLayer: treasure markers, treasure areas and an optional
 * icon bitmap, with half the icon size cached so drawIcon can center the icon on a point.
 */
package com.velverio.mapdemo.em.datawrap;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velverio.map.GraphicsLayer;

import java.util.List;

public class TreasureDataSet {
    private GraphicsLayer _gl;
    private List<TreasureMarker> _markers;
    private List<TreasureArea> _areas;
    
    private Bitmap _markerIcon;
    private float _offsetX;
    private float _offsetY;
    
    public TreasureDataSet(GraphicsLayer gl, List<TreasureMarker> markers, Bitmap markerIcon, List<TreasureArea> areas) {
        _gl = gl;
        _markers = markers;
        _markerIcon = markerIcon;
        _areas = areas;
        
        if (_markerIcon != null) {
            // Integer division happens before widening to float, so a 25-pixel-wide icon gets
            // offset 12, not 12.5. With a null icon both offsets stay 0 and drawIcon draws
            // nothing.
            _offsetX = _markerIcon.getWidth()/2;
            _offsetY = _markerIcon.getHeight()/2;
        }
    }
    
    public GraphicsLayer getGL() {
        return _gl;
    }
    
    public List<TreasureMarker> getMarkers() {
        return _markers;
    }
    
    public List<TreasureArea> getAreas() {
        return _areas;
    }
    
    // draws the marker icon centered on (x, y)
    public void drawIcon(Canvas canvas, float x, float y) {
        if (_markerIcon != null) {
            canvas.drawBitmap(_markerIcon, x - _offsetX, y - _offsetY, null);
        }
    }
}
