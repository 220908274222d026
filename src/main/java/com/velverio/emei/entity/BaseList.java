/*
 * Carries one forum thread or comment as Gson fills it; a thread nests its replies in comments,
 * each again a BaseList, and every field stays null when its key is absent.
 */
package com.velverio.emei.entity;

import java.util.List;

/**
 * A forum thread or comment, filled by Gson: the field names are the JSON keys.
 */
public class BaseList {
	private String _id;
	private String subject;
	private String content;
	private String username;
	private String createdAt;
	private List<BaseList> comments;
	private String comment;
	private String avatar;

	public String get_id() {
		return _id;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public String getUsername() {
		return username;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public List<BaseList> getComments() {
		return comments;
	}

	public String getComment() {
		return comment;
	}

	public String getAvatar() {
		return avatar;
	}
}
