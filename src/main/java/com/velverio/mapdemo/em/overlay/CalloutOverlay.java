/*
 * Keeps one floating callout view pinned to a floor location and shows the distance to it.
 * showCallout creates the view on first use, adds it to the host layout and places it. Each redraw
 * then converts the stored floor point to screen coordinates and moves the callout to match.
 * _calloutLoc must be set by showCallout before updateDistance, startNavigate or a visible redraw
 * relies on it.
 */
package com.velverio.mapdemo.em.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.ViewGroup;

import com.velverio.map.MapViewPlus;
import com.velverio.map.OverlayLayer;
import com.velverio.map.core.Graphic;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;
import com.velverio.mapdemo.em.Constants;
import com.velverio.mapdemo.em.IIndoorMap;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;
import com.velverio.mapdemo.em.datawrap.Floor;
import com.velverio.mapdemo.em.uicontrol.Callout;

public class CalloutOverlay extends OverlayLayer{
	private Context _context;
	private MapViewPlus _mapView;
	private IIndoorMap _iMap;
	private Floor _floor;
	private ViewGroup _calloutLayout;
	private Handler _handlerMain;
	
	private Graphic _clickedG;
	private Callout _callout;
	private BuildingLoc _calloutLoc;
	
	
	public CalloutOverlay(Context context, MapViewPlus mapView,
			IIndoorMap iMap, Floor floor, ViewGroup calloutLayout, Handler handlerMain) {
		_context = context;
		_mapView = mapView;
		_iMap = iMap;
		_floor = floor;
		_calloutLayout = calloutLayout;
		_handlerMain = handlerMain;
	}
	
	@Override
	protected void drawOverlay(Canvas canvas, Envelop extent) {
		if(_callout != null && _callout.getVisible()){
			// The screen point is computed during the redraw, but the view move is posted to the
			// main handler so that the view change runs on that handler's thread.
			final Point p = _mapView.toScreenPoint(_calloutLoc.floorX, _calloutLoc.floorY);
			_handlerMain.post(new Runnable(){
				@Override
				public void run() {
					_callout.moveTo((float)p.getX(), (float)p.getY());
				}
			});
		}
	}
	
	@Override
	public void onClear() {
		super.onClear();
		if(_callout != null){
			// Removal is posted to the layout so that it runs on that view's thread.
			_calloutLayout.post(new Runnable(){
				@Override
				public void run() {
					_calloutLayout.removeView(_callout.getLayout());
				}
			});
		}
	}
	
	public void updateDistance(BuildingLoc loc){
		if(_callout != null && _callout.getVisible()){
			_callout.updateDist(_calcDistance(loc));
		}
	}
	
	public void showCallout(BuildingLoc calloutLoc, BuildingLoc currentLoc, String title){
		// The callout is created and added only once, then reused by later calls.
		if(_callout == null){
			_callout = new Callout(_context, CalloutOverlay.this);
			_calloutLayout.addView(_callout.getLayout());
		}

		// Must be stored before _calcDistance, which measures from this location.
		_calloutLoc = calloutLoc;
		Point p = _mapView.toScreenPoint(_calloutLoc.floorX,
				_calloutLoc.floorY);
		_callout.show((float) p.getX(), (float) p.getY(),
				_calcDistance(currentLoc), title);
	}
	
	public void hideCallout(){
		if(_callout != null){
			_callout.hide();
			// -1 is pushed as the distance while the callout is hidden.
			_callout.updateDist(-1f);
		}
	}
	
	public void startNavigate(){
		_iMap.routePlannTo(_calloutLoc, _callout.getTitle());
	}
	
	/**
	 * Computes the straight-line floor distance times Constants.SCALE; with deltaX 3 and deltaY 4
	 * the result is 5 * SCALE.
	 */
	private float _calcDistance(BuildingLoc loc){
		double deltaX = (loc.floorX - _calloutLoc.floorX);
		double deltaY = (loc.floorY - _calloutLoc.floorY);
		double dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
		// scale floor units to meters
		dist *= Constants.SCALE;
		return (float) dist;
	}
}
