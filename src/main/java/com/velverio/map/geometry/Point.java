/*
 * A mutable single coordinate whose extent is a zero-size box at the point itself.
 */
package com.velverio.map.geometry;

public class Point extends Geometry {

	private double _x;
	private double _y;

	public Point(double x, double y) {
		_x = x;
		_y = y;
	}

	public double getX() {
		return _x;
	}

	public double getY() {
		return _y;
	}

	public void setX(double x) {
		_x = x;
	}

	public void setY(double y) {
		_y = y;
	}

	@Override
	public TYPE getType() {
		return TYPE.POINT;
	}

	@Override
	public Envelop getExtent() {
		// Left equals right and top equals bottom, so width and height are both 0.
		return new Envelop(_x, _y, _x, _y);
	}
}
