/*
 * Binds organizer items and goods rows to the first picture or the default icon and the subject,
 * leaving the second line blank.
 */
package com.velverio.emei.adapter;

import android.content.Context;

import com.velverio.emei.R;
import com.velverio.emei.entity.NewsEntity;

import java.util.List;

/**
 * Organizer items and an exhibitor's goods: first picture and subject.
 */
public class VenueSponsorAdapter extends RowAdapter<NewsEntity> {

	public VenueSponsorAdapter(Context context, List<NewsEntity> list) {
		super(context, list);
	}

	@Override
	protected void bind(int position, NewsEntity item, Row row) {
		imageLoader.DisplayImage(first(item.getPictures()), row.img, R.drawable.main_default_icon);
		row.title.setText(item.getSubject());
		// Cleared rather than skipped so a recycled row shows no stale text.
		row.text.setText("");
	}
}
