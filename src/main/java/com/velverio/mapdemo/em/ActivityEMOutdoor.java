/*
 * Outdoor map screen on an AMap 2D map, acting as the map's own location source. onCreate first
 * sets up the map, which registers this screen as location source and listener, adds the self
 * marker and gets the orientation sensor. It then builds and starts OutdoorMapStateMachine with
 * that map. Enabling my-location in onResume leads the map to call activate, which starts location
 * requests; fixes and long presses go to the state machine as new locations, and a marker tap asks
 * it for a route there. Throttled, filtered orientation events turn the self marker.
 */
package com.velverio.mapdemo.em;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.velverio.emei.R;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.statemachine.OutdoorMapStateMachine;

public class ActivityEMOutdoor extends Activity implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnMapLongClickListener,
		AMap.OnMapClickListener, SensorEventListener {

	/**
	 * Minimum milliseconds between applied heading changes.
	 */
	private final int TIME_SENSOR = 100;

	private Sensor _sensor;
	private SensorManager _sensorManager;
	/**
	 * Last applied heading in degrees, normalised to the range -180 to 180.
	 */
	private float _angle;
	private Marker _locMarker;
	/**
	 * Updated only when a rotation is applied, so skipped small changes do not restart the 100 ms
	 * wait.
	 */
	private long _lastTime = 0L;

	private AMap _aMap;
	private OnLocationChangedListener _locListener;
	private LocationManagerProxy _aMapLocationManager;
	private FragmentManager _fragmentManager;
	private OutdoorMapStateMachine _mapStateMachine;
	private MapView _mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_em_outdoor_map);

		_initAMap(savedInstanceState);
		_initStateMachine();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_mapView.onResume();
		_aMap.setMyLocationEnabled(true);
		_registerSensorListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_mapView.onPause();
		// Besides stopping location updates, deactivate also unregisters the sensor. onResume
		// registers the sensor again and re-enables location, on which the map calls activate.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		_mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_mapView.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return _mapStateMachine.backStack() && super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (System.currentTimeMillis() - _lastTime < TIME_SENSOR)
			return;

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ORIENTATION:
			float x = event.values[0];
			// The screen rotation is added before normalising: a reading of 300 on a display
			// turned 90 gives 390, then 30, and a reading of 350 unturned gives 350, then -10.
			x += _getScreenRotationOnPhone();
			x %= 360.0F;
			if (x > 180.0F)
				x -= 360.0F;
			else if (x < -180.0F)
				x += 360.0F;

			// Small changes are skipped. With _angle 80 and x 82, |80-82| = 2, so nothing is
			// redrawn.
			if (Math.abs(_angle - x) < 3)
				break;

			_angle = x;

			if (_locMarker != null) {
				// The marker turns opposite to the heading, and the map is redrawn to show it.
				_locMarker.setRotateAngle(-_angle);
				_aMap.invalidate();
			}
			_lastTime = System.currentTimeMillis();

			break;
		default:
			break;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		_mapStateMachine.updateLocation(new LatLng(aLocation.getLatitude(),
				aLocation.getLongitude()));
	}

	/**
	 * Relies on _locMarker, which _setUpMap creates.
	 */
	public void updateLocSelfMarker(AMapLocation aLocation) {
		_locMarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation
				.getLongitude()));
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		_locListener = listener;
		// Only one location manager is made per activation; a repeated activate just replaces the
		// stored listener.
		if (_aMapLocationManager == null) {
			_aMapLocationManager = LocationManagerProxy.getInstance(this);
			_aMapLocationManager.requestLocationData(
					"lbs", 1000, 1, this);
		}
	}

	@Override
	public void deactivate() {
		_locListener = null;
		if (_aMapLocationManager != null) {
			_aMapLocationManager.removeUpdates(this);
			_aMapLocationManager.destroy();
		}
		// Cleared so the next activate builds a new manager rather than reusing the destroyed one.
		_aMapLocationManager = null;

		_unRegisterSensorListener();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onMapLongClick(LatLng loc) {
		LogManager.amLog("lon:" + loc.longitude + ", lat:" + loc.latitude
				+ ", zoom:" + _aMap.getCameraPosition().zoom);

		// The pressed point is handed to the state machine just like a real location fix.
		_mapStateMachine.updateLocation(loc);
	}

	@Override
	public void onMapClick(LatLng loc) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		LatLng ll = marker.getPosition();
		_mapStateMachine.mapRouteTo(ll.latitude, ll.longitude, false);

		// Returning false leaves the click unconsumed, so the map's own marker handling still
		// runs.
		return false;
	}

	private void _initAMap(Bundle savedInstanceState) {
		_mapView = (MapView) findViewById(R.id.map);
		_mapView.onCreate(savedInstanceState);

		// _aMap is null on a fresh instance, so setup runs once per instance.
		if (_aMap == null) {
			_aMap = _mapView.getMap();
			_setUpMap();
		}
	}

	private void _setUpMap() {
		_aMap.setLocationSource(this);
		_aMap.setMyLocationEnabled(true);
		_aMap.setOnMapLongClickListener(this);
		_aMap.setOnMapClickListener(this);
		_aMap.setOnMarkerClickListener(this);

		// Centred horizontally and anchored two thirds down the icon, with a z-index of 500 so it
		// draws above markers with lower values.
		_locMarker = _aMap.addMarker(new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.img_loc_marker)))
				.anchor(0.5f, 0.66f).zIndex(500));

		_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		_sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		UiSettings uiSetting = _aMap.getUiSettings();
		uiSetting.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
		uiSetting.setZoomControlsEnabled(false);
		uiSetting.setMyLocationButtonEnabled(false);
	}

	private void _initStateMachine() {
		_fragmentManager = getFragmentManager();
		// Receives whatever listener activate has stored by this point, which may be null.
		_mapStateMachine = new OutdoorMapStateMachine(this, _fragmentManager,
				_aMap, _locListener);
		_mapStateMachine.start();
	}

	private void _registerSensorListener() {
		_sensorManager.registerListener(this, _sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void _unRegisterSensorListener() {
		_sensorManager.unregisterListener(this, _sensor);
	}

	/**
	 * Rotations of 0, 90 and 180 map directly and 270 maps to -90; any other value gives 0.
	 */
	private int _getScreenRotationOnPhone() {
		int rotation = 0;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		switch (display.getRotation()) {
		case Surface.ROTATION_0:
			rotation = 0;
			break;
		case Surface.ROTATION_90:
			rotation = 90;
			break;
		case Surface.ROTATION_180:
			rotation = 180;
			break;
		case Surface.ROTATION_270:
			rotation = -90;
			break;
		}
		return rotation;
	}
}
