/*
 * Wraps a geometry with its symbol, attributes and id, and caches the geometry's extent for the
 * layer's quick checks. It answers containment and distance queries for GraphicsLayer and draws
 * itself. A polyline is drawn as a path built once and reused, and anything else as a point
 * circle. An optional label is centred on the extent using a text paint shared by all graphics.
 */
package com.velverio.map.core;

import java.util.List;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.velverio.map.core.attribute.Attributes;
import com.velverio.map.core.symbol.Symbol;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Geometry;
import com.velverio.map.geometry.Point;
import com.velverio.map.geometry.Polygon;
import com.velverio.map.geometry.Polyline;

/**
 * A feature on a layer: geometry, symbol, attributes (may be null) and its id.
 */
public class Graphic {

	private final Geometry _geometry;
	private final Symbol _symbol;
	private final Attributes _attributes;
	private final long _uid;
	private final Envelop _extent;
	private Path _path;
	/**
	 * Shared by all graphics; draw changes its text size, so it is used only under its own lock.
	 */
	private static final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static {
		_textPaint.setColor(Color.DKGRAY);
		_textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public Graphic(Geometry g, Symbol s, Attributes a, long uid) {
		_geometry = g;
		_symbol = s;
		_attributes = a;
		_uid = uid;
		// The extent is read once here and reused by every query and label.
		_extent = g.getExtent();
	}

	public Geometry getGeometry() {
		return _geometry;
	}

	public Envelop getExtent() {
		return _extent;
	}

	public long getUID() {
		return _uid;
	}

	/** Point in polygon; false for other geometries. */
	public boolean contains(double x, double y) {
		return _geometry instanceof Polygon && ((Polygon) _geometry).contains(x, y);
	}

	/** Distance in map units from (x,y) to the geometry, 0 inside a polygon. */
	public double distance(double x, double y) {
		if (_geometry instanceof Polyline)
			return ((Polyline) _geometry).distance(x, y);
		Point p = (Point) _geometry;
		return Math.hypot(p.getX() - x, p.getY() - y);
	}

	/** Fills the geometry with p, then draws label (if any) centred on the extent. */
	public void draw(Canvas c, String label, Paint p) {
		if (_geometry instanceof Polyline) {
			// The path is built on the first draw and reused after that.
			if (_path == null) {
				Path path = new Path();
				List<Point> pts = ((Polyline) _geometry).getPoints();
				for (int i = 0; i < pts.size(); i++) {
					if (i == 0)
						path.moveTo((float) pts.get(i).getX(), (float) pts.get(i).getY());
					else
						path.lineTo((float) pts.get(i).getX(), (float) pts.get(i).getY());
				}
				_path = path;
			}
			c.drawPath(_path, p);
		} else {
			Point pt = (Point) _geometry;
			// A point is drawn as a circle with a radius of 10 map units.
			c.drawCircle((float) pt.getX(), (float) pt.getY(), 10, p);
		}
		if (label != null && label.length() > 0) {
			synchronized (_textPaint) {
				_textPaint.setTextSize(Geometry.getTextSize());
				float x = (float) (_extent.getLeft() + _extent.getRight()) / 2;
				// The baseline sits a third of the text size below the extent centre, so a text
				// size of 30 puts it 10 units lower and the glyphs sit near the middle.
				float y = (float) (_extent.getTop() + _extent.getBottom()) / 2 + Geometry.getTextSize() / 3;
				c.drawText(label, x, y, _textPaint);
			}
		}
	}
}
