/*
 * Shared base for the list adapters: it inflates appui_list_item only for new views, keeps the
 * four child views in a Row tag, and leaves filling them to bind. A list swapped in through
 * setList shows only after the adapter is notified of the change.
 */
package com.velverio.emei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.util.ImageLoader;

import java.util.List;

/**
 * Base of the list adapters whose rows are appui_list_item (letter header, picture, title, text).
 */
abstract class RowAdapter<T> extends BaseAdapter {

	protected final Context context;
	/**
	 * Not final so setList can swap it; null counts as an empty list.
	 */
	protected List<T> list;
	protected final ImageLoader imageLoader;

	RowAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		imageLoader = new ImageLoader(context);
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, while getItem and getView expect a real list at every
		// position they are asked for.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Row row;
		// Only a new view pays for inflation and the four lookups; a recycled one brings its Row
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.appui_list_item, parent, false);
			row = new Row();
			row.letter = (TextView) convertView.findViewById(R.id.item_letter);
			row.img = (ImageView) convertView.findViewById(R.id.item_img);
			row.title = (TextView) convertView.findViewById(R.id.item_title);
			row.text = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(row);
		} else {
			row = (Row) convertView.getTag();
		}
		// bind must set every view it uses, as a recycled row still holds the previous row's
		// values.
		bind(position, list.get(position), row);
		return convertView;
	}

	/** Fills a row; the letter header is hidden and the picture shown unless bind changes that. */
	protected abstract void bind(int position, T item, Row row);

	/** The first picture of a list, or null. */
	static String first(List<String> pictures) {
		return pictures == null || pictures.isEmpty() ? null : pictures.get(0);
	}

	static class Row {
		TextView letter;
		ImageView img;
		TextView title;
		TextView text;
	}
}
