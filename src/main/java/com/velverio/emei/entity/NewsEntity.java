/*
 * Parses the rows of the news, orations, goods, organizer and campaign screens from one JSON array
 * format; the class is Serializable with a fixed version id.
 */
package com.velverio.emei.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of the news, orations, goods, organizer items and campaigns lists.
 */
public class NewsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String _id;
	private String subject;
	private String createdAt;
	private String startAt;
	private String endAt;
	/**
	 * Declared as ArrayList, not List, so the field's type is itself serializable along with the
	 * entity.
	 */
	private ArrayList<String> pictures;

	public String get_id() {
		return _id;
	}

	public String getSubject() {
		return subject;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getStartAt() {
		return startAt;
	}

	public String getEndAt() {
		return endAt;
	}

	public List<String> getPictures() {
		return pictures;
	}

	/** data: [{_id, subject, createdAt, pictures[]}]; null when it is not such an array. */
	public static List<NewsEntity> parse(String data) {
		try {
			JSONArray array = new JSONArray(data);
			List<NewsEntity> list = new ArrayList<NewsEntity>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				NewsEntity entity = new NewsEntity();
				entity._id = o.optString("_id");
				entity.subject = o.optString("subject");
				entity.createdAt = o.optString("createdAt");
				// startAt and endAt are read for every row, so plain news rows get "" where they
				// have none.
				entity.startAt = o.optString("startAt");
				entity.endAt = o.optString("endAt");
				entity.pictures = BaseEntity.strings(o.optJSONArray("pictures"));
				list.add(entity);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Campaigns: the same rows, with startAt and endAt. */
	public static List<NewsEntity> parseCampaign(String data) {
		// Same keys as parse, so a campaign array and a news array give identical results.
		return parse(data);
	}
}
