/*
 * Binds found relics, loading each icon from its URL with the login token appended as a bearer
 * query parameter, plus the name and the date found.
 */
package com.velverio.emei.adapter;

import android.app.Activity;

import com.velverio.emei.R;
import com.velverio.emei.entity.FoundTreasureBean;

import java.util.List;

/**
 * Found relics: icon (with the token, as the user's own pictures need it), name, date found.
 */
public class PersonConchAdapter extends RowAdapter<FoundTreasureBean> {

	/**
	 * Fixed at construction, so a later login does not change the URLs this adapter builds.
	 */
	private final String token;

	public PersonConchAdapter(Activity activity, List<FoundTreasureBean> list, String token) {
		super(activity, list);
		this.token = token;
	}

	@Override
	protected void bind(int position, FoundTreasureBean item, Row row) {
		imageLoader.DisplayImage(item.getIcon() + "?bearer=" + token, row.img, R.drawable.main_default_icon);
		row.title.setText(item.getName());
		row.text.setText(item.getCreatedAt());
	}
}
