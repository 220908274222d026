/*
 * Static state shared by the AR sensor code and ARView. Sensor code writes azimuth and pitch,
 * location updates are copied into one shared Location, and ARView reads all of it on each draw to
 * place the markers.
 */
package com.velverio.map.ar.data;

import android.location.Location;

import com.velverio.map.ar.ui.Marker;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of the AR screen: markers, the viewer's location, the radius (km) within which markers
 * show, and the device's azimuth and pitch (degrees).
 */
public class ARData {
	/**
	 * Copy-on-write, so ARView can iterate while markers are added or cleared from other threads.
	 */
	private static final List<Marker> _markers = new CopyOnWriteArrayList<Marker>();
	/**
	 * One instance serves the whole screen and the setters copy into it, so a reference from
	 * getCurrentLocation sees later changes.
	 */
	private static final Location _location = new Location("ar");
	/**
	 * ARView compares this with the marker distance in metres divided by 1000.
	 */
	private static float _radius = 1;
	private static String _zoomLevel;
	/**
	 * Volatile because it is written from sensor callbacks and read while drawing.
	 */
	private static volatile float _azimuth;
	private static volatile float _pitch;

	public static List<Marker> getMarkers() {
		return _markers;
	}

	public static void addMarkers(Collection<Marker> markers) {
		_markers.addAll(markers);
	}

	public static void clean() {
		_markers.clear();
	}

	public static float getRadius() {
		return _radius;
	}

	public static void setRadius(float radius) {
		_radius = radius;
	}

	public static void setZoomLevel(String zoomLevel) {
		_zoomLevel = zoomLevel;
	}

	public static float getAzimuth() {
		return _azimuth;
	}

	public static void setAzimuth(float azimuth) {
		_azimuth = azimuth;
	}

	/** Degrees the camera looks above the horizon. */
	public static float getPitch() {
		return _pitch;
	}

	public static void setPitch(float pitch) {
		_pitch = pitch;
	}

	public static Location getCurrentLocation() {
		return _location;
	}

	public static void setCurrentLocation(Location location) {
		_location.set(location);
	}

	/**
	 * Indoor location: floor x and y scaled to pseudo-degrees go into the latitude and longitude
	 * slots, z is the altitude.
	 */
	public static void setJCLocation(float x, float y, float z) {
		_location.setLatitude(x);
		_location.setLongitude(y);
		_location.setAltitude(z);
	}
}
