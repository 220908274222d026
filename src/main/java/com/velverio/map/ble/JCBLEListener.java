/*
 * Callback for each period's list of beacons; the list may be empty.
 */
package com.velverio.map.ble;

import java.util.List;

/**
 * Receives the beacons a JCBLEScanner heard during one scan period, on the main thread.
 */
public interface JCBLEListener {
	void onDeviceFind(List<JCBLEDevice> devices);
}
