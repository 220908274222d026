/*
 * Parses mailbox system messages from a JSON array into subject, body and date text; an absent key
 * reads as "" rather than null.
 */
package com.velverio.emei.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A system message of the mailbox.
 */
public class MessageEntity {
	private String subject;
	private String content;
	private String createdAt;

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	/** data: [{subject, content, createdAt}]; null when it is not such an array. */
	public static List<MessageEntity> parse(String data) {
		try {
			// A body that is not a JSON array, or any element that is not an object, ends in null;
			// "[]" gives an empty list.
			JSONArray array = new JSONArray(data);
			List<MessageEntity> list = new ArrayList<MessageEntity>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				MessageEntity entity = new MessageEntity();
				entity.subject = o.optString("subject");
				entity.content = o.optString("content");
				entity.createdAt = o.optString("createdAt");
				list.add(entity);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
