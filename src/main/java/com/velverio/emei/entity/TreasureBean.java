/*
 * Holds a game's prize settings, its on/off flag and the beacons attached to it. parse builds one
 * from a JSON object and turns its beacons array into BeaconsBean entries.
 */
package com.velverio.emei.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreasureBean {
	private String _id;

	private String name;
	private String description;
	private String prizeTypeId;
	/**
	 * Kept as text, so a numeric JSON value comes back in string form: 5 becomes "5".
	 */
	private String prizeAmount;
	private String lucky;
	private boolean offswitch;
	/**
	 * Starts empty, so a bean built without parse still returns a list; parse replaces it with a
	 * new one.
	 */
	private List<BeaconsBean> beaconsBeans = new ArrayList<BeaconsBean>();
	
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrizeTypeId() {
		return prizeTypeId;
	}

	public void setPrizeTypeId(String prizeTypeId) {
		this.prizeTypeId = prizeTypeId;
	}

	public String getPrizeAmount() {
		return prizeAmount;
	}

	public void setPrizeAmount(String prizeAmount) {
		this.prizeAmount = prizeAmount;
	}

	public String getLucky() {
		return lucky;
	}

	public void setLucky(String lucky) {
		this.lucky = lucky;
	}

	public boolean isOffswitch() {
		return offswitch;
	}

	public void setOffswitch(boolean offswitch) {
		this.offswitch = offswitch;
	}

	public List<BeaconsBean> getBeaconsBeans() {
		return beaconsBeans;
	}

	public void setBeaconsBeans(List<BeaconsBean> beaconsBeans) {
		this.beaconsBeans = beaconsBeans;
	}

	/**
	 * Unlike the other parsers here, returns null when the text is not a JSON object. Absent keys
	 * fall back to opt defaults, and offswitch falls back to false.
	 */
	public static TreasureBean parse(String result) {
		TreasureBean treasureBean = null;
		try {
			treasureBean = new TreasureBean();
			JSONObject jsonObject = new JSONObject(result);
			treasureBean.set_id(jsonObject.optString("_id"));
			treasureBean.setName(jsonObject.optString("name"));
			treasureBean.setDescription(jsonObject.optString("description"));
			treasureBean.setPrizeTypeId(jsonObject.optString("prizeTypeId"));
			treasureBean.setPrizeAmount(jsonObject.optString("prizeAmount"));
			treasureBean.setLucky(jsonObject.optString("lucky"));
			treasureBean.setOffswitch(jsonObject.optBoolean("offswitch"));
			
			JSONArray jsonArrayBeacon = jsonObject.optJSONArray("beacons");
			List<BeaconsBean> listBeans = new ArrayList<BeaconsBean>();
			// a game without beacons has no chest to find
			for (int j = 0; jsonArrayBeacon != null && j < jsonArrayBeacon.length(); j++) {
				JSONObject jsonObjectBeacon = jsonArrayBeacon
						.optJSONObject(j);
				BeaconsBean beaconsBean = new BeaconsBean();
				beaconsBean.set_id(jsonObjectBeacon.optString("_id"));
				beaconsBean.setName(jsonObjectBeacon.optString("name"));
				beaconsBean.setUuid(jsonObjectBeacon.optString("uuid"));
				beaconsBean.setMajor(jsonObjectBeacon.optInt("major"));
				beaconsBean.setMinor(jsonObjectBeacon.optInt("minor"));
				beaconsBean.setRssi(jsonObjectBeacon.optInt("rssi"));
				beaconsBean.setRadius(jsonObjectBeacon.optString("radius"));
				// The JSON keys x and y map to longitude and latitude; optDouble gives NaN when
				// either is missing.
				beaconsBean.setLongitude(jsonObjectBeacon.optDouble("x"));
				beaconsBean.setLatitude(jsonObjectBeacon.optDouble("y"));
				// Read as longs with optLong, so each is 0 when absent.
				beaconsBean.setJCObjId(jsonObjectBeacon.optLong("JCObjId"));
				beaconsBean.setJCObjMask(jsonObjectBeacon.optLong("JCObjMask"));
				listBeans.add(beaconsBean);
			}
			// Set even when no beacons were given, so getBeaconsBeans returns an empty list rather
			// than null for a parsed game.
			treasureBean.setBeaconsBeans(listBeans);
		} catch (JSONException e) {
			e.printStackTrace();
			// the caller takes null for no game found
			treasureBean = null;
		}
		return treasureBean;
	}
}
