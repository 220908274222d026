/*
 * An ordered list of points whose extent and distance scan every point; Polygon reuses the same
 * list as its ring.
 */
package com.velverio.map.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of points; Polygon closes it into a ring.
 */
public class Polyline extends Geometry {

	protected final List<Point> _points = new ArrayList<Point>();

	public void addPoint(double x, double y) {
		_points.add(new Point(x, y));
	}

	public List<Point> getPoints() {
		return _points;
	}

	@Override
	public TYPE getType() {
		return TYPE.POLYLINE;
	}

	@Override
	public Envelop getExtent() {
		// Starting from the extremes lets the first point set every edge; an empty list leaves
		// them untouched and gets a zero box below instead.
		double l = Double.MAX_VALUE, t = Double.MAX_VALUE, r = -Double.MAX_VALUE, b = -Double.MAX_VALUE;
		for (Point p : _points) {
			l = Math.min(l, p.getX());
			t = Math.min(t, p.getY());
			r = Math.max(r, p.getX());
			b = Math.max(b, p.getY());
		}
		return _points.isEmpty() ? new Envelop(0, 0, 0, 0) : new Envelop(l, t, r, b);
	}

	/** Distance from (x,y) to the nearest segment. */
	public double distance(double x, double y) {
		double d = Double.MAX_VALUE;
		for (int i = 0; i < _points.size(); i++) {
			// The last point pairs with itself, giving a zero-length segment whose distance is
			// just to that point; an empty list skips the loop and returns Double.MAX_VALUE.
			Point a = _points.get(i), b = _points.get(i + 1 < _points.size() ? i + 1 : i);
			double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
			double len = dx * dx + dy * dy;
			// u is the projection of (x,y) onto the segment, clamped to 0..1: from (0,0) to (10,0)
			// with point (4,3), u is 0.4 and the distance is 3.
			double u = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.getX()) * dx + (y - a.getY()) * dy) / len));
			d = Math.min(d, Math.hypot(x - a.getX() - u * dx, y - a.getY() - u * dy));
		}
		return d;
	}
}
