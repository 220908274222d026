/*
 * Shows an augmented-reality view of ARData markers with a direction arrow, and locates the user
 * indoors from Bluetooth beacon scans sent over a JCSession. onResume starts the scanner and opens
 * a new session, and onSessionStart then allows requests. After that, each non-empty scan in
 * onDeviceFind becomes a list of IRA readings, sent as either a first or a follow-up location
 * request. onLocationResp turns an accepted result into a floor and scaled coordinates, passes
 * them to the static data source and refreshes the labels, while sensor events redraw the view and
 * turn the arrow.
 */
package com.velverio.mapdemo.em;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.map.ar.ActivityAR;
import com.velverio.map.ar.ActivitySensors;
import com.velverio.map.ar.data.ARData;
import com.velverio.map.ar.ui.ARView;
import com.velverio.map.ar.ui.Marker;
import com.velverio.map.ble.JCBLEDevice;
import com.velverio.map.ble.JCBLEFilter;
import com.velverio.map.ble.JCBLEListener;
import com.velverio.map.ble.JCBLEScanner;
import com.velverio.map.socket.JCSession;
import com.velverio.map.socket.JCSessionListener;
import com.velverio.map.socket.JCSessionListener.JCLocationListener;
import com.velverio.map.socket.JCSessionRequest.IRA;
import com.velverio.map.socket.JCSessionResult.JCSessionResultLocation;
import com.velverio.map.solution.SolutionConfig;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.data.JCIndoorDataSource;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ActivityEMAR extends ActivitySensors implements
		View.OnTouchListener, JCBLEListener, JCLocationListener,
		JCSessionListener {

	private static JCIndoorDataSource _dataSource;

	private static final DecimalFormat FORMAT = new DecimalFormat("#.##");

	/**
	 * Must be called instead of a plain start. onCreate dereferences the static data source, and
	 * onDestroy clears it when the screen finishes, so every launch needs this call first.
	 */
	public static void startWithDataSource(Context context,
			JCIndoorDataSource dataSource) {
		_dataSource = dataSource;
		ActivityAR.useCollisionDetection = true;

		Intent i = new Intent(context, ActivityEMAR.class);
		context.startActivity(i);
	}

	private ARView _augmentedView;
	private JCSession _session;
	private JCBLEScanner _scanner;
	/**
	 * True from _initSession until the first accepted response, and it decides whether
	 * requestLocationFirst or requestLocation is used.
	 */
	private boolean _firstLocation;
	private boolean _sessionStart;
	/**
	 * Last accepted result, sent back with each follow-up request.
	 */
	protected JCSessionResultLocation _jcLocation;

	private TextView _lableNav;
	private TextView _lableDist;
	private View _fieldNav;

	private View _viewArrow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_em_ar);

		_augmentedView = (ARView) findViewById(R.id.field_arview);
		_augmentedView.setOnTouchListener(this);
		_dataSource.setARView(_augmentedView);

		FrameLayout.LayoutParams markerLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(_augmentedView.getMarkerLayout(), markerLayoutParams);
		_augmentedView.addLayoutMarkers(ARData.getMarkers());
		float radius = ARData.getRadius();
		// For example, a radius of 1.256 becomes the zoom text "1.26", and 2.0 becomes "2".
		ARData.setZoomLevel(FORMAT.format(radius));

		_viewArrow = findViewById(R.id.img_arrow);
		// Hidden while the data source has no arrow; a later compass or accelerometer event shows
		// it once hasArrow() is true.
		if (!_dataSource.hasArrow()) {
			_viewArrow.setVisibility(View.INVISIBLE);
		}

		_lableNav = (TextView) findViewById(R.id.lable_nav);
		_lableDist = (TextView) findViewById(R.id.lable_dist);

		_updateDisplay();

		_fieldNav = findViewById(R.id.field_nav);
		// Width and height are zero until layout, so the shift is computed in a posted runnable.
		// After the -90 rotation about its centre, moving x by -w/2 + h/2 puts the strip at the
		// left edge: w 400 and h 60 give x = -170.
		_fieldNav.post(new Runnable() {

			@Override
			public void run() {
				int w = _fieldNav.getWidth();
				int h = _fieldNav.getHeight();
				_fieldNav.setX(-w / 2 + h / 2);
			}
		});
		_fieldNav.setRotation(-90);

		_scanner = new JCBLEScanner(this, new JCBLEFilter(
				SolutionConfig.getBeaconUUID()), 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The markers' views come from ARData, which a recreated screen adds to its own layout.
		((ViewGroup) _augmentedView.getMarkerLayout()).removeAllViews();
		// Kept when the screen is only recreated, e.g. on rotation: the new instance reads it.
		if (isFinishing())
			_dataSource = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		_scanner.startScan();
		// A new session is built on every resume, and onPause closes it, started or not.
		_initSession();
	}

	@Override
	protected void onPause() {
		super.onPause();

		_scanner.stopScan();
		_sessionStart = false;
		_session.closeSession();
	}

	@Override
	public boolean onTouch(View view, MotionEvent me) {
		if (me.getAction() != MotionEvent.ACTION_DOWN)
			return false;

		// Only a press is tested. The first marker whose handleClick accepts the point takes the
		// touch, and later markers are not tried.
		Iterator<Marker> it = ARData.getMarkers().iterator();
		while (it.hasNext()) {
			Marker marker = it.next();
			if (marker.handleClick(me.getX(), me.getY())) {
				_markerTouched(marker);
				return true;
			}
		}

		return super.onTouchEvent(me);
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		super.onSensorChanged(evt);

		if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD
				|| evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			_augmentedView.postInvalidate();
			if (_dataSource.hasArrow()) {
				if (View.INVISIBLE == _viewArrow.getVisibility()) {
					_viewArrow.setVisibility(View.VISIBLE);
				}

				_lableNav.setText(_dataSource.getTargetName());

				// For example, azimuth 30 and target angle 120 give -(90 + 30 - 120) = 0.
				_viewArrow.setRotation(-(90 + ARData.getAzimuth()
						- _dataSource.getLocTargetAngle()));
			}
		}

		if (_dataSource.hasArrow()) {
			// Orientation pitch tilts the arrow about its y axis, offset by 30, so a pitch of -30
			// leaves it flat.
			if (evt.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				float y = evt.values[1];
				_viewArrow.setRotationY(30 + y);
			}
		}
	}

	private void _updateDisplay() {
		_lableNav.setText(_dataSource.getTargetName());
		// One decimal place with a unit suffix, e.g. 12.34 shows as "12.3米".
		_lableDist.setText(String.format("%.01f米",
				_dataSource.getTargetDistance()));
	}

	private void _markerTouched(Marker marker) {
		LogManager.amLog("markerTouched() not implemented. marker="
				+ marker.getName());
	}

	@Override
	public void onException(Exception e) {

	}

	@Override
	public void onSessionStart() {
		_sessionStart = true;
		_session.requestTokenLocation("gggg");
	}

	@Override
	public void onTokenVerify(int result) {

	}

	@Override
	public void onLocationResp(JCSessionResultLocation loc) {
		// Any non-zero result is ignored, and _firstLocation and the stored location keep their
		// previous values.
		if (loc.JCResult == 0) {
			_jcLocation = loc;
			_firstLocation = false;

			// Only these four object ids map to floors 1 to 4; any other id is passed on as floor
			// 0.
			int floorNum = 0;
			long objId = _jcLocation.JCObjId;
			if (4294959104L == objId) {
				floorNum = 1;
			} else if (4294961152L == objId) {
				floorNum = 2;
			} else if (4294963200L == objId) {
				floorNum = 3;
			} else if (4294965248L == objId) {
				floorNum = 4;
			}
			BuildingLoc location = new BuildingLoc(floorNum,
					_calcTrueDistance(_jcLocation.JCX),
					_calcTrueDistance(_jcLocation.JCY));

			_dataSource.updateLocation(location);

			_updateDisplay();
		}
	}

	@Override
	public void onDeviceFind(List<JCBLEDevice> devs) {
		// Scans that arrive before the session starts, or after onPause, are dropped.
		if (!_sessionStart)
			return;

		if (devs.size() > 0) {
			if (_firstLocation) {
				_session.requestLocationFirst("x", _makeIRA(devs));
			} else {
				_session.requestLocation("x", _makeIRA(devs), _jcLocation);
			}
		}
	}

	private double _calcTrueDistance(double dist) {
		// Converts server units with SCALE 0.0462, so a value of 4.62 becomes 100.
		return dist / Constants.SCALE;
	}

	private void _initSession() {
		// Reset on every resume, so the first request of each new session is a first-location
		// request.
		_firstLocation = true;
		_session = new JCSession("JCStaff", SolutionConfig.getHost(),
				SolutionConfig.getPort(), this, false);
		_session.setLocationListener(this);
		_session.start();
	}

	private List<IRA> _makeIRA(Collection<JCBLEDevice> devs) {
		List<IRA> ret = new ArrayList<IRA>();

		for (JCBLEDevice dev : devs) {
			long major = dev.getMajor();
			long minor = dev.getMinor();

			// One reading per device, in iteration order, with major, minor, RSSI and a fixed 0.
			IRA ira = new IRA(major, minor, dev.getRssi(), 0);
			ret.add(ira);
		}

		return ret;
	}
}
