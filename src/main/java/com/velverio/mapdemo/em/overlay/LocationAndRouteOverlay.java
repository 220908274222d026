/*
 * Draws the user's location marker and the current floor's route on the map and turns a long press
 * into a location event. updateLocation stores the new position, snaps it onto the floor through
 * locationProjection and sets the marker's shell to full size. Later frames shrink the shell by
 * one step at a time, which makes it pulse. Each route segment is drawn with a moving arrow dash.
 * In navigate mode, the marker sits on the building's nearest route point rather than on the
 * stored location.
 */
package com.velverio.mapdemo.em.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.velverio.map.MapViewPlus;
import com.velverio.map.OverlayLayer;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.IIndoorMap;
import com.velverio.mapdemo.em.datawrap.Building;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;
import com.velverio.mapdemo.em.datawrap.Floor;
import com.velverio.mapdemo.em.datawrap.RouteSeg;

import java.util.ConcurrentModificationException;
import java.util.List;

public class LocationAndRouteOverlay extends OverlayLayer {
	/**
	 * Alpha 0x50 makes the outer halo translucent.
	 */
	private static final int LOCATION_CORONA_COLOR = 0x5044B4FD;
	private static final int LOCATION_CORE_COLOR = Color.WHITE;
	private static final int LOCATION_SHELL_COLOR = 0xFF44B4FD;
	private static final int LOCATION_CORE_SIZE = 50;
	private static final int LOCATION_CORONA_SIZE = 80;
	/**
	 * The shell radius pulses from LOCATION_SHELL_MAX down to this value.
	 */
	private static final int LOCATION_SHELL_MINI = 15;
	private static final int LOCATION_SHELL_MAX = 40;
	private static final int TEXT_SIZE = 56;
	
	private MapViewPlus _mapView;
	private IIndoorMap _iMap;
	private Floor _floor;
	private Building _buildingData;
	private Paint _pointPaint = new Paint();
	private Paint _pathPaint = new Paint();
	private Paint _textPaint = new Paint();
	private BuildingLoc _loc;
	private boolean _showRoute = false;
	private boolean _navigateMode = false;
	/**
	 * Stays null until the first updateLocation; while null, the raw location is drawn.
	 */
	private Floor.ProjectionRet _approachRet;
	private GestureDetector _detector;
	
	// for Path dash effect
	private Path _dashPath;
	private PathEffect _dashEffect;
	/**
	 * Incremented once for each segment drawn, which makes the dash pattern crawl along the route.
	 */
	private float _phase = 0;
	private PathEffect _cornerEffect = new CornerPathEffect(10);
	private int _shellSize = LOCATION_SHELL_MINI;

