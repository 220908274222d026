/*
 * Pairs a province name with its city names and is Serializable with a fixed version id.
 */
package com.velverio.emei.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A province (state) with its cities, handed to PersonCityItemActivity.
 */
public class WholeCityEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String state;
	private ArrayList<String> list;

	public WholeCityEntity(String state, List<String> list) {
		this.state = state;
		// Copied so later changes to the caller's list do not reach it and the field is a
		// serializable ArrayList; a null list throws here.
		this.list = new ArrayList<String>(list);
	}

	public String getState() {
		return state;
	}

	public List<String> getList() {
		return list;
	}
}
