// Stand-in for AMap's location SDK AMapLocationListener (com.amap.api.location), written from this
// app's callers: an Android LocationListener that also hears AMapLocation fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
