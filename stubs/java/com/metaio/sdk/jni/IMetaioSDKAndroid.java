// Stand-in for the metaio AR SDK's IMetaioSDKAndroid (com.metaio.sdk), written from this app's
// callers. The real SDK recognises images in the camera picture; this one opens Android's camera,
// loads the tracking configuration XML, and hands tracking events (from onTrackingEvent, where
// a recogniser or a test reports them) to the registered callback.
package com.metaio.sdk.jni;

import android.app.Activity;
import android.hardware.Camera;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

public class IMetaioSDKAndroid {

	private static Camera camera;
	private IMetaioSDKCallback callback;

	/** The camera the SDK has open for the activity, or null. */
	public static Camera getCamera(Activity activity) {
		return camera;
	}

	public void startCamera() {
		if (camera == null) {
			camera = Camera.open();
		}
	}

	public void stopCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/** Loads a tracking configuration file; false when it is missing or not XML. */
	public boolean setTrackingConfiguration(File file) {
		try {
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void registerCallback(IMetaioSDKCallback callback) {
		this.callback = callback;
	}

	public void onTrackingEvent(TrackingValuesVector trackingValues) {
		if (callback != null) {
			callback.onTrackingEvent(trackingValues);
		}
	}
}
