/*
 * Parses exhibitors from a JSON array into id and title; parse leaves the sort letter null, and it
 * must be set before the A-Z adapter can show a header for the row.
 */
package com.velverio.emei.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An exhibitor of the A-Z list; sortLetters is its index letter (A-Z or "#"), set by the list.
 */
public class ExhibitorsEntity {
	private String _id;
	private String title;
	private String sortLetters;

	public String get_id() {
		return _id;
	}

	public String getTitle() {
		return title;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * The adapter groups by the first character only, so a value like "AB" groups under A.
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/** data: [{_id, title}]; null when it is not such an array. */
	public static List<ExhibitorsEntity> parse(String data) {
		try {
			JSONArray array = new JSONArray(data);
			List<ExhibitorsEntity> list = new ArrayList<ExhibitorsEntity>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				ExhibitorsEntity entity = new ExhibitorsEntity();
				entity._id = o.optString("_id");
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
