/*
 * Describes a stall on a given floor from a map feature plus its color, name and des attributes,
 * placing it at the center of the feature's bounding box.
 */
package com.velverio.mapdemo.em.datawrap;

import com.velverio.map.core.attribute.Attributes;
import com.velverio.mapdemo.em.datawrap.dbtables.Feature;

import org.json.JSONException;

public class Stall {

	public final int color;
	public final String name;
	public final String des;
	public final BuildingLoc location;
	public final String guid;
	public final long fid;
	
	public Stall(int floor, Feature feature, Attributes attr) throws JSONException {
		// init final
		this.color = attr.getInt(KEY_COLOR);
		this.name = attr.getString(KEY_NAME);
		this.des = attr.getString(KEY_DES);
		this.guid = feature.JCGUID;
		this.fid = feature.JC_Id;
		// For example, left 10 and right 30 with top 4 and bottom 8 give the point (20, 6).
		double x = (feature.JCLeft + feature.JCRight) / 2.0;
		double y = (feature.JCTop + feature.JCBottom) / 2.0;
		this.location = new BuildingLoc(floor, x, y);
	}
	
	private static final String KEY_COLOR = "color";
	private static final String KEY_NAME = "name";
	private static final String KEY_DES = "des";
}
