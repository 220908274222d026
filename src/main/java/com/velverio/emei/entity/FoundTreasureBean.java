/*
 * Parses the tourist's found relics from a JSON array, keeping the name, icon URL and date found
 * as text; missing keys become "".
 */
package com.velverio.emei.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A relic the tourist found in the treasure hunt.
 */
public class FoundTreasureBean {
	private String name;
	private String icon;
	private String createdAt;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	/** data: [{name, icon, createdAt}]; null when it is not such an array. */
	public static List<FoundTreasureBean> parse(String data) {
		try {
			JSONArray array = new JSONArray(data);
			List<FoundTreasureBean> list = new ArrayList<FoundTreasureBean>();
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object throws, and the whole list is dropped for null;
				// an empty array gives an empty list.
				JSONObject o = array.getJSONObject(i);
				FoundTreasureBean bean = new FoundTreasureBean();
				bean.name = o.optString("name");
				bean.icon = o.optString("icon");
				bean.createdAt = o.optString("createdAt");
				list.add(bean);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
