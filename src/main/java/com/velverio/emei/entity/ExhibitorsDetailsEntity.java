/*
 * Reads one exhibitor's detail object into its id, text and picture URLs; missing keys give "" and
 * a missing pictures array an empty list, never null.
 */
package com.velverio.emei.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ExhibitorsDetailsEntity {
	private String _id;
	private String content;
	private List<String> pictures;

	public String get_id() {
		return _id;
	}

	public String getContent() {
		return content;
	}

	public List<String> getPictures() {
		return pictures;
	}

	/** data: {_id, content, pictures[]}; null when it is not an object. */
	public static ExhibitorsDetailsEntity parse(String data) {
		try {
			// A top-level array or any other non-object throws here, and parse returns null.
			JSONObject o = new JSONObject(data);
			ExhibitorsDetailsEntity entity = new ExhibitorsDetailsEntity();
			entity._id = o.optString("_id");
			entity.content = o.optString("content");
			entity.pictures = BaseEntity.strings(o.optJSONArray("pictures"));
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
