/*
 * Reads a floor's description and picture URLs through BaseEntity.object, so the data may be an
 * object or an array whose first element is used.
 */
package com.velverio.emei.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A floor of the venue (pavilions) or its exhibition distribution: text and pictures.
 */
public class PavilionsEntity {
	private String description;
	private List<String> picturesList;

	public String getDescription() {
		return description;
	}

	public List<String> getPicturesList() {
		return picturesList;
	}

	/** data: {description, pictures[]} or an array holding it; null otherwise. */
	public static PavilionsEntity parse(String data) {
		try {
			JSONObject o = BaseEntity.object(data);
			PavilionsEntity entity = new PavilionsEntity();
			entity.description = o.optString("description");
			// The JSON key is pictures; a missing one gives an empty list, while a bad body or an
			// empty array makes parse return null.
			entity.picturesList = BaseEntity.strings(o.optJSONArray("pictures"));
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
