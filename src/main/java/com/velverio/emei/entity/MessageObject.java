/*
 * Parses online-tab messages from a JSON array; whether a message is the tourist's own is left to
 * the reader, who compares senderId with touristId.
 */
package com.velverio.emei.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of the online tab; the tourist's own when senderId equals touristId.
 */
public class MessageObject {
	private String createdAt;
	private String senderId;
	private String touristId;
	private String content;
	private String nickname;

	public String getCreatedAt() {
		return createdAt;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getTouristId() {
		return touristId;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	/** data: [{createdAt, senderId, touristId, content, nickname}]; null when it is not such an array. */
	public static List<MessageObject> parse(String data) {
		try {
			// Malformed input or a non-object element returns null, not a partial list.
			JSONArray array = new JSONArray(data);
			List<MessageObject> list = new ArrayList<MessageObject>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				MessageObject m = new MessageObject();
				m.createdAt = o.optString("createdAt");
				// Both ids are kept as strings and a missing one reads as "", so two absent ids
				// compare equal.
				m.senderId = o.optString("senderId");
				m.touristId = o.optString("touristId");
				m.content = o.optString("content");
				m.nickname = o.optString("nickname");
				list.add(m);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
