/*
 * Draws each stall of one floor and lets a tap select a stall and show its name. `drawOverlay`
 * walks the floor's stall list and looks up each stall's graphic in the layer by its fid. It fills
 * the graphic with the stall's colour, or with grey if it is the selected one, and labels it with
 * the stall's name. When clicks are enabled, a single tap takes the nearest graphic as
 * `_clickedG`, shows a callout with the stall's name through `IIndoorMap` and requests a redraw. A
 * tap that hits nothing clears the selection and hides the callout.
 */
package com.velverio.mapdemo.em.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velverio.map.GraphicsLayer;
import com.velverio.map.MapViewPlus;
import com.velverio.map.OverlayLayer;
import com.velverio.map.core.Graphic;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;
import com.velverio.mapdemo.em.IIndoorMap;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;
import com.velverio.mapdemo.em.datawrap.Floor;
import com.velverio.mapdemo.em.datawrap.Stall;

import java.util.List;

public class StallOverlay extends OverlayLayer {
	private static final int TEXT_SIZE = 128;
	
	private Context _context;
	private MapViewPlus _mapView;
	private IIndoorMap _iMap;
	private Floor _floor;
	private GraphicsLayer _gl;
	private Paint _pathPaint = new Paint();
	private Paint _textPaint = new Paint();
	private GestureDetector _detector;
	private MyGestureListener _gestureListener = new MyGestureListener();
	/**
	 * Off by default, so taps are ignored until `setClickable(true)` is called.
	 */
	private boolean _clickable = false;
	
	/**
	 * Compared by reference in `drawOverlay` to pick the highlight colour.
	 */
	private Graphic _clickedG;

	public StallOverlay(Context context, MapViewPlus mapView, IIndoorMap iMap, Floor floor, GraphicsLayer gl) {
		super();
		
		_context = context;
		_mapView = mapView;
		_iMap = iMap;
		_floor = floor;
		_gl = gl;
		
		_pathPaint.setStyle(Paint.Style.FILL);
		
		_textPaint.setAntiAlias(true);
		_textPaint.setFakeBoldText(true);
		_textPaint.setColor(Color.BLACK);
		_textPaint.setTextAlign(Paint.Align.CENTER);
		_textPaint.setTextSize(TEXT_SIZE);
		_textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		
		_detector = new GestureDetector(context, _gestureListener);
		_detector.setOnDoubleTapListener(_gestureListener);
		_detector.setIsLongpressEnabled(true);
	}
	
	public void setClickable(boolean clickable){
		_clickable = clickable;
	}
	
	@Override
	public boolean onTouch(MotionEvent event){
		if (_clickable) {
			return _detector.onTouchEvent(event);
		}

		return false;
	}
	
	public void showRoute(boolean show) {
	}
	

	@Override
	protected void drawOverlay(Canvas canvas, Envelop extent) {
		List<Stall> sl = _floor.getStallList();
		for (Stall s : sl) {
			// Stalls whose fid has no graphic in the layer are skipped.
			Graphic g = _gl.getGraphic((int)s.fid);
			if (g != null) {

				if (_clickedG == g) {
		        	_pathPaint.setColor(0xff808080);
		        } else {
		        	// OR-ing in 0xff000000 makes the fill fully opaque: a stored colour of
		        	// 0x3366cc becomes 0xff3366cc.
		        	_pathPaint.setColor(0xff000000 | s.color);
		        }
				
				g.draw(canvas, s.name, _pathPaint);
			}
		}
	}
    
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
        public boolean onSingleTapUp(MotionEvent e) {
    		boolean ret = false;
    		
    		Point pt = _mapView.toMapPoint(e.getX(), e.getY());
    		// Only the first graphic returned is used.
    		List<Graphic> cl = _gl.nearest(pt, 100, 1);
    		if (cl.size() > 0) {
    			_clickedG = cl.get(0);
    			BuildingLoc loc = new BuildingLoc(_floor.floorNum, pt.getX(), pt.getY());
    			// The graphic's UID is used as the stall key, the same id `drawOverlay` uses as a
    			// fid to find graphics.
    			Stall stall = _floor.getStall((int)_clickedG.getUID());
    			// The callout is anchored at the tapped map point, not at the stall's centre.
    			_iMap.showCallout(loc, 0, stall.name);
    			ret = true;
    			
    			_mapView.postInvalidate();
    		} else {
    			// The callout is hidden and a redraw requested only when a stall was selected, so
    			// repeated misses do nothing.
    			if (_clickedG != null) {
    				_iMap.hideCallout();
    				
    				_mapView.postInvalidate();
    			}
    			
    			_clickedG = null;
    		}

            return ret;
        }
    }
}
