/*
 * Clips the normal ImageView drawing to an oval that fills the view's bounds whenever oval is
 * true; subclasses can clear that flag to draw the plain rectangle.
 */
package com.velverio.emei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the oval of its bounds (a circle when square).
 */
public class CircleImageView extends ImageView {

	protected boolean oval = true;
	private final Path clip = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (oval) {
			// The path is rebuilt on every draw so it follows the current width and height. save
			// and restore keep the clip from affecting later drawing on the canvas.
			clip.reset();
			clip.addOval(new RectF(0, 0, getWidth(), getHeight()), Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clip);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
