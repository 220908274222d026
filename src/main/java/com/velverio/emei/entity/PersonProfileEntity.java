/*
 * Parses the tourist's profile object into six strings and is Serializable with a fixed version
 * id; absent keys read as "", never null.
 */
package com.velverio.emei.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The logged-in tourist's profile.
 */
public class PersonProfileEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String avatar;
	private String phone;
	private String nickname;
	private String gender;
	private String age;
	private String hometown;

	public String getAvatar() {
		return avatar;
	}

	public String getPhone() {
		return phone;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getHometown() {
		return hometown;
	}

	/** data: {avatar, phone, nickname, gender, age, hometown}; null when it is not an object. */
	public static PersonProfileEntity parse(String data) {
		try {
			// Only a JSON object is accepted; an array or broken text makes parse return null
			// after printing the stack trace.
			JSONObject o = new JSONObject(data);
			PersonProfileEntity entity = new PersonProfileEntity();
			entity.avatar = o.optString("avatar");
			entity.phone = o.optString("phone");
			entity.nickname = o.optString("nickname");
			entity.gender = o.optString("gender");
			// Read with optString, so a numeric age such as 30 comes back as "30".
			entity.age = o.optString("age");
			entity.hometown = o.optString("hometown");
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
