/*
 * Base of the map's layers: MapViewPlus calls draw for each visible layer and offers touches to
 * visible layers, stopping at the first onTouch that returns true.
 */
package com.velverio.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.velverio.map.geometry.Envelop;

/**
 * A layer of MapViewPlus. draw gets a canvas already in map units and the visible map extent.
 * Invisible layers neither draw nor receive touches.
 */
public abstract class Layer {

	/**
	 * Volatile because visibility may be set from any thread and is read while drawing and
	 * dispatching touches.
	 */
	private volatile boolean _visible = true;

	public void setVisible(boolean visible) {
		_visible = visible;
	}

	public boolean isVisible() {
		return _visible;
	}

	protected abstract void draw(Canvas canvas, Envelop extent);

	/** @return true if the layer took the event */
	public boolean onTouch(MotionEvent e) {
		return false;
	}

	/** Called when the map removes the layer. */
	public void onClear() {
	}
}
