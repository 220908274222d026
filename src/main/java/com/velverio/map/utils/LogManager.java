/*
 * Sends engine debug messages to logcat at debug level under the tag "map".
 */
package com.velverio.map.utils;

import android.util.Log;

/**
 * Debug log of the map engine.
 */
public class LogManager {

	private static final String TAG = "map";

	public static void amLog(String msg) {
		Log.d(TAG, msg);
	}
}
