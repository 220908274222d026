/*
 * Gives the status envelope shared by the Gson-read forum replies, plus two package helpers the
 * hand-written parsers use for picture arrays and for object-or-array data.
 */
package com.velverio.emei.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response envelope read with Gson by the forum screens: {"status":0,"msg":...,"pageCount":...}.
 */
public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status;
	private String msg;
	private int pageCount;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** The strings of a JSON array (empty for a missing array). */
	static ArrayList<String> strings(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		// The null check sits in the loop condition, so a missing array gives an empty list, never
		// null; non-string entries come back as their string form.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	/** The data object, or the first element when data is an array. */
	static JSONObject object(String data) throws JSONException {
		String text = data.trim();
		// Spaces are trimmed first; an empty array throws, which the callers turn into null.
		return text.startsWith("[") ? new JSONArray(text).getJSONObject(0) : new JSONObject(text);
	}
}
