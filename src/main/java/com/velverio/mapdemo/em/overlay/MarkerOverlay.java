/*
 * Draws category icons for search results on one floor and, while clickable, turns a tap near a
 * result into a callout. Results come either as a single set or as a list. Whenever the list is
 * non-null it takes precedence over the single set, both for drawing and for hit testing. A tap
 * that hits nothing hides a callout opened by an earlier hit. Each update call stores the new
 * results and asks the map to redraw.
 */
package com.velverio.mapdemo.em.overlay;

import android.content.Context;
import android.graphics.Canvas;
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
import com.velverio.mapdemo.em.datawrap.CtgMarker;
import com.velverio.mapdemo.em.datawrap.CtgResultSet;
import com.velverio.mapdemo.em.datawrap.Floor;

import java.util.List;

public class MarkerOverlay extends OverlayLayer {
	private static final int TEXT_SIZE = 128;
	
	private Context _context;
	private MapViewPlus _mapView;
	private IIndoorMap _iMap;
	private Floor _floor;
	
	private Paint _pathPaint = new Paint();
	private Paint _textPaint = new Paint();
	/**
	 * The graphic hit by the last successful tap; a miss uses it to decide whether a callout needs
	 * hiding.
	 */
	private Graphic _clickedG;
	private CtgResultSet _ctgResultSet;
	private List<CtgResultSet> _ctgResultSetList;
	
	private MyGestureListener _gestureListener = new MyGestureListener();
	private GestureDetector _detector;
	
	/**
	 * Defaults to false, so taps are ignored until setClickable(true).
	 */
	private boolean _clickable = false;
	
	
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if(_ctgResultSetList != null){
				Point mapPoint = _mapView.toMapPoint(e.getX(), e.getY());
				// search all ctg
				for (CtgResultSet crs : _ctgResultSetList) {
					// Asks each set's graphics layer for the nearest graphic, with search
					// arguments 50 and 1.
					List<Graphic> cl = crs.getGL().nearest(mapPoint, 50, 1);
					if (cl.size() > 0) {
						// The first set with a hit wins; later sets are not searched.
						_clickedG = cl.get(0);
						Envelop ev = _clickedG.getExtent();
						float x = (float) ev.getRight();
						// The callout is anchored at the graphic's right edge, 20 units up from
						// its bottom.
						float y = (float) ev.getBottom() - 20;
						BuildingLoc loc = new BuildingLoc(_floor.floorNum, x, y);
						// 0 is passed as the distance.
						_iMap.showCallout(loc, 0, crs.getTitle());
						_mapView.postInvalidate();
						return true;
					} else if (_clickedG != null) {
						_iMap.hideCallout();
						_mapView.postInvalidate();
					}
					_clickedG = null;
				}
			}else if(_ctgResultSet != null){
				Point mapPoint = _mapView.toMapPoint(e.getX(), e.getY());
				List<Graphic> cl = _ctgResultSet.getGL().nearest(mapPoint, 50, 1);
				if (cl.size() > 0) {
					_clickedG = cl.get(0);
					Envelop ev = _clickedG.getExtent();
					float x = (float) ev.getRight();
					float y = (float) ev.getBottom() - 20;
					BuildingLoc loc = new BuildingLoc(_floor.floorNum, x, y);
					_iMap.showCallout(loc, 0, _ctgResultSet.getTitle());
					_mapView.postInvalidate();
					return true;
				} else if (_clickedG != null) {
					_iMap.hideCallout();
					_mapView.postInvalidate();
				}
				_clickedG = null;
			}
			return false;
		}
	}

	public MarkerOverlay(Context context, MapViewPlus mapView,
			IIndoorMap iMap, Floor floor) {
		_context = context;
		_mapView = mapView;
		_iMap = iMap;
		_floor = floor;
		
		_pathPaint.setStyle(Paint.Style.FILL);

		_textPaint.setAntiAlias(true);
		_textPaint.setFakeBoldText(true);
		_textPaint.setColor(0xFF208010);
		_textPaint.setTextAlign(Paint.Align.CENTER);
		_textPaint.setTextSize(TEXT_SIZE);
		_textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		
		_detector = new GestureDetector(context, _gestureListener);
		_detector.setOnDoubleTapListener(_gestureListener);
		// Long presses stay enabled even though the listener handles only single taps.
		_detector.setIsLongpressEnabled(true);
	}
	
	public void setClickable(boolean clickable){
		_clickable = clickable;
	}
	
	@Override
	public boolean onTouch(MotionEvent event) {
		if(_clickable)
			return _detector.onTouchEvent(event);
		else
			return false;
	}

	public void updateCtgResultSet(CtgResultSet resultSet){
		_ctgResultSet = resultSet;
		_mapView.postInvalidate();
	}
	
	public void updateCtgResultSetList(List<CtgResultSet> resultSetList){
		_ctgResultSetList = resultSetList;
		_mapView.postInvalidate();
	}
	
	@Override
	protected void drawOverlay(Canvas canvas, Envelop extent) {
		// draw marker if possible
		if (_ctgResultSetList != null) {
			for (CtgResultSet crs : _ctgResultSetList) {
				List<CtgMarker> markers = crs.getMarkers();
				GraphicsLayer gl = crs.getGL();
				for (CtgMarker m : markers) {
					// Markers whose fid has no graphic in the layer are skipped.
					Graphic g = gl.getGraphic((int) m.fid);
					if (g != null) {
						Envelop e = g.getExtent();
						// Centres the icon on the graphic's extent; for example, left 10 and right
						// 30 give x 20.
						float x = (float) ((e.getRight() + e.getLeft()) / 2);
						float y = (float) ((e.getBottom() + e.getTop()) / 2);
						 crs.drawIcon(canvas, x, y);
					}
				}
			}
		} else {
			if (_ctgResultSet != null) {
				List<CtgMarker> markers = _ctgResultSet.getMarkers();
				GraphicsLayer gl = _ctgResultSet.getGL();
				for (CtgMarker m : markers) {
					Graphic g = gl.getGraphic((int) m.fid);
					if (g != null) {
						Envelop e = g.getExtent();
						float x = (float) ((e.getRight() + e.getLeft()) / 2);
						float y = (float) ((e.getBottom() + e.getTop()) / 2);
						_ctgResultSet.drawIcon(canvas, x, y);
					}
				}
			}
		}
	}
}
