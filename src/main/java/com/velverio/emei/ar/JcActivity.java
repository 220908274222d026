/*
 * Shows an augmented-reality camera view that reacts to recognized targets. loadContents gives the
 * SDK a tracking configuration from the assets, and the nested callback handler receives each
 * tracking event. When coordinate system 1 or 2 is tracked, the callback posts message 1 to the
 * activity's Handler, which reveals an overlay built in initView and plays a video from the app's
 * files directory. Coordinate system 3 opens a web page instead. The overlay is attached once in
 * onResume and hidden again on every resume.
 */
package com.velverio.emei.ar;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.velverio.emei.R;
import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.sdk.jni.TrackingValuesVector;
import com.metaio.tools.io.AssetsManager;

import java.io.File;

public class JcActivity extends ARViewActivity {

	/**
	 * Plays the overlay clip; the cancel listener, onResume and the Handler all share it.
	 */
	VideoView videoView;

	LayoutInflater inflater;

	LinearLayout.LayoutParams params;

	/**
	 * Root of the overlay: built in initView, attached in onResume, and shown or hidden by cancel
	 * and by message 1.
	 */
	View displayView;

	private MetaioSDKCallbackHandler mCallbackHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Returned from getMetaioSDKCallbackHandler and released in onDestroy.
		mCallbackHandler = new MetaioSDKCallbackHandler();

		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		inflater = LayoutInflater.from(this);
		// 内容视图的参数
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		/**
		 * 初始化模型视图
		 */
		displayView = inflater.inflate(R.layout.popwin, null, false);
		videoView = (VideoView) displayView.findViewById(R.id.videoview);
		// Reads display.mp4 from the model folder of the app's internal files directory, so the
		// clip has to be present there for playback.
		videoView.setVideoPath(this.getFilesDir().getAbsolutePath() + "/"
				+ "model/display.mp4");
		// Puts the video surface above the camera surface so it draws over the AR view; onResume
		// sets this again.
		videoView.setZOrderOnTop(true);
		
		ImageView cancel = (ImageView) displayView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayView.setVisibility(View.GONE);
				videoView.pause();
				videoView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the view stays attached across resumes; adding it twice would throw
		if (displayView.getParent() == null) {
			this.addContentView(displayView, params);
		}
		// Hidden on every resume, so an overlay left open before pausing comes back closed until
		// the next tracking hit.
		displayView.setVisibility(View.GONE);
		videoView.setZOrderOnTop(true);
	}

	protected void onDestroy() {
		super.onDestroy();

		// delete callback handler
		mCallbackHandler.delete();
		mCallbackHandler = null;
	}

	public void onSurfaceChanged(int width, int height) {
		super.onSurfaceChanged(width, height);

		// Switches the SDK's camera to continuous autofocus each time the surface changes size.
		final Camera c = IMetaioSDKAndroid.getCamera(this);
		Camera.Parameters params = c.getParameters();
		// a focus mode the camera lacks makes setParameters throw
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			c.setParameters(params);
		}
	}

	@Override
	protected int getGUILayout() {
		return R.layout.velverio_layout;
	}

	@Override
	protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
		return mCallbackHandler;
	}

	@Override
	protected void loadContents() {
		try {

			// Getting a file path for tracking configuration XML file
			File trackingConfigFile = AssetsManager.getAssetPathAsFile(
					getApplicationContext(), "tracking/TrackingData.xml");

			// Assigning tracking configuration
			if (trackingConfigFile != null) {
				// The coordinate system IDs tested in onTrackingEvent are the ones this
				// configuration defines.
				metaioSDK.setTrackingConfiguration(trackingConfigFile);
			} else {
				Toast.makeText(this, "can't find trackingconfig file",
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void onGeometryTouched(IGeometry geometry) {

	}

	final class MetaioSDKCallbackHandler extends IMetaioSDKCallback {

		/**
		 * Checks every coordinate system in the event and acts only on those now tracking, so one
		 * event with IDs 1 and 3 both tracking shows the video and also opens the web page.
		 */
		public void onTrackingEvent(TrackingValuesVector trackingValues) {
			for (int i = 0; i < trackingValues.size(); i++) {
				TrackingValues tv = trackingValues.get(i);

				if (tv.isTrackingState()) {
					System.out.println("示例场馆:"
							+ tv.getCoordinateSystemID());
					if (tv.getCoordinateSystemID() == 1
							|| tv.getCoordinateSystemID() == 2) {
						// The view change goes through the Handler instead of being made here, so
						// it runs on the thread whose looper the Handler was created with.
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else if (tv.getCoordinateSystemID() == 3) {
						Uri uri = Uri.parse("http://www.expo-site.example/");
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * 处理handler对象
	 */
	private Handler handler = new Handler() {
		// Created as a field, so it is bound to the looper of the thread that builds the activity.
		// Message 1 shows the overlay and starts the video; other codes are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				displayView.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.VISIBLE);
				videoView.start();
				break;
			default:
				break;
			}

		}

	};
}
