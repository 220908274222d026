/*
 * Keeps graphics in a SparseArray under int ids and answers two spatial queries over them while
 * holding the instance lock. nearest collects the graphics within a radius and returns them sorted
 * by exact distance. fastContainsCheck reports whether any graphic contains a point. Both queries
 * test each graphic's cached extent before the costlier geometry test.
 */
package com.velverio.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.util.SparseArray;

import com.velverio.map.core.Graphic;
import com.velverio.map.core.attribute.Fields;
import com.velverio.map.core.symbol.Symbol;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;

/**
 * A set of graphics under int ids, with nearest-feature and containment queries.
 */
public class GraphicsLayer {

	private final Symbol _symbol;
	private final Fields _fields;
	private final Envelop _extent;
	/**
	 * put replaces any graphic already stored under the same id. SparseArray keeps its entries
	 * ordered by id, which is the scan order of both queries.
	 */
	private final SparseArray<Graphic> _graphics = new SparseArray<Graphic>();
	private boolean _visible = true;
	private boolean _annotation;

	public GraphicsLayer(Symbol symbol, Fields fields, Envelop extent) {
		_symbol = symbol;
		_fields = fields;
		_extent = extent;
	}

	public synchronized void addGraphic(int id, Graphic g) {
		_graphics.put(id, g);
	}

	/** null when absent */
	public synchronized Graphic getGraphic(int id) {
		return _graphics.get(id);
	}

	/**
	 * At most count graphics within radius map units of p, nearest first; a polygon containing p
	 * is at distance 0.
	 */
	public synchronized List<Graphic> nearest(Point p, double radius, int count) {
		final List<Graphic> found = new ArrayList<Graphic>();
		final List<Double> dist = new ArrayList<Double>();
		for (int i = 0; i < _graphics.size(); i++) {
			Graphic g = _graphics.valueAt(i);
			// The extent test comes first, so the exact distance is computed only for graphics
			// whose box lies within the radius.
			if (g.getExtent().distance(p.getX(), p.getY()) > radius)
				continue;
			double d = g.distance(p.getX(), p.getY());
			if (d <= radius) {
				found.add(g);
				dist.add(d);
			}
		}
		// The indices are sorted instead of the two lists, so found and dist stay aligned.
		// Collections.sort is stable, so equal distances keep id order; for distances 5, 2 and 8
		// the order is 1, 0, 2.
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < found.size(); i++)
			order.add(i);
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return Double.compare(dist.get(a), dist.get(b));
			}
		});
		List<Graphic> ret = new ArrayList<Graphic>();
		// count caps the result, and a count of 0 or less returns an empty list.
		for (int i = 0; i < order.size() && i < count; i++)
			ret.add(found.get(order.get(i)));
		return ret;
	}

	/** True if any polygon contains (x,y); bounding boxes are checked first. */
	public synchronized boolean fastContainsCheck(double x, double y) {
		for (int i = 0; i < _graphics.size(); i++) {
			Graphic g = _graphics.valueAt(i);
			// An extent distance of 0 puts the point in or on the box, and only then does the
			// exact contains test run.
			if (g.getExtent().distance(x, y) == 0 && g.contains(x, y))
				return true;
		}
		return false;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
	}

	public void setAnnotation(boolean annotation) {
		_annotation = annotation;
	}
}
