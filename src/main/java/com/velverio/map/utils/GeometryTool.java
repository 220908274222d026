/*
 * Converts geometries to and from comma-separated coordinate text. Geo2String writes a point's two
 * values, or every point of a polyline or polygon in order. String2Geo splits the text on commas,
 * builds the type named by geoType and closes polygon rings.
 */
package com.velverio.map.utils;

import java.util.List;

import com.velverio.map.geometry.Geometry;
import com.velverio.map.geometry.Point;
import com.velverio.map.geometry.Polygon;
import com.velverio.map.geometry.Polyline;

/**
 * Geometry to and from the stored text: a flat "x1,y1,x2,y2,..." list. Polygons are stored as
 * their closed ring; an open ring read back is closed.
 */
public class GeometryTool {

	public static String Geo2String(Geometry g) {
		StringBuilder sb = new StringBuilder();
		if (g instanceof Point) {
			sb.append(((Point) g).getX()).append(',').append(((Point) g).getY());
		} else {
			// Any geometry that is not a Point is treated as a Polyline; an empty one gives an
			// empty string.
			for (Point p : ((Polyline) g).getPoints()) {
				if (sb.length() > 0)
					sb.append(',');
				sb.append(p.getX()).append(',').append(p.getY());
			}
		}
		return sb.toString();
	}

	/** geoType is "point", "polyline" or "polygon"; null for another type or bad text. */
	public static Geometry String2Geo(String geoType, String data) {
		try {
			// Spaces around commas are ignored; a null data throws and is caught below, so the
			// result is null.
			String[] v = data.trim().split("\\s*,\\s*");
			if ("point".equals(geoType))
				return new Point(Double.parseDouble(v[0]), Double.parseDouble(v[1]));
			Polyline line;
			if ("polygon".equals(geoType))
				line = new Polygon();
			else if ("polyline".equals(geoType))
				line = new Polyline();
			else
				return null;
			// With an odd number of values, the last one is ignored.
			for (int i = 0; i + 1 < v.length; i += 2)
				line.addPoint(Double.parseDouble(v[i]), Double.parseDouble(v[i + 1]));
			List<Point> pts = line.getPoints();
			if (line instanceof Polygon && pts.size() > 0) {
				Point a = pts.get(0), b = pts.get(pts.size() - 1);
				// For "0,0,10,0,10,10" the ends differ, so (0,0) is added again and the ring has
				// four points.
				if (pts.size() == 1 || a.getX() != b.getX() || a.getY() != b.getY())
					((Polygon) line).addEnd();
			}
			return line;
		} catch (RuntimeException e) {
			LogManager.amLog("bad geometry " + geoType + ": " + data);
			return null;
		}
	}
}
