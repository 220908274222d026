/*
 * Presents a finite URL list as an endless strip: the count is Integer.MAX_VALUE and every
 * position wraps onto the list, each picture loaded into a full-size image view.
 */
package com.velverio.emei.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.velverio.emei.R;
import com.velverio.emei.util.ImageLoader;

import java.util.List;

/**
 * Pictures by URL for a MyGallery. Endless: position p shows picture p % size.
 */
public class GalleryDetailsAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> urls;
	private final ImageLoader imageLoader;

	public GalleryDetailsAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero, so getItem is never reached with a modulo by zero.
		return urls == null || urls.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// E.g. with 3 URLs, position 7 shows URL 1.
		return urls.get(position % urls.size());
	}

	@Override
	public long getItemId(int position) {
		// Ids are raw positions, not wrapped, so the same picture gets a different id on each lap.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		img.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageLoader.DisplayImage((String) getItem(position), img, R.drawable.main_default_icon);
		return img;
	}
}
