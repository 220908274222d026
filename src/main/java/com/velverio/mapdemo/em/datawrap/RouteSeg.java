/*
 * Builds one drawable route segment as an android.graphics.Path: it starts at a labelled point,
 * grows by lineTo calls, and setEnd takes the last point reached as the labelled end. Points keep
 * double coordinates, while the Path receives them narrowed to float.
 */
package com.velverio.mapdemo.em.datawrap;

import android.graphics.Path;

import com.velverio.map.geometry.Point;

public class RouteSeg {

    private Path _routePath = new Path();
    private Point _start;
    private Point _end;
    private String _startLable;
    private String _endLable;
    /**
     * Last vertex added; setEnd reads it, so calling setEnd with no lineTo makes the end equal the
     * start.
     */
    private double _lastX;
    private double _lastY;
    
    public RouteSeg(double startX, double startY, String startLable) {
            _routePath.moveTo((float)startX, (float)startY);
            _start = new Point(startX, startY);
            _startLable = startLable;
            _lastX = startX;
            _lastY = startY;
    }

    public void lineTo(double x, double y) {
            _routePath.lineTo((float)x, (float)y);
            _lastX = x;
            _lastY = y;
    }
    
    public void setEnd(String endLable) {
            _end = new Point(_lastX, _lastY);
            _endLable = endLable;
    }
    
    public Path getRoutePath() {
            return _routePath;
    }
    
    public Point getStartPoint() {
            return _start;
    }
    
    /**
     * Null until setEnd has been called.
     */
    public Point getEndPoint() {
            return _end;
    }
    
    public String getStartLable() {
            return _startLable;
    }
    
    public String getEndLable() {
            return _endLable;
    }
}
