/*
 * Draws one drawable, if one is set, on the map canvas in map units.
 */
package com.velverio.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.velverio.map.geometry.Envelop;

/**
 * The floor's base image, drawn at its intrinsic size from the map origin (one map unit is one
 * image pixel).
 */
public class SingleImageLayer extends Layer {

	private Drawable _drawable;

	public SingleImageLayer() {
	}

	public void setDrawable(Drawable d) {
		// The bounds are fixed to the intrinsic size at the origin, so one image pixel spans one
		// map unit.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		_drawable = d;
	}

	@Override
	protected void draw(Canvas canvas, Envelop extent) {
		if (_drawable != null)
			_drawable.draw(canvas);
	}
}
