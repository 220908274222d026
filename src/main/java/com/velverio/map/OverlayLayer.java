/*
 * Routes Layer.draw to drawOverlay, so overlay subclasses draw on a canvas already in map units,
 * with the visible extent.
 */
package com.velverio.map;

import android.graphics.Canvas;

import com.velverio.map.geometry.Envelop;

/**
 * Base of the mapdemo overlays: they draw in map units in drawOverlay.
 */
public abstract class OverlayLayer extends Layer {

	public OverlayLayer() {
	}

	protected abstract void drawOverlay(Canvas canvas, Envelop extent);

	@Override
	protected void draw(Canvas canvas, Envelop extent) {
		drawOverlay(canvas, extent);
	}
}
