/*
 * An immutable iBeacon reading; JCBLEFilter stores major and minor as unsigned 16-bit values from
 * 0 to 65535, and JCBLEScanner keys devices by them.
 */
package com.velverio.map.ble;

/**
 * One iBeacon reading: major, minor and the signal strength it was heard with.
 */
public class JCBLEDevice {
	private final int _major;
	private final int _minor;
	private final int _rssi;

	public JCBLEDevice(int major, int minor, int rssi) {
		_major = major;
		_minor = minor;
		_rssi = rssi;
	}

	public int getMajor() {
		return _major;
	}

	public int getMinor() {
		return _minor;
	}

	public int getRssi() {
		return _rssi;
	}
}