	public LocationAndRouteOverlay(Context context, MapViewPlus mapView,
			IIndoorMap iMap, Floor floor, BuildingLoc location) {
		_mapView = mapView;
		_iMap = iMap;
		_floor = floor;
		_loc = location;
		
		_pointPaint.setColor(0xFF0022CC);
		_pointPaint.setAntiAlias(true);

		_pathPaint.setColor(0xFF178FD9);
		_pathPaint.setStrokeWidth(10);
		_pathPaint.setStyle(Paint.Style.STROKE);
		_pathPaint.setPathEffect(new CornerPathEffect(10));
		
		_textPaint.setAntiAlias(true);
		_textPaint.setFakeBoldText(true);
		_textPaint.setColor(LOCATION_SHELL_COLOR);
		_textPaint.setTextAlign(Paint.Align.CENTER);
		_textPaint.setTextSize(TEXT_SIZE);
		_textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
		
		_dashPath = _makePathDash();
		_buildingData = _iMap.getBuildingData();
		_detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				Point pt = _mapView.toMapPoint(e.getX(), e.getY());
				// Converts the pressed screen point to map coordinates and tags it with this
				// overlay's floor.
				_iMap.locOverlayLongClick(new BuildingLoc(_floor.floorNum, pt.getX(), pt.getY()));
			}
		});
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		return _detector.onTouchEvent(event);
	}
	
	public void setNavigateMode(boolean navigateMode) {
		this._navigateMode = navigateMode;
	}
	
	public void updateLocation(BuildingLoc loc){
		// Restarts the pulse; from 40 down to 15 it takes 25 decay steps.
		_shellSize = LOCATION_SHELL_MAX;
		_loc = loc;
		_approachRet = _floor.locationProjection(_loc.floorX, _loc.floorY);
		_mapView.postInvalidate();
	}
	
	public void showRoute(boolean show){
		_showRoute = show;
	}
	
	@Override
	protected void drawOverlay(Canvas canvas, Envelop extent) {
		// try to fix weird crash while ArrayList modified by another thread
		try {
			// The route is drawn first so that the location marker is painted on top of it.
			if(_showRoute)
				_drawRoute(canvas);
			if(_navigateMode){
				_drawMyLocationNavigate(canvas);
				// In navigate mode each redraw also shrinks the shell one step.
				_shellDecay(1);
			}
			else {
				// Outside navigate mode, the marker appears only on the overlay for the user's
				// current floor.
				if(_loc.floorNum == _floor.floorNum){
					_drawMyLocation(canvas);
				}
			}
		} catch (ConcurrentModificationException e) {
		}
	}
	
	public void updateFrame(){
		_shellDecay(1);
		_mapView.postInvalidate();
	}
	
	/**
	 * Shrinks the shell by step but never below LOCATION_SHELL_MINI; a size already at the minimum
	 * is left as is.
	 */
	private void _shellDecay(int step){
		if(_shellSize > LOCATION_SHELL_MINI){
			_shellSize -= step;
			if(_shellSize < LOCATION_SHELL_MINI){
				_shellSize = LOCATION_SHELL_MINI;
			}
		}
	}
	
	private void _drawMyLocationNavigate(Canvas canvas){
		// 根据当前层的位置
		Point nrp;
		// Uses the building's nearest route point, whatever floor this overlay shows; if it is
		// null, nothing is drawn.
		nrp = _iMap.getBuildingData().getNearestRoutePoint();

		if(nrp != null)
			_drawLocMarker(canvas, (float)nrp.getX(), (float)nrp.getY());
	}

	private void _drawMyLocation(Canvas canvas) {
		if(_approachRet != null)
			_drawLocMarker(canvas, (float)_approachRet.p.getX(), (float)_approachRet.p.getY());
		else
			_drawLocMarker(canvas, _loc.floorX, _loc.floorY);
	}

	/**
	 * Draws three concentric circles, largest first: the translucent halo of radius 80, the white
	 * core of radius 50 and the blue shell, so the shell ends up on top.
	 */
	private void _drawLocMarker(Canvas canvas, float x, float y) {
		_pointPaint.setColor(LOCATION_CORONA_COLOR);
		canvas.drawCircle(x, y, LOCATION_CORONA_SIZE, _pointPaint);
		_pointPaint.setColor(LOCATION_CORE_COLOR);
		canvas.drawCircle(x, y, LOCATION_CORE_SIZE, _pointPaint);
		_pointPaint.setColor(LOCATION_SHELL_COLOR);
		canvas.drawCircle(x, y, _shellSize, _pointPaint);
	}

	private void _makeEffect() {
		// Stamps the arrow shape every 24 units, which matches its 24-unit length, then rounds the
		// corners of the result.
		_dashEffect = new ComposePathEffect(new PathDashPathEffect(_dashPath,
				24, _phase++, PathDashPathEffect.Style.MORPH), _cornerEffect);
	}

	/**
	 * Builds an arrow-shaped chevron 24 wide and 16 tall, centred on the path line, that is used
	 * as the dash stamp.
	 */
	private Path _makePathDash() {
		Path p = new Path();
		p.moveTo(8, 0);
		p.lineTo(0, -8);
		p.lineTo(16, -8);
		p.lineTo(24, 0);
		p.lineTo(16, 8);
		p.lineTo(0, 8);
		return p;
	}

	private void _drawRoute(Canvas canvas) {
		List<RouteSeg> routeSegList = _floor.getSegList();
		LogManager.amLog("draw route floor:" + _floor.floorNum + ", seg count:" + routeSegList.size());
		for (RouteSeg seg : routeSegList) {
			_makeEffect();
			// Replaces the plain corner effect set in the constructor with the animated dash for
			// each segment.
			_pathPaint.setPathEffect(_dashEffect);
			canvas.drawPath(seg.getRoutePath(), _pathPaint);
			// Labels are drawn at the segment's start and end points with the centred text paint.
			canvas.drawText(seg.getStartLable(), (float)seg.getStartPoint().getX(), (float)seg.getStartPoint().getY(), _textPaint);
			canvas.drawText(seg.getEndLable(), (float)seg.getEndPoint().getX(), (float)seg.getEndPoint().getY(), _textPaint);
		}
	}
}
