/*
 * Drives the AR screen end to end under Robolectric. It waits until the main activity has
 * extracted the video and the tracking file, then opens the AR activity from the intent its icon
 * starts. Next it checks the camera focus mode and feeds tracking events through the SDK callback
 * handler. After each event it checks the video panel or the next started activity.
 */
package com.velverio.emei.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.VideoView;

import com.metaio.sdk.jni.IMetaioSDKAndroid;
import com.metaio.sdk.jni.TrackingValues;
import com.metaio.sdk.jni.TrackingValuesVector;
import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

/** AR icon → JcActivity; tracked targets 1/2 play the video panel, target 3 opens the venue's page. */
@RunWith(RobolectricTestRunner.class)
public class ArScanJobTest {

	@BeforeClass
	public static void servers() {
		TestApp.servers();
	}

	@Test
	public void scanTargets() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final File video = new File(main.getFilesDir(), "model/display.mp4");
		final File config = new File(main.getFilesDir(), "tracking/TrackingData.xml");
		TestApp.waitUntil(() -> video.length() > 0 && config.length() > 0); // AssetsExtracter

		main.findViewById(R.id.main_scanning_ar).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(JcActivity.class.getName(), intent.getComponent().getClassName());
		JcActivity ar = Robolectric.buildActivity(JcActivity.class, intent).setup().get();
		// Lets the callbacks queued during setup run before the checks below.
		ShadowLooper.idleMainLooper();
		// surface ready: contents loaded (no toast); the camera, with auto focus alone, is left at it
		assertFalse(ShadowToast.showedToast("can't find trackingconfig file"));
		Camera camera = IMetaioSDKAndroid.getCamera(ar);
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
		// a camera with continuous focus is set to it as its surface changes
		Camera.Parameters p = camera.getParameters();
		shadowOf(p).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		camera.setParameters(p);
		// The focus mode is only expected to change once the surface callback runs again with the
		// new supported modes.
		ar.onSurfaceChanged(480, 640);
		assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());
		assertEquals(View.GONE, ar.displayView.getVisibility());

		// One tracking value built with target 2 goes through the callback handler; idling lets
		// the panel's UI update run before the checks.
		TrackingValuesVector v = new TrackingValuesVector();
		v.add(new TrackingValues(2, true));
		ar.getMetaioSDKCallbackHandler().onTrackingEvent(v);
		ShadowLooper.idleMainLooper();
		VideoView videoView = ar.findViewById(R.id.videoview);
		ShadowVideoView sv = shadowOf(videoView);
		assertEquals(View.VISIBLE, ar.displayView.getVisibility());
		assertEquals(video.getAbsolutePath(), sv.getVideoPath());
		assertEquals(ShadowVideoView.START, sv.getCurrentVideoState());

		// The cancel button hides the panel and pauses the video rather than stopping it.
		ar.findViewById(R.id.cancel).performClick();
		assertEquals(View.GONE, ar.displayView.getVisibility());
		assertEquals(ShadowVideoView.PAUSE, sv.getCurrentVideoState());

		// The same vector is reused with its only element replaced by target 3, which must open
		// the venue's web page through an ACTION_VIEW intent instead of the panel.
		v.set(0, new TrackingValues(3, true));
		ar.getMetaioSDKCallbackHandler().onTrackingEvent(v);
		Intent web = shadowOf(ar).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.expo-site.example/", web.getDataString());
	}
}
