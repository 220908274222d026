/*
 * Reads organizer content and pictures from an object, or from the first element when the data is
 * an array; an empty array or bad JSON gives null.
 */
package com.velverio.emei.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class OrganizerEntity {
	private String content;
	private List<String> pictures;

	public String getContent() {
		return content;
	}

	public List<String> getPictures() {
		return pictures;
	}

	/** data: {content, pictures[]} or an array holding it; null otherwise. */
	public static OrganizerEntity parse(String data) {
		try {
			JSONObject o = BaseEntity.object(data);
			OrganizerEntity entity = new OrganizerEntity();
			entity.content = o.optString("content");
			// pictures is never null: a missing array yields an empty list.
			entity.pictures = BaseEntity.strings(o.optJSONArray("pictures"));
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
