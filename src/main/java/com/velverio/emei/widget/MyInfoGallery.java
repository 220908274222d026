/*
 * Behaves exactly like MyGallery, with the same four-second auto-advance and timer calls.
 */
package com.velverio.emei.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The orations ticker: a gallery with the same auto-advance timer as {@link MyGallery}.
 */
public class MyInfoGallery extends MyGallery {

	public MyInfoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
