/*
 * When the scroll bar is switched off, replaces the height limit with a very large AT_MOST one, so
 * the ListView measures every item and takes their total height.
 */
package com.velverio.emei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that, without its own scroll bar, grows to its full height (for use in a ScrollView).
 */
public class MyListView extends ListView {

	private boolean haveScrollbar = true;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!haveScrollbar) {
			// The shift keeps the size within the bits a MeasureSpec can hold.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
