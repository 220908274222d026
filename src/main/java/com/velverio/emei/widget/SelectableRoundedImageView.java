/*
 * A CircleImageView that starts unclipped when inflated; setOval turns the oval clip on or off and
 * redraws the view.
 */
package com.velverio.emei.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView that is drawn as an oval once {@link #setOval(boolean)} asks for it.
 */
public class SelectableRoundedImageView extends CircleImageView {

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		oval = false;
	}

	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}
}
