/*
 * Builds AR markers for a list of indoor POIs around the current building location and tracks one
 * clicked POI as the target. The constructor calls _initPoiRoute, which finds each POI's bearing,
 * sorts the list by it and staggers heights within 30-degree segments. It then creates one marker
 * per POI and hands them all to ARData. Later updateLocation calls move the AR origin and, once
 * onClick has chosen a target, refresh the target's distance and bearing, which the getters
 * report.
 */
package com.velverio.mapdemo.em.data;

import android.content.Context;
import android.graphics.Color;

import com.velverio.map.ar.data.ARData;
import com.velverio.map.ar.ui.ARView;
import com.velverio.map.ar.ui.Marker;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.Constants;
import com.velverio.mapdemo.em.datawrap.Building;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;
import com.velverio.mapdemo.em.datawrap.dbtables.Profile;
import com.velverio.mapdemo.em.marker.JCIndoorPOIMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JCIndoorPOIListDataSource extends JCIndoorDataSource 
{
	private ARView _arView = null;
	private JCIndoorPOIMarker _targetMarker = null;
	private IndoorPOI _targetPoi = null;
	/**
	 * Scaled floor distance to the target, set only in updateLocation, so after a click it keeps
	 * its last value (0.0 at first) until the next location update.
	 */
	private double _targetDist;
	/**
	 * Target bearing in degrees in [0, 360), measured from the floor's +x axis; kept unchanged
	 * when the target sits exactly at the current location.
	 */
	private float _locTargetAngle;
	private BuildingLoc _currentLoc = null;
	private Context _context;
	/**
	 * Filled once by _addMarkers in sorted POI order; getMarkers, getMarkerCount and onClick all
	 * work on this same list.
	 */
	private List<Marker> _cachedMarkers;
	private List<IndoorPOI> _poiList;
	private String _title;
	private Profile _profile;
	private Building _buildingData;
	
	
	public JCIndoorPOIListDataSource(Context context, String title, Profile profile, BuildingLoc currentLoc, List<IndoorPOI> poiList, Building buildingData)
	{
		_cachedMarkers = new ArrayList<Marker>();
		_context = context;
		_title = title;
		_poiList = poiList;
		_profile = profile;
		_buildingData = buildingData;
		// Must be assigned before _initPoiRoute, because _adjPOIHeight reads this field rather
		// than the argument.
		_currentLoc = currentLoc;
		_initPoiRoute(_currentLoc);
	}
	@Override
	public void updateLocation(BuildingLoc currentLoc) {
		_currentLoc = currentLoc;
		// Moves the AR origin into the same scaled space that the marker positions use.
		ARData.setJCLocation((float)_makeJCCoorValue(currentLoc.floorX, _profile.JCScaleX), (float)_makeJCCoorValue(currentLoc.floorY, _profile.JCScaleY), 0.0f);
		// Without a selected target there is no distance or bearing to refresh.
		if (null != _targetMarker)
		{
			// Each axis is scaled on its own before the Euclidean distance: offsets of 3 and 4
			// floor units with both scales at 1 give 5.
			double deltaX = (_targetPoi.x - currentLoc.floorX) * _profile.JCScaleX;
			double deltaY = (_targetPoi.y - currentLoc.floorY) * _profile.JCScaleY;
			_targetDist = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			_targetMarker.updateDistance(_targetDist);
			_locTargetAngle = _locationTargetAngle(currentLoc);
		}
	}

	@Override
	public float getLocTargetAngle() {
		return _locTargetAngle;
	}

	@Override
	public List<Marker> getMarkers() {
		return _cachedMarkers;
	}
	
	private void _initPoiRoute(BuildingLoc currentLoc)
	{
		ARData.setJCLocation((float)_makeJCCoorValue(currentLoc.floorX, _profile.JCScaleX), (float)_makeJCCoorValue(currentLoc.floorY, _profile.JCScaleY), 0.0f);
		_addMarkers(currentLoc);
		ARData.setRadius(Constants.AR_RANGE);
	}
	// Converts a floor coordinate into the AR coordinate space
	private double _makeJCCoorValue(double v, double scale) {
		// Each axis uses its own scale. With JCScaleX 2 and v 500 this gives 2 * 500 * 0.00001 = 0.01.
		return scale * v * 0.00001f;
	}

	private void _addMarkers(BuildingLoc currentLoc) 
	{
		// Sorts _poiList and sets every adjHeight before any marker reads them, so markers are
		// created in angle order.
		_adjPOIHeight(12);
		// Clears ARData first so that only this list's markers remain.
		ARData.clean();
		int nameSuffix = 1;
		for(IndoorPOI poi:_poiList)
		{
			// POIs with exactly this name get 1, 2, 3 and so on appended in sorted order; the name
			// on the POI object itself is changed.
			if ("交易洽谈区".equals(poi.name))
			{
				poi.name = String.format("%s%d", poi.name, nameSuffix);
				nameSuffix++;
			}
			
			double deltaX = (poi.x - currentLoc.floorX) * _profile.JCScaleX;
			double deltaY = (poi.y - currentLoc.floorY) * _profile.JCScaleY;
			double dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			Marker ma = new JCIndoorPOIMarker(
				this,
				poi,
				poi.name, 
				_makeJCCoorValue(poi.x, _profile.JCScaleX),
				_makeJCCoorValue(poi.y, _profile.JCScaleY),
				poi.adjHeight, 
				poi.adjHeight, 
				dist, 
				Color.RED, 
				_context);
			_cachedMarkers.add(ma);
		}
		
		ARData.addMarkers(_cachedMarkers);
		
	}


	@Override
	public String getTargetName() {
		return (null != _targetPoi ? _targetPoi.name : _title);
	}
	
	@Override
	public double getTargetDistance()
	{
		return (null != _targetPoi ? _targetDist : 0.0);
	}
	@Override
	public int getMarkerCount() 
	{
		return _cachedMarkers.size();
	}
	@Override
	public void onClick(Marker marker) 
	{
		// Every marker is reset to red before the clicked one turns blue, so only one stays
		// highlighted.
		for(Marker m:_cachedMarkers)
		{
			JCIndoorPOIMarker jm = (JCIndoorPOIMarker)m;
			jm.setRedBackground();
		}
		JCIndoorPOIMarker jm = (JCIndoorPOIMarker)marker;
		jm.setBlueBackground();
		_targetMarker = jm;
		_targetPoi = jm.getIndoorPOI();
		// The bearing is computed at once, but the distance waits for the next updateLocation.
		_locTargetAngle = _locationTargetAngle(_currentLoc);
	}
	
	@Override
	public void setARView(ARView arView)
	{
		_arView = arView;
	}
	
	/**
	 * Takes acos of the unit offset's dot product with (1, 0), then uses 360 minus that angle when
	 * the offset points to negative y. An offset of (0, -2) normalizes to (0, -1), gives acos 0 =
	 * 90 degrees, then 270.
	 */
	private float _locationTargetAngle(BuildingLoc loc)
	{
		Vector vn = new Vector(1.0, 0);
		Vector vt = new Vector(_targetPoi.x - loc.floorX, _targetPoi.y - loc.floorY);
		vt = vt.normalize();
		// A zero offset cannot be normalized, so the previous bearing is returned.
		if (null == vt)
		{
			return _locTargetAngle;
		}
		double cosTheta = vt.dotProduct(vn);
		double radianTheta = Math.acos(cosTheta);
		
		LogManager.amLog("vt.x:" + vt.x + ", vt.y:" + vt.y + "cosTheta:" + cosTheta + ", radianTheta:" + radianTheta);

		if (vt.y < 0)
		{
			LogManager.amLog("++++++++++++++++++++++++++++++++++++  add pi");
			radianTheta = (Math.PI * 2.0) - radianTheta;
		}
		
		double degreeTheta = Math.toDegrees(radianTheta);
		LogManager.amLog("***********************************loc target angle:" + degreeTheta);
		return (float)degreeTheta;
	}
	
	// Sorts POIs by angle around the current location and staggers heights within each angular segment
	private void _adjPOIHeight(int segNum)
	{
		if (_poiList.size() > 0)
		{
			double curX = _currentLoc.floorX;
			double curY = _currentLoc.floorY;
			// Angles here start from the +y axis and are mirrored for negative x, unlike the +x
			// reference of the target bearing: a relative (1, 0) gets 90 and (-1, 0) gets 270.
			Vector np = new Vector(0.0, 1.0);
			for(IndoorPOI p: _poiList)
			{
				Vector vp = new Vector(p.x - curX, p.y - curY);
				double cosTheta = vp.dotProduct(np) / (vp.mag() * np.mag());
				
				double radianTheta = Math.acos(cosTheta);
				
				if (vp.x < 0)
				{
					radianTheta = (Math.PI * 2.0) - radianTheta;
				}
				
				double degreeTheta = Math.toDegrees(radianTheta);
				p.angle = degreeTheta;
			}
			
			Collections.sort(_poiList, _poiComparator);
			
			
			for(IndoorPOI p: _poiList)
			{
				LogManager.amLog("theta:" + p.angle + ", name:" + p.name + ", x:" + p.x + ", y:" + p.y);
			}
			
			// With segNum 12 the step is 30 degrees; a first angle of 75 gives startSeg 2,
			// skipping earlier segments that no sorted POI falls into.
			double segStep = 360 / segNum;
			double firstAngle = _poiList.get(0).angle;
			int startSeg = (int)(firstAngle / segStep);
			
			int listIndex = 0;
			int listLen = _poiList.size();
			
			for(int i = startSeg; i < segNum; i++)
			{
				int j = listIndex;
				List<IndoorPOI> segPois = new ArrayList<IndoorPOI>();
				double segStart = i * segStep;
				double segEnd = i * segStep + segStep;
				// Since the list is sorted, each segment takes the consecutive POIs below its end
				// angle, and the next segment resumes where this scan stopped.
				for( ; j < listLen; j++)
				{
					IndoorPOI p = _poiList.get(j);
					if (p.angle < segEnd)
					{
						segPois.add(p);
					}
					else
					{
						break;
					}
				}
				
				listIndex = j;
				
				_adjSeg(segPois);
			}
		}
	}
	/**
	 * Spreads one segment's POIs up and down around its middle entry in steps of 5: walking out
	 * from mid each way, heights go 0, -5, 10, -15, 20. With four POIs, mid is 2 and indices 0 to
	 * 3 get 10, -5, 0, -5; segments with fewer than two keep their heights.
	 */
	private void _adjSeg(List<IndoorPOI> pois)
	{
		int stepCount;
		final double step = 5.0;
		
		int len = pois.size();
		if (len >= 2)
		{
			int mid = len / 2;
						
			stepCount = 0;
			int updownCount = 0;
			int updownFlag = 1;
			int i;
			for(i = mid; i < len; i++)
			{
				IndoorPOI p = pois.get(i);
				if (2 == updownCount)
				{
					updownCount = 0;
					updownFlag = 1;
				}
				else if (0 == updownCount)
				{
					updownFlag = 1;
				}
				else if (1 == updownCount)
				{
					updownFlag = -1;
				}
				
				p.adjHeight = updownFlag * stepCount * step * 1.0;
				stepCount++;
				updownCount++;
				
			}
			
			stepCount = 0;
			updownCount = 0;
			updownFlag = 1;
			
			for(i = mid; i >= 0; i--)
			{
				IndoorPOI p = pois.get(i);
				if (2 == updownCount)
				{
					updownCount = 0;
					updownFlag = 1;
				}
				else if (0 == updownCount)
				{
					updownFlag = 1;
				}
				else if (1 == updownCount)
				{
					updownFlag = -1;
				}
				
				p.adjHeight = updownFlag * stepCount * step * 1.0;
				stepCount++;
				updownCount++;
			}
		}
	}
	/**
	 * Orders POIs by ascending angle for the segment scan in _adjPOIHeight.
	 */
	private Comparator<IndoorPOI> _poiComparator = new Comparator<IndoorPOI>(){
		@Override
        public int compare(IndoorPOI p1, IndoorPOI p2) 
		{
			int ret = 0;
			if (p1.angle < p2.angle)
        	{
        		ret = -1;
        	}
        	else if (p1.angle == p2.angle)
        	{
        		ret = 0;
        	}
        	else if (p1.angle > p2.angle)
        	{
        		ret = 1;
        	}
        	return ret;
        }
	};
	
	@Override
	public boolean hasArrow()
	{
		// An arrow is shown only after a marker has been clicked.
		return null != _targetMarker;
	}

	/**
	 * Small 2D vector for the bearing math; normalize returns null for a zero vector instead of
	 * dividing by zero.
	 */
	private class Vector
	{
		public final double x;
		public final double y;
		
		public Vector(double x, double y)
		{
			this.x = x;
			this.y = y;
		}
		public double mag()
		{
			return Math.sqrt(this.x * this.x + this.y * this.y);
		}
		public double dotProduct(Vector v)
		{
			return this.x * v.x + this.y * v.y;
		}
		public Vector normalize()
		{
			double mag = this.mag();
			return (0 != mag ? new Vector(this.x/mag, this.y/mag) : null);
		}
	}
}
