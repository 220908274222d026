/*
 * Mutable indoor point of interest holding a name, floor coordinates and floor number, plus
 * distance, angle and a height offset that AR data sources read or fill in.
 */
package com.velverio.mapdemo.em.data;

import com.velverio.mapdemo.em.Constants;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;

public class IndoorPOI {
	public String name;
	public String guid;
	public double x;
	public double y;
	public int floorNum;
	public double distance;
	public double angle;
	public double adjHeight;

	public IndoorPOI(final String name, final BuildingLoc bloc) {
		this.name = name;
		this.x = bloc.floorX;
		this.y = bloc.floorY;
		this.floorNum = bloc.floorNum;
		// Height offset grows 4 per floor, so floor 3 gives 12.
		adjHeight = floorNum * 4;
	}

	public IndoorPOI(final String name, int floorNum, double x, double y) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.floorNum = floorNum;
		// Same rule, but the per-floor factor comes from Constants.ADJ_HEIGHT.
		adjHeight = floorNum * Constants.ADJ_HEIGHT;
	}
}
