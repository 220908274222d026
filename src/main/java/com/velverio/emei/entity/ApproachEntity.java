/*
 * Holds the beacon-to-exhibitor pairs read from a JSON array; major and minor identify the beacon,
 * and rssi is only filled in later through setRssi, never by parse.
 */
package com.velverio.emei.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A beacon pusher: the exhibitor shown when the beacon major/minor is heard nearby.
 */
public class ApproachEntity {
	private int major;
	private int minor;
	private int rssi;
	private String exhibitorId;
	private String title;

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getExhibitorId() {
		return exhibitorId;
	}

	public String getTitle() {
		return title;
	}

	/** data: [{major, minor, exhibitorId, title}]; null when it is not such an array. */
	public static List<ApproachEntity> parse(String data) {
		try {
			JSONArray array = new JSONArray(data);
			List<ApproachEntity> list = new ArrayList<ApproachEntity>();
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object throws and loses the whole list, not just that
				// entry.
				JSONObject o = array.getJSONObject(i);
				ApproachEntity entity = new ApproachEntity();
				// optInt and optString give 0 and "" for missing keys, so an incomplete entry
				// yields a beacon 0/0 rather than an error.
				entity.major = o.optInt("major");
				entity.minor = o.optInt("minor");
				entity.exhibitorId = o.optString("exhibitorId");
				entity.title = o.optString("title");
				list.add(entity);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
