// Stand-in for AMap's search SDK WalkStep (com.amap.api.services), written from this app's callers
// and from what map2d 5.2.0's WalkRouteOverlay calls: one straight stretch of a walking route.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep {

	private final String instruction, action, road;
	private final float distance;
	private final List<LatLonPoint> polyline;

	WalkStep(String instruction, String action, String road, float distance, List<LatLonPoint> polyline) {
		this.instruction = instruction;
		this.action = action;
		this.road = road;
		this.distance = distance;
		this.polyline = polyline;
	}

	public String getInstruction() {
		return instruction;
	}

	/** The turn made at the start of the step. */
	public String getAction() {
		return action;
	}

	public String getRoad() {
		return road;
	}

	/** Metres. */
	public float getDistance() {
		return distance;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
