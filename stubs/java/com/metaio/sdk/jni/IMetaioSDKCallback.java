// Stand-in for the metaio AR SDK's IMetaioSDKCallback (com.metaio.sdk), written from this app's
// callers: the SDK calls onTrackingEvent on the main thread when targets are found or lost.
package com.metaio.sdk.jni;

public class IMetaioSDKCallback {

	public void onTrackingEvent(TrackingValuesVector trackingValues) {
	}

	/** Releases the handler; this stand-in holds nothing outside the Java heap. */
	public void delete() {
	}
}
