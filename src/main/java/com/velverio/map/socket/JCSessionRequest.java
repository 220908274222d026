/*
 * Data holder that Gson turns into one request line, where type decides which of the other fields
 * the server reads.
 */
package com.velverio.map.socket;

import java.util.List;

/**
 * One request line of the positioning protocol (see JCSession), written as JSON by field name.
 */
public class JCSessionRequest {
	public static final String TYPE_TOKEN = "token";
	public static final String TYPE_LOCATION = "location";

	public String type;
	public String client;
	public String token;
	public String id;
	/**
	 * A primitive, so Gson always writes it, even on token requests.
	 */
	public boolean first;
	public List<IRA> beacons;
	public JCSessionResult.JCSessionResultLocation last;

	/** One beacon reading: iBeacon major and minor, RSSI in dBm, accuracy in metres (0 = unknown). */
	public static class IRA {
		/**
		 * Held as long, which covers the full unsigned 16-bit range of iBeacon major and minor.
		 */
		public long major;
		public long minor;
		public int rssi;
		public double accuracy;

		public IRA(long major, long minor, int rssi, double accuracy) {
			this.major = major;
			this.minor = minor;
			this.rssi = rssi;
			this.accuracy = accuracy;
		}
	}
}
