/*
 * Immutable bounding box used for extents and distance tests, with width and height derived from
 * the stored edges.
 */
package com.velverio.map.geometry;

/**
 * Axis-aligned box; y grows downward, so top is less than bottom.
 */
public class Envelop {

	private final double _left, _top, _right, _bottom;

	public Envelop(double left, double top, double right, double bottom) {
		_left = left;
		_top = top;
		_right = right;
		_bottom = bottom;
	}

	public double getLeft() {
		return _left;
	}

	public double getTop() {
		return _top;
	}

	public double getRight() {
		return _right;
	}

	public double getBottom() {
		return _bottom;
	}

	public double getWidth() {
		return _right - _left;
	}

	public double getHeight() {
		return _bottom - _top;
	}

	/** Distance from (x,y) to the box, 0 inside. */
	public double distance(double x, double y) {
		// Each axis gap is zero when the coordinate lies between the edges; for box (0,0,10,10)
		// and point (13,14), dx is 3, dy is 4 and the result is 5.
		double dx = Math.max(0, Math.max(_left - x, x - _right));
		double dy = Math.max(0, Math.max(_top - y, y - _bottom));
		return Math.hypot(dx, dy);
	}
}
