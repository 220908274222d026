/*
 * Builds AR markers for outdoor POIs around a LatLng, either as a set of nearby POIs or as a
 * walking route to one target POI. Each constructor stores its inputs and runs an init routine.
 * That routine clears the shared ARData, sets the current location with an altitude taken from _h,
 * fills _cachedMarkers with JCPOIMarker or JCRouteMarkerPlus objects, sets the AR radius from the
 * farthest distance and passes the markers to ARData. reinit reruns the init matching _type for a
 * new location, and getMarkers returns the cached list.
 */
package com.velverio.mapdemo.em.data;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkStep;
import com.velverio.map.ar.data.ARData;
import com.velverio.map.ar.data.DataSource;
import com.velverio.map.ar.ui.Marker;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.marker.JCPOIMarker;
import com.velverio.mapdemo.em.marker.JCRouteMarkerPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JCAliPOIDataSource extends DataSource implements OnClickListener {

	/**
	 * Static, so the context of the most recently built instance is the one all instances use for
	 * toasts and new markers.
	 */
	private static Context _context;
	private List<PoiWrap> _pois;
	private List<WalkStep> _steps;
	private PoiWrap _targetPoi;
	/**
	 * Running height value: route steps and the target distance add to it, and _getHeight divides
	 * it by 10 to get altitudes.
	 */
	private int _h;
	/**
	 * Number given to the next route marker, starting again at 1 on each route rebuild.
	 */
	private int _count;
	private List<Marker> _cachedMarkers = new ArrayList<Marker>();
	/**
	 * Orders POIs by ascending angle in degrees, which the sector grouping in _adjPOIHeight
	 * depends on.
	 */
	private Comparator<PoiWrap> _poiComparator = new Comparator<PoiWrap>() {
		@Override
		public int compare(PoiWrap p1, PoiWrap p2) {
			int ret = 0;
			if (p1.angle < p2.angle) {
				ret = -1;
			} else if (p1.angle == p2.angle) {
				ret = 0;
			} else if (p1.angle > p2.angle) {
				ret = 1;
			}
			return ret;
		}
	};

	private DataType _type;

	private enum DataType {
		POIS, POI_ROUTE
	}

	public JCAliPOIDataSource(Context context, LatLng currentLoc,
			List<PoiWrap> pois) {
		_context = context;
		_type = DataType.POIS;
		_pois = pois;
		_initPois(currentLoc);
	}

	public JCAliPOIDataSource(Context context, LatLng currentLoc,
			List<WalkStep> steps, PoiWrap pw) {
		_context = context;
		_type = DataType.POI_ROUTE;
		_steps = steps;
		_targetPoi = pw;
		_initPoiRoute(currentLoc);
	}

	@Override
	public List<Marker> getMarkers() {
		return _cachedMarkers;
	}

	@Override
	public void onClick(View view) {
		// Expects the clicked view's tag to be its Marker, and shows that marker's name briefly.
		Marker m = (Marker) view.getTag();
		Toast.makeText(_context, m.getName(), Toast.LENGTH_SHORT).show();
	}

	public void reinit(LatLng currentLoc) {
		if (_type == DataType.POIS) {
			_initPois(currentLoc);
		} else {
			_initPoiRoute(currentLoc);
		}
	}

	private void _initPoiRoute(LatLng currentLoc) {
		ARData.clean();
		_cachedMarkers.clear();
		// Resets to height 2, which gives altitude 0 after integer division by 10, and restarts
		// route numbering before rebuilding.
		_h = 2;
		_count = 1;

		Location lc = new Location("ali");
		lc.setLongitude(currentLoc.longitude);
		lc.setLatitude(currentLoc.latitude);
		lc.setAltitude(_getHeight());
		ARData.setCurrentLocation(lc);

		int count = _steps.size();
		LogManager.amLog("step count:" + count);
		// Every step can raise the height, but only steps before the last get a marker; the
		// route's end is shown by the target marker added below.
		for (int i = 0; i < count; i++) {
			final boolean isLast = i == count - 1;
			final WalkStep step = _steps.get(i);
			_addRouteMarker(currentLoc, step, isLast);
		}

		final LatLng targetLoc = new LatLng(_targetPoi.lat, _targetPoi.lng);
		final double dist = AMapUtils.calculateLineDistance(targetLoc,
				currentLoc);
		// _h is an int, so the compound assignment truncates; for example _h 802 plus 150.7 m
		// gives 952, which is altitude 95, so a farther target sits higher.
		_h += dist;
		Marker targetMarker = new JCPOIMarker(_targetPoi.name, _targetPoi.lat,
				_targetPoi.lng, _getHeight(), 0, dist, Color.RED, _context);
		_cachedMarkers.add(targetMarker);

		// The radius is the target distance divided by 900, so 1800 m gives 2.
		ARData.setRadius(_adjMaxDistance(dist));
		ARData.addMarkers(_cachedMarkers);
	}

	/**
	 * Small 2D helper for the bearing math; its components are raw latitude and longitude
	 * differences in degrees.
	 */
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
	}

	private void _initPois(LatLng currentLoc) {
		ARData.clean();
		_cachedMarkers.clear();
		_h = 2;

		Location lc = new Location("ali");
		lc.setLongitude(currentLoc.longitude);
		lc.setLatitude(currentLoc.latitude);
		lc.setAltitude(_getHeight());
		ARData.setCurrentLocation(lc);

		double maxDist = 0;

		// Angles and height offsets must be set before the loop, because each marker copies
		// pw.adjHeight when it is created.
		_adjPOIHeight(12, currentLoc);

		for (PoiWrap pw : _pois) {
			if (maxDist < pw.distance) {
				maxDist = pw.distance;
			}

			Marker poiMarker = new JCPOIMarker(pw.name, pw.lat, pw.lng, pw.adjHeight,
					0, pw.distance, Color.RED, _context);
			_cachedMarkers.add(poiMarker);
		}
		ARData.setRadius(_adjMaxDistance(maxDist));
		ARData.addMarkers(_cachedMarkers);
	}

	/**
	 * Distance runs from the current location to the end of this step's polyline, not from the
	 * previous step; the polyline must have at least one point.
	 */
	private int _addRouteMarker(LatLng loc, WalkStep step, boolean last) {
		final List<LatLonPoint> line = step.getPolyline();
		final LatLonPoint pointEnd = line.get(line.size() - 1);
		final LatLng locEnd = new LatLng(pointEnd.getLatitude(),
				pointEnd.getLongitude());
		final String action = step.getAction();

		final double dist = AMapUtils.calculateLineDistance(loc, locEnd);
		final int stepDist = (int) step.getDistance();
		_incrHeight((int) dist, stepDist);

		if (!last) {
			Marker routeMarker = new JCRouteMarkerPlus(action, locEnd.latitude,
					locEnd.longitude, _getHeight(), _count++, Color.YELLOW,
					_context);
			_cachedMarkers.add(routeMarker);
		}
		return stepDist;
	}

	/**
	 * Height only grows for step ends more than 200 m away, and the step length is then clamped to
	 * 400..800, so a 150 m step adds 400 and a 1200 m step adds 800.
	 */
	private void _incrHeight(int dist, int inc) {
		if (dist > 200) {
			if (inc < 400) {
				inc = 400;
			}
			if (inc > 800) {
				inc = 800;
			}
			_h += inc;
		}
	}

	/**
	 * Integer division, so _h 1202 gives altitude 120.
	 */
	private int _getHeight() {
		return _h / 10;
	}

	private float _adjMaxDistance(double dist) {
		return (float) (dist / 900);
	}

	private void _adjPOIHeight(int segNum, LatLng currentLoc) {
		if (_pois.size() > 0) {
			final double lat = currentLoc.latitude;
			final double lon = currentLoc.longitude;
			final Vector np = new Vector(0, 1);
			for (PoiWrap p : _pois) {
				// vp.x is the latitude difference and vp.y the longitude difference, so against
				// (0,1) a POI due east gets 0°, due north 90° and due south acos(0)=90° mirrored
				// to 270°.
				final Vector vp = new Vector(p.lat - lat, p.lng - lon);
				final double cosTheta = vp.dotProduct(np)
						/ (vp.mag() * np.mag());
				double radianTheta = Math.acos(cosTheta);
				if (vp.x < 0) {
					radianTheta = Math.PI * 2 - radianTheta;
				}
				final double degreeTheta = Math.toDegrees(radianTheta);
				p.angle = degreeTheta;
			}

			// Sorts the list passed to the constructor in place.
			Collections.sort(_pois, _poiComparator);

			for (PoiWrap p : _pois) {
				LogManager.amLog("theta:" + p.angle + ", name:" + p.name);
			}

			// Group the angle-sorted POIs into segNum sectors and stagger heights per sector
			double segStep = 360 / segNum;
			// Starts at the sector holding the smallest angle; with 12 sectors of 30° each, a
			// first angle of 95° starts at sector 3.
			final double firstAngle = _pois.get(0).angle;
			int startSeg = (int) (firstAngle / segStep);
			int listIndex = 0;
			int listLen = _pois.size();
			// The list is sorted, so each sector takes the next run of POIs whose angle is below
			// the sector's end, and the scan resumes from listIndex.
			for (int i = startSeg; i < segNum; i++) {
				int j = listIndex;
				List<PoiWrap> segPois = new ArrayList<PoiWrap>();
				double segStart = i * segStep;
				double segEnd = segStart + segStep;
				for (; j < listLen; j++) {
					final PoiWrap p = _pois.get(j);
					if (p.angle < segEnd) {
						segPois.add(p);
					} else {
						break;
					}
				}
				listIndex = j;
				_adjSeg(segPois);
			}
		}
	}

	/**
	 * Spreads a sector's POIs outward from the middle index: each further POI is offset by
	 * 5*distance/100 times its step count, with signs alternating +, -, +. For example, the POI
	 * after the middle at 200 m gets -10. The middle POI is visited by both loops and gets 0 each
	 * time, and a sector with fewer than two POIs keeps whatever adjHeight it already had.
	 */
	private void _adjSeg(List<PoiWrap> pois) {
		double step = 5;
		final int len = pois.size();
		if (len >= 2) {
			final int mid = len / 2;
			int stepCount = 0;
			int updownCount = 0;
			int updownFlag = 1;
			for (int i = mid; i < len; i++) {
				final PoiWrap p = pois.get(i);
				if (2 == updownCount) {
					updownCount = 0;
					updownFlag = 1;
				} else if (updownCount == 0) {
					updownFlag = 1;
				} else if (1 == updownCount) {
					updownFlag = -1;
				}
				p.adjHeight = updownFlag * stepCount * step * p.distance / 100;
				stepCount++;
				updownCount++;
			}
			stepCount = 0;
			updownCount = 0;
			updownFlag = 1;
			for (int i = mid; i >= 0; i--) {
				final PoiWrap p = pois.get(i);
				if (2 == updownCount) {
					updownCount = 0;
					updownFlag = 1;
				} else if (updownCount == 0) {
					updownFlag = 1;
				} else if (1 == updownCount) {
					updownFlag = -1;
				}
				p.adjHeight = updownFlag * stepCount * step * p.distance / 100;
				stepCount++;
				updownCount++;
			}
		}
	}
}
