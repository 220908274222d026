/*
 * Turns each news item into its first picture URL, in order, and shows those through the endless
 * picture gallery; an item without pictures gives a null URL.
 */
package com.velverio.emei.adapter;

import android.content.Context;

import com.velverio.emei.entity.NewsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's news banner: the first picture of each news item, endlessly.
 */
public class GalleryAdapter extends GalleryDetailsAdapter {

	public GalleryAdapter(Context context, List<NewsEntity> list) {
		super(context, firstPictures(list));
	}

	private static List<String> firstPictures(List<NewsEntity> list) {
		List<String> urls = new ArrayList<String>();
		for (NewsEntity news : list) {
			urls.add(RowAdapter.first(news.getPictures()));
		}
		return urls;
	}
}
