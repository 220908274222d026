/*
 * AR data source that guides the user to a single indoor POI. The constructor and reinit build one
 * JCIndoorPOIMarker at the target, converting floor units into AR units with the profile's
 * JCScaleX and JCScaleY. They then reset ARData to hold just that marker, set the AR range and
 * compute the distance and angle. updateLocation only moves the AR location, updates the distance
 * on the same marker and refreshes the angle, so it relies on _marker having been created during
 * construction.
 */
package com.velverio.mapdemo.em.data;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;

import com.velverio.map.ar.data.ARData;
import com.velverio.map.ar.ui.Marker;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.Constants;
import com.velverio.mapdemo.em.datawrap.Building;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;
import com.velverio.mapdemo.em.datawrap.dbtables.Profile;
import com.velverio.mapdemo.em.marker.JCIndoorPOIMarker;

import java.util.ArrayList;
import java.util.List;

public class JCIndoorPOIDataSource extends JCIndoorDataSource implements OnClickListener {

	private Context _context;
	private Building _buildingData;
	private IndoorPOI _targetPoi;
	private Profile _profile;
	/**
	 * Last computed angle, which is also returned unchanged when the current location equals the
	 * target.
	 */
	private float _locTargetAngle;
	/**
	 * Distance in scaled units, meaning the floor deltas multiplied by the profile scales.
	 */
	private double _dist;
	private List<Marker> _cachedMarkers = new ArrayList<Marker>();
	private JCIndoorPOIMarker _marker;

	public JCIndoorPOIDataSource(Context context, Profile profile, BuildingLoc currentLoc,
			IndoorPOI targetPoi, Building buildingData) {
		_context = context;
		_targetPoi = targetPoi;
		_profile = profile;
		_buildingData = buildingData;
		_initPoiRoute(currentLoc);
	}

	@Override
	public void updateLocation(BuildingLoc currentLoc) {
		// Markers stay in ARData; only the AR location moves and the existing marker's distance
		// changes.
		ARData.setJCLocation((float)_makeJCCoorValue(currentLoc.floorX, _profile.JCScaleX),
				(float)_makeJCCoorValue(currentLoc.floorY, _profile.JCScaleY), 0.0f);
		// With deltas of 30 and 40 at scale 1, the distance is 50.
		double deltaX = (_targetPoi.x - currentLoc.floorX) * _profile.JCScaleX;
		double deltaY = (_targetPoi.y - currentLoc.floorY) * _profile.JCScaleY;
		_dist = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
		_marker.updateDistance(_dist);
		_locTargetAngle = _locationTargetAngle(currentLoc);
	}
	
	@Override
	public float getLocTargetAngle() {
		return _locTargetAngle;
	}
	
	@Override
	public String getTargetName() {
		return _targetPoi.name;
	}
	
	@Override
	public double getTargetDistance() {
		return _dist;
	}

	@Override
	public List<Marker> getMarkers() {
		return _cachedMarkers;
	}

	@Override
	public void onClick(View view) {
	}
	
	@Override
	public void onClick(Marker marker) {
		
	}

	public void reinit(BuildingLoc currentLoc) {
		_initPoiRoute(currentLoc);
	}

	private void _initPoiRoute(BuildingLoc currentLoc) {
		ARData.setJCLocation((float)_makeJCCoorValue(currentLoc.floorX, _profile.JCScaleX),
				(float)_makeJCCoorValue(currentLoc.floorY, _profile.JCScaleY), 0.0f);
		double deltaX = (_targetPoi.x - currentLoc.floorX) * _profile.JCScaleX;
		double deltaY = (_targetPoi.y - currentLoc.floorY) * _profile.JCScaleY;
		_dist = Math.sqrt(deltaX*deltaX + deltaY*deltaY);
		// The marker sits at the target's converted coordinates with height 0.
		_marker = new JCIndoorPOIMarker(this, _targetPoi, _targetPoi.name,
				_makeJCCoorValue(_targetPoi.x, _profile.JCScaleX), _makeJCCoorValue(_targetPoi.y, _profile.JCScaleY), 0, 0, _dist, Color.RED, _context);
		_addMarkers();
		ARData.setRadius(Constants.AR_RANGE);
		_locTargetAngle = _locationTargetAngle(currentLoc);
	}
	
	/**
	 * Converts floor units to AR units with the axis' scale. For example, 500 with JCScaleX 2 gives
	 * about 500*2*0.00001 = 0.01.
	 */
	private double _makeJCCoorValue(double v, double scale) {
		return v * scale * 0.00001f;
	}
	
	/**
	 * ARData and the cache are cleared before the marker is added, so calling reinit again leaves
	 * exactly one marker.
	 */
	private void _addMarkers() {
		ARData.clean();
		_cachedMarkers.clear();
		_cachedMarkers.add(_marker);
		ARData.addMarkers(_cachedMarkers);
	}

	private class Vector {
		public final double x;
		public final double y;

		public Vector(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public double mag() {
			return Math.sqrt(x * x + y * y);
		}

		public double dotProduct(Vector v) {
			return x * v.x + y * v.y;
		}
		
		/**
		 * Returns null for a zero-length vector, which is how _locationTargetAngle detects that
		 * the location equals the target.
		 */
		public Vector normalize() {
			final double mag = mag();
			return mag != 0 ? new Vector(x / mag, y / mag) : null;
		}
	}
	
	/**
	 * Returns degrees counter-clockwise from +x, in the range 0..360. When vt.y is negative, the
	 * acos result is mirrored into 180..360, so (0,-1) gives 270. If loc equals the target, there
	 * is no direction and the last angle is kept.
	 */
	private float _locationTargetAngle(BuildingLoc loc) {
		Vector vn = new Vector(1, 0);
		Vector vt = new Vector(_targetPoi.x - loc.floorX,
				_targetPoi.y - loc.floorY);
		vt = vt.normalize();
		if (null == vt) {
			return _locTargetAngle;
		}
		// vt has unit length and vn is (1,0), so the dot product equals vt.x; for vt (-0.6, 0.8)
		// acos gives about 126.87°, and because y is positive the angle is kept.
		double cosTheta = vt.dotProduct(vn);
		double radianTheta = Math.acos(cosTheta);
		LogManager.amLog("vt.x:" + vt.x + ", vt.y:" + vt.y + "cosTheta:" + cosTheta + ", radianTheta:" + radianTheta);
		if (vt.y < 0) {
			LogManager.amLog("++++++++++++++++++++++++++++++++++++  add pi");
			radianTheta = Math.PI * 2 - radianTheta;
		}
		final double degreeTheta = Math.toDegrees(radianTheta);
		LogManager.amLog("***********************************loc target angle:" + degreeTheta);
		return (float)degreeTheta;
	}

	@Override
	public int getMarkerCount() {
		// Always 1, matching the single target marker.
		return 1;
	}
}
