/*
 * Builds a stair connection point from a map feature and its attributes: the position is the
 * feature's left/top corner, num comes from the attribute keyed by KEY_NUM, and the target
 * attribute lists linked floors.
 */
package com.velverio.mapdemo.em.datawrap;

import com.velverio.map.core.attribute.Attributes;
import com.velverio.mapdemo.em.datawrap.dbtables.Feature;

import org.json.JSONException;

public class Stairway {

	public final double x;
	public final double y;
	public final int num;
	public final StairLink[] links;
	
	Stairway(Feature feature, Attributes attr) throws JSONException {
		x = feature.JCLeft;
		y = feature.JCTop;
		num = attr.getInt(KEY_NUM);
		// Segments are separated by ';', so "2-1.5;3-4" yields a link to floor 2 with weight 1.5
		// and one to floor 3 with weight 4.0; String.split drops a trailing empty segment.
		String[] targetSegs = attr.getString(KEY_TARGET).split(";");
		links = new StairLink[targetSegs.length];
		for (int i = 0; i < targetSegs.length; ++i) {
			links[i] = _loadStairlink(targetSegs[i]);
		}
	}
	
	// a link is written as "floor-weight"
	private StairLink _loadStairlink(String seg) {
		// A segment without '-' makes linkStr[1] throw ArrayIndexOutOfBoundsException, and
		// non-numeric parts throw NumberFormatException; neither is caught here.
		String[] linkStr = seg.split("-");
		int floor = Integer.parseInt(linkStr[0]);
		double weight = Double.parseDouble(linkStr[1]);
		return new StairLink(floor, weight);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\tStairway num:");
		sb.append(num);
		sb.append(", stairlink count:");
		sb.append(links.length);
		sb.append("(");
		for (StairLink sl : links) {
			sb.append(sl.floor + "-" + sl.weight);
			sb.append(" ");
		}
		sb.append(")");
		return sb.toString();
	}
	private static final String KEY_NUM = "type";
	private static final String KEY_TARGET = "target";
}
