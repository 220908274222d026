/*
 * Reads the detail object shared by news, goods, organizer items and campaigns; the two named
 * variants only delegate to parse, so all four read the same keys.
 */
package com.velverio.emei.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The details of a news item, goods, organizer item or campaign: text, pictures and dates.
 */
public class NewsDetailsEntity {
	private String content;
	private List<String> list;
	private String startAt;
	private String endAt;

	public String getContent() {
		return content;
	}

	/** Picture URLs. */
	public List<String> getList() {
		return list;
	}

	public String getStartAt() {
		return startAt;
	}

	public String getEndAt() {
		return endAt;
	}

	/** data: {content, pictures[], startAt, endAt}; null when it is not an object. */
	public static NewsDetailsEntity parse(String data) {
		try {
			JSONObject o = new JSONObject(data);
			NewsDetailsEntity entity = new NewsDetailsEntity();
			entity.content = o.optString("content");
			// The JSON key is pictures though the getter is getList; a missing array gives an
			// empty list.
			entity.list = BaseEntity.strings(o.optJSONArray("pictures"));
			// Dates stay as the server's strings; absent keys give "", as for items without a
			// period.
			entity.startAt = o.optString("startAt");
			entity.endAt = o.optString("endAt");
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Goods and organizer items. */
	public static NewsDetailsEntity parseExhibi(String data) {
		return parse(data);
	}

	/** Campaigns. */
	public static NewsDetailsEntity parseExhibiDetails(String data) {
		return parse(data);
	}
}
