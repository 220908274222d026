/*
 * Holds a marker's location and the screen state that ARView computes for it; subclasses supply
 * the size and how the marker is shown.
 */
package com.velverio.map.ar.ui;

import android.location.Location;

/**
 * A named point of the AR screen. ARView works out where it appears (screen centre _x, _y) from
 * its bearing and elevation seen from ARData's location.
 */
public abstract class Marker {
	private final String _name;
	/**
	 * Package-private, like the fields below, so ARView reads and writes it directly.
	 */
	final Location _location = new Location("ar");
	boolean _visible;
	float _x;
	float _y;
	/**
	 * Metres from ARData's location, refreshed on each ARView draw; it is also the sort key for
	 * collision handling.
	 */
	float _geoDistance;

	public Marker(String name, double latitude, double longitude, double altitude) {
		_name = name;
		_location.setLatitude(latitude);
		_location.setLongitude(longitude);
		_location.setAltitude(altitude);
	}

	public String getName() {
		return _name;
	}

	/** True when the screen point (x, y) lies on the visible marker. */
	public boolean handleClick(float x, float y) {
		// The hit box is centred on (_x, _y): a 100 px wide marker at x 200 takes clicks from 150
		// to 250.
		return _visible && Math.abs(x - _x) <= getWidth() / 2f && Math.abs(y - _y) <= getHeight() / 2f;
	}

	abstract int getWidth();

	abstract int getHeight();

	/** Shows the marker with its centre at (_x, _y), or hides it. */
	abstract void place();
}
