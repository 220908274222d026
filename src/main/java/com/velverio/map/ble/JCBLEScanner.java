/*
 * Drives periodic LE scanning on a main-looper Handler. startScan resets the state and starts a
 * scan that schedules _tick. Each _tick stops the scan, hands the readings gathered since the last
 * tick to the listener, and restarts the scan. stopScan removes the pending tick.
 */
package com.velverio.map.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Scans for iBeacons in periods: every period the LE scan is restarted and the beacons heard
 * since the last period (the latest reading of each) go to the listener. All work runs on the
 * main thread, so startScan and stopScan may be called from any thread.
 */
public class JCBLEScanner {
	private final JCBLEListener _listener;
	private final JCBLEFilter _filter;
	private final int _period;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by (major << 16) | minor, so each beacon appears once with its latest reading; major 1
	 * and minor 2 give 65538. Putting a key again keeps its first position.
	 */
	private final Map<Integer, JCBLEDevice> _found = new LinkedHashMap<Integer, JCBLEDevice>();
	private BluetoothLeScanner _le;

	private final ScanCallback _callback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			if (result.getScanRecord() == null) {
				return;
			}
			JCBLEDevice dev = _filter.parse(result.getScanRecord().getBytes(), result.getRssi());
			if (dev != null) {
				_found.put((dev.getMajor() << 16) | dev.getMinor(), dev);
			}
		}
	};

	private final Runnable _tick = new Runnable() {
		@Override
		public void run() {
			// The readings are copied and cleared before the restart, so the listener gets exactly
			// one period's beacons.
			_stopLe();
			ArrayList<JCBLEDevice> devs = new ArrayList<JCBLEDevice>(_found.values());
			_found.clear();
			_startLe();
			_listener.onDeviceFind(devs);
		}
	};

	public JCBLEScanner(JCBLEListener listener, JCBLEFilter filter, int periodMs) {
		_listener = listener;
		_filter = filter;
		_period = periodMs;
	}

	public void startScan() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// Stopping first removes any pending tick, so repeated startScan calls never leave
				// two ticks scheduled.
				_stop();
				_startLe();
			}
		});
	}

	public void stopScan() {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_stop();
			}
		});
	}

	private void _stop() {
		_stopLe();
		_handler.removeCallbacks(_tick);
		_found.clear();
	}

	// Bluetooth may be off: the scan is then retried each period.
	private void _startLe() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		_le = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
		if (_le != null) {
			_le.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), _callback);
		}
		_handler.postDelayed(_tick, _period);
	}

	private void _stopLe() {
		if (_le != null) {
			_le.stopScan(_callback);
			// Cleared so that a second stop, or a stop while Bluetooth was off, does nothing.
			_le = null;
		}
	}
}
