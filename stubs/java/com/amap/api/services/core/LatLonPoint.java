// Stand-in for AMap's search SDK LatLonPoint (com.amap.api.services), written from this app's
// callers and from what map2d 5.2.0's route overlays call: a latitude/longitude pair.
package com.amap.api.services.core;

public class LatLonPoint {

	private final double latitude, longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
