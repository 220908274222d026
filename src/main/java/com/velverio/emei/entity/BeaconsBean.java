/*
 * Holds one hunt beacon: its id, name, uuid, major and minor, the last heard rssi, its map
 * position and two JCObj values.
 */
package com.velverio.emei.entity;

/**
 * A treasure chest beacon of the hunt; x and y of the JSON are its map coordinates.
 */
public class BeaconsBean {
	/**
	 * These three fields are public and can be read or set directly as well as through the
	 * setters.
	 */
	public String _id;
	public double longitude;
	public double latitude;
	private String name;
	private String uuid;
	private int major;
	private int minor;
	private int rssi;
	private String radius;
	/**
	 * JCObjId and JCObjMask are plain longs that stay 0 until set.
	 */
	private long JCObjId;
	private long JCObjMask;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public long getJCObjId() {
		return JCObjId;
	}

	public void setJCObjId(long JCObjId) {
		this.JCObjId = JCObjId;
	}

	public void setJCObjMask(long JCObjMask) {
		this.JCObjMask = JCObjMask;
	}
}
