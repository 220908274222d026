/*
 * Binds news and oration rows to the first picture or the default icon, the subject, and the
 * createdAt string as the server sent it.
 */
package com.velverio.emei.adapter;

import android.app.Activity;

import com.velverio.emei.R;
import com.velverio.emei.entity.NewsEntity;

import java.util.List;

/**
 * News and orations rows: first picture, subject, date.
 */
public class NewsInfoAdapter extends RowAdapter<NewsEntity> {

	public NewsInfoAdapter(Activity activity, List<NewsEntity> list) {
		super(activity, list);
	}

	@Override
	protected void bind(int position, NewsEntity item, Row row) {
		imageLoader.DisplayImage(first(item.getPictures()), row.img, R.drawable.main_default_icon);
		row.title.setText(item.getSubject());
		row.text.setText(item.getCreatedAt());
	}
}
