/*
 * Shows each province or city name in the platform's one-line list row, relying on ArrayAdapter's
 * toString binding.
 */
package com.velverio.emei.adapter;

import android.content.Context;

import java.util.List;

/**
 * One text row per province or city.
 */
public class PersonCityItemAdapter extends android.widget.ArrayAdapter<String> {

	public PersonCityItemAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
