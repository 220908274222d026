// Stand-in for the metaio AR SDK's ARViewActivity (com.metaio.sdk), written from this app's
// callers. The real one shows the camera picture with rendered content; this one shows a plain
// camera area under the GUI layout from getGUILayout(), opens the camera while resumed, registers
// getMetaioSDKCallbackHandler() with metaioSDK, and when the area first gets its size (the
// surface is ready) calls loadContents(), then onSurfaceChanged on every size change.
package com.metaio.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;

public abstract class ARViewActivity extends Activity {

	protected IMetaioSDKAndroid metaioSDK;
	private boolean contentsLoaded;

	protected abstract int getGUILayout();

	protected abstract IMetaioSDKCallback getMetaioSDKCallbackHandler();

	protected abstract void loadContents();

	protected abstract void onGeometryTouched(IGeometry geometry);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metaioSDK = new IMetaioSDKAndroid();
		View surface = new View(this) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				if (!contentsLoaded) {
					contentsLoaded = true;
					loadContents();
				}
				onSurfaceChanged(w, h);
			}
		};
		surface.setBackgroundColor(Color.BLACK);
		setContentView(surface);
		addContentView(View.inflate(this, getGUILayout(), null), new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onStart() {
		super.onStart();
		metaioSDK.registerCallback(getMetaioSDKCallbackHandler());
	}

	@Override
	protected void onResume() {
		super.onResume();
		metaioSDK.startCamera();
	}

	@Override
	protected void onPause() {
		metaioSDK.stopCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		metaioSDK.registerCallback(null);
		super.onDestroy();
	}

	/** The camera area has a new size; the stand-in draws nothing that needs resizing. */
	public void onSurfaceChanged(int width, int height) {
	}
}
