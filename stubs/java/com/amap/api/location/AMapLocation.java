// Stand-in for AMap's location SDK AMapLocation (com.amap.api.location), written from this app's
// callers: an android.location.Location (the map's OnLocationChangedListener takes it as one).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
