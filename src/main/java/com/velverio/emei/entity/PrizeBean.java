/*
 * Parses the prizes that relics can be exchanged for from a JSON array, keeping the id, name, icon
 * URL, start of validity as text and the relic cost.
 */
package com.velverio.emei.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A prize type that found relics can be exchanged for.
 */
public class PrizeBean {
	private String _id;
	private String name;
	private String icon;
	private String validFrom;
	private int exchangeCost;

	public String get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getValidFrom() {
		return validFrom;
	}

	public int getExchangeCost() {
		return exchangeCost;
	}

	/** data: [{_id, name, icon, validFrom, exchangeCost}]; null when it is not such an array. */
	public static List<PrizeBean> parse(String data) {
		try {
			JSONArray array = new JSONArray(data);
			List<PrizeBean> list = new ArrayList<PrizeBean>();
			for (int i = 0; i < array.length(); i++) {
				// One non-object element makes the whole call return null.
				JSONObject o = array.getJSONObject(i);
				PrizeBean bean = new PrizeBean();
				bean._id = o.optString("_id");
				bean.name = o.optString("name");
				bean.icon = o.optString("icon");
				bean.validFrom = o.optString("validFrom");
				// optInt also accepts a numeric string, so "5" gives 5; a missing or non-numeric
				// cost gives 0.
				bean.exchangeCost = o.optInt("exchangeCost");
				list.add(bean);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
