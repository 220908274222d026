/*
 * Draws treasure areas and marker icons from a data set and reports taps on markers. Nothing is
 * drawn or hit-tested until `updateTreasureDataSet` supplies a set, which also requests a redraw.
 * `drawOverlay` draws every area, then puts an icon at the centre of each marker's graphic, taken
 * from the data set's own graphics layer. When clicks are enabled, a single tap finds the nearest
 * graphic in that layer and passes a location near its corner, with its UID, to `ITreasure`.
 */
package com.velverio.mapdemo.em.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velverio.map.GraphicsLayer;
import com.velverio.map.MapViewPlus;
import com.velverio.map.OverlayLayer;
import com.velverio.map.core.Graphic;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;
import com.velverio.mapdemo.em.datawrap.Floor;
import com.velverio.mapdemo.em.datawrap.ITreasure;
import com.velverio.mapdemo.em.datawrap.TreasureArea;
import com.velverio.mapdemo.em.datawrap.TreasureDataSet;
import com.velverio.mapdemo.em.datawrap.TreasureMarker;

import java.util.List;

public class TreasureOverlay extends OverlayLayer {
	private Context _context;
	private MapViewPlus _mapView;
	private ITreasure _iTreasure;
	private Floor _floor;
	private Paint _pathPaint = new Paint();
	/**
	 * Stays null until `updateTreasureDataSet` is called. Both drawing and tap handling check it
	 * first.
	 */
	private TreasureDataSet _treasureDataSet;
	private MyGestureListener _gestureListener = new MyGestureListener();
	private GestureDetector _detector;
	/**
	 * Off by default, so marker taps are ignored until `setClickable(true)` is called.
	 */
	private boolean _clickable = false;
	
	private Graphic _clickedG;

	public TreasureOverlay(Context context, MapViewPlus mapView, Floor floor, ITreasure iTreasure) {
		super();
		
		_context = context;
		_mapView = mapView;
		_floor = floor;
		_iTreasure = iTreasure;
		
		_pathPaint.setStyle(Paint.Style.FILL);
		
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
	
	public void updateTreasureDataSet(TreasureDataSet treasureDataSet) {
		// The whole set is replaced, and the redraw request makes the new areas and markers
		// appear.
		_treasureDataSet = treasureDataSet;
		
		_mapView.postInvalidate();
	}
	

	@Override
	protected void drawOverlay(Canvas canvas, Envelop extent) {
		if (_treasureDataSet != null) {
			// Areas are drawn before markers, so marker icons sit on top of them.
			List<TreasureArea> tal = _treasureDataSet.getAreas();
			for (TreasureArea ta : tal) {
				ta.draw(canvas);
			}
			
			List<TreasureMarker> ml = _treasureDataSet.getMarkers();
			// Marker graphics come from the data set's layer, since this overlay is given no layer
			// of its own.
			GraphicsLayer gl = _treasureDataSet.getGL();
			for (TreasureMarker m : ml) {
				Graphic g = gl.getGraphic((int)m.fid);
				if (g != null) {
					// Draw the marker icon at the center of the graphic's extent.
					Envelop e = g.getExtent();
					// The icon sits at the centre of the extent: left 100 and right 140 give x =
					// 120.
					float x = (float)((e.getRight() + e.getLeft()) / 2);
					float y = (float)((e.getBottom() + e.getTop()) / 2);
					_treasureDataSet.drawIcon(canvas, x, y);
				}
			}
		}
	}
	
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
        public boolean onSingleTapUp(MotionEvent e) {
    		boolean ret = false;
    		
    		if (_treasureDataSet != null) {
	    		Point pt = _mapView.toMapPoint(e.getX(), e.getY());
	    		// Only the single nearest graphic in the data set's layer is considered.
	    		List<Graphic> cl = _treasureDataSet.getGL().nearest(pt, 50, 1);
	    		if (cl.size() > 0) {
	    			_clickedG = cl.get(0);
	    			Envelop ev = _clickedG.getExtent();
	    			// The reported location is the extent's right edge at its bottom minus 20:
	    			// right 140 and bottom 80 give (140, 60).
	    			float x = (float)ev.getRight();
	    			float y = (float)ev.getBottom() - 20;
	    			BuildingLoc loc = new BuildingLoc(_floor.floorNum, x, y);
	    			// No redraw is requested, since `drawOverlay` does not depend on the
	    			// selection.
	    			_iTreasure.onTreasureMarkerClick(loc, (int)_clickedG.getUID());
	    			ret = true;
	    		} else {
	    			// A miss clears the selection without notifying `ITreasure`.
	    			_clickedG = null;
	    		}
    		}

            // Returns false when no data set is loaded or the tap hit nothing.
            return ret;
        }
    }
}
