/*
 * Keeps ARData's heading current from the device sensors while the activity is resumed. Each
 * accelerometer or magnetic reading is stored. Once both kinds exist, they are combined into a
 * rotation matrix, remapped for a camera looking out of the device's back, and turned into azimuth
 * and pitch. The listeners are removed in onPause.
 */
package com.velverio.map.ar;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.velverio.map.ar.data.ARData;

/**
 * Base activity of the AR screen: listens to the accelerometer, magnetic-field and orientation
 * sensors while resumed and keeps ARData's azimuth and pitch for a camera held upright.
 */
public class ActivitySensors extends Activity implements SensorEventListener {
	private static final int[] TYPES = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION };
	private SensorManager _sensorManager;
	private float[] _gravity;
	private float[] _geomagnetic;
	private final float[] _rotation = new float[9];
	private final float[] _remapped = new float[9];
	private final float[] _orientation = new float[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (int type : TYPES) {
			Sensor s = _sensorManager.getDefaultSensor(type);
			// A sensor the device lacks is skipped.
			if (s != null) {
				_sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		_sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		int type = evt.sensor.getType();
		if (type == Sensor.TYPE_ACCELEROMETER) {
			// The values are copied because the event's array may be reused for later events.
			_gravity = evt.values.clone();
		} else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
			_geomagnetic = evt.values.clone();
		} else {
			return;
		}
		// getRotationMatrix returns false when the readings cannot give an orientation, for
		// example in free fall; the last ARData values then stay.
		if (_gravity != null && _geomagnetic != null
				&& SensorManager.getRotationMatrix(_rotation, null, _gravity, _geomagnetic)) {
			// The camera looks out of the back of a device held upright.
			SensorManager.remapCoordinateSystem(_rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, _remapped);
			SensorManager.getOrientation(_remapped, _orientation);
			// Azimuth arrives in radians between -pi and pi; adding 360 before the modulo maps it
			// into 0..360, so -90 degrees becomes 270.
			ARData.setAzimuth(((float) Math.toDegrees(_orientation[0]) + 360) % 360);
			// The sign is flipped to match ARData's pitch convention.
			ARData.setPitch(-(float) Math.toDegrees(_orientation[1]));
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
