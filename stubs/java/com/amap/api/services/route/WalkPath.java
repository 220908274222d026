// Stand-in for AMap's search SDK WalkPath (com.amap.api.services), written from this app's callers
// and from what map2d 5.2.0's WalkRouteOverlay calls: the steps of one walking route.
package com.amap.api.services.route;

import java.util.List;

public class WalkPath {

	private final List<WalkStep> steps;

	WalkPath(List<WalkStep> steps) {
		this.steps = steps;
	}

	public List<WalkStep> getSteps() {
		return steps;
	}
}
