/*
 * Base of Point, Polyline and Polygon: each reports its TYPE and its extent, and all share one
 * static label text size.
 */
package com.velverio.map.geometry;

/**
 * A shape in map units (one unit is one pixel of the floor's base image, y grows downward).
 */
public abstract class Geometry {

	public enum TYPE {
		POINT, POLYLINE, POLYGON
	}

	/**
	 * One value shared by every geometry; it is 20 until setTextSize changes it.
	 */
	private static float _textSize = 20;

	public abstract TYPE getType();

	/** Bounding box. */
	public abstract Envelop getExtent();

	/** Label size used by every Graphic.draw. */
	public static void setTextSize(float size) {
		_textSize = size;
	}

	public static float getTextSize() {
		return _textSize;
	}
}
