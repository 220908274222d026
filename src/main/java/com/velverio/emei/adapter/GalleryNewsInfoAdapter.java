/*
 * Feeds the ticker gallery an endless run of news subjects, each a single vertically centred line
 * cut with an ellipsis, wrapping positions onto the finite list.
 */
package com.velverio.emei.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.velverio.emei.entity.NewsEntity;

import java.util.List;

/**
 * The main screen's orations ticker: one subject per item, endlessly.
 */
public class GalleryNewsInfoAdapter extends BaseAdapter {

	private final Context context;
	private final List<NewsEntity> list;

	public GalleryNewsInfoAdapter(Context context, List<NewsEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// Zero for a null or empty list keeps getItem from a modulo by zero; otherwise
		// Integer.MAX_VALUE makes the strip look endless.
		return list == null || list.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// E.g. with 4 items, position 9 shows item 1.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused and all styling is reapplied on every call, so what it
		// showed before does not matter.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setSingleLine(true);
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setText(((NewsEntity) getItem(position)).getSubject());
		return text;
	}
}
