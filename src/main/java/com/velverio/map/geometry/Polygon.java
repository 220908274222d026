/*
 * A closed ring built on Polyline's point list that adds an inside test, so distance is zero for
 * any point within the ring.
 */
package com.velverio.map.geometry;

/**
 * A ring of points; addEnd closes it by repeating the first point.
 */
public class Polygon extends Polyline {

	public void addEnd() {
		// An empty ring stays empty; a single point gains its duplicate, giving two points.
		if (!_points.isEmpty()) {
			Point first = _points.get(0);
			addPoint(first.getX(), first.getY());
		}
	}

	@Override
	public TYPE getType() {
		return TYPE.POLYGON;
	}

	/** Even-odd point-in-polygon test over the closed ring. */
	public boolean contains(double x, double y) {
		boolean in = false;
		int n = _points.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			Point a = _points.get(i), b = _points.get(j);
			// The division runs only when a and b lie on opposite sides of y, so their y values
			// differ and it never divides by zero.
			if ((a.getY() > y) != (b.getY() > y)
					&& x < (b.getX() - a.getX()) * (y - a.getY()) / (b.getY() - a.getY()) + a.getX())
				in = !in;
		}
		return in;
	}

	@Override
	public double distance(double x, double y) {
		return contains(x, y) ? 0 : super.distance(x, y);
	}
}
