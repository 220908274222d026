// Stand-in for the metaio AR SDK's TrackingValues (com.metaio.sdk), written from this app's
// callers: whether one tracked target (coordinate system) is currently seen.
package com.metaio.sdk.jni;

public class TrackingValues {

	private final int coordinateSystemID;
	private final boolean tracking;

	public TrackingValues(int coordinateSystemID, boolean tracking) {
		this.coordinateSystemID = coordinateSystemID;
		this.tracking = tracking;
	}

	public int getCoordinateSystemID() {
		return coordinateSystemID;
	}

	public boolean isTrackingState() {
		return tracking;
	}
}
