/*
 * Stores process-wide settings in static fields. initSuc records the parsed configuration in one
 * call, while location, city code, account and token are each set on their own. Getters read the
 * values from any thread and return null or 0 until something has been set.
 */
package com.velverio.map.solution;

/**
 * App-wide settings: those read from config.xml by JCConfig and the account set by JCAccount.
 */
public class SolutionConfig {

	/**
	 * Every field is volatile, so a value written on one thread is visible to readers on others.
	 */
	private static volatile boolean _init;
	private static volatile boolean _debug;
	private static volatile String _name, _org, _ajax, _host, _beaconUUID, _clientId, _clientSecret;
	private static volatile int _port;
	private static volatile double _lat, _lon;
	private static volatile String _cityCode;
	private static volatile String _account, _token;

	/** unused: JCConfig passes null for it */
	public static void initSuc(boolean debug, String name, String org, String ajax, String host, int port,
			String beaconUUID, String unused, String clientId, String clientSecret) {
		_debug = debug;
		_name = name;
		_org = org;
		_ajax = ajax;
		_host = host;
		_port = port;
		_beaconUUID = beaconUUID;
		_clientId = clientId;
		_clientSecret = clientSecret;
		// The flag is written last, after all the values it stands for.
		_init = true;
	}

	public static void initFailed() {
		// Only the flag is cleared; values from an earlier initSuc stay readable.
		_init = false;
	}

	public static void setLatLon(double lat, double lon) {
		_lat = lat;
		_lon = lon;
	}

	public static void setCityCode(String cityCode) {
		_cityCode = cityCode;
	}

	public static void setAccount(String account) {
		_account = account;
	}

	public static void setToken(String token) {
		_token = token;
	}

	public static String getHost() {
		return _host;
	}

	public static int getPort() {
		return _port;
	}

	public static String getBeaconUUID() {
		return _beaconUUID;
	}

	public static double getLat() {
		return _lat;
	}

	public static double getLon() {
		return _lon;
	}

	public static String getCityCode() {
		return _cityCode;
	}
}
