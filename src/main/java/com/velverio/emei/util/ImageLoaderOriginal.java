/*
 * Loads and caches like ImageLoader but with maxSize 0, so pictures are decoded without
 * down-sampling and cached under their own "0:" keys.
 */
package com.velverio.emei.util;

import android.content.Context;

/**
 * ImageLoader that keeps pictures at their full size (venue plans, exhibitor pictures).
 */
public class ImageLoaderOriginal extends ImageLoader {

	public ImageLoaderOriginal(Context context) {
		super(context, 0);
	}
}
