/*
 * Drives the indoor map screen end to end under Robolectric: opening it from the main screen,
 * tapping map points to raise callouts, routing to a target, following a beacon-derived position
 * while navigating, opening the AR views and drawing a free route by long press. Helpers reach the
 * screen's private state machine and its overlays by reflection. They draw the location and route
 * overlay onto a throwaway canvas so the texts and circles it drew can be asserted. Beacons are
 * faked as iBeacon scan results on the shadow LE scanner, and LocationService is then built from
 * the start intent the screen sent. Most steps wait on a condition because the state machine works
 * on its own thread.
 */
package com.velverio.mapdemo.em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.ui.MainActivity;
import com.velverio.map.MapViewPlus;
import com.velverio.map.ar.data.ARData;
import com.velverio.map.ar.ui.LayoutMarker;
import com.velverio.map.ar.ui.Marker;
import com.velverio.map.geometry.Envelop;
import com.velverio.map.geometry.Point;
import com.velverio.map.solution.SolutionConfig;
import com.velverio.mapdemo.em.data.IndoorPOI;
import com.velverio.mapdemo.em.data.JCIndoorPOIDataSource;
import com.velverio.mapdemo.em.data.JCIndoorPOIListDataSource;
import com.velverio.mapdemo.em.datawrap.Building;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;
import com.velverio.mapdemo.em.datawrap.RouteSeg;
import com.velverio.mapdemo.em.datawrap.dbtables.Profile;
import com.velverio.mapdemo.em.service.LocationService;
import com.velverio.mapdemo.em.statemachine.IndoorMapStateMachine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {

	@BeforeClass
	public static void servers() {
		TestApp.servers();
	}

	/**
	 * Reaches the indoor screen as a user does: it clicks the main screen's navigation tile and
	 * builds ActivityEMIndoor from the intent that click started, so the extras are the ones
	 * MainActivity sets. It returns only once the over panel is visible, which the tests take as
	 * the map being ready.
	 */
	private static ActivityEMIndoor open() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_navigation_layout).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		final ActivityEMIndoor a = Robolectric.buildActivity(ActivityEMIndoor.class, i).setup().get();
		TestApp.waitUntil(() -> a.findViewById(R.id.field_over_panel).getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Reads the private field by its name, so renaming that field in ActivityEMIndoor breaks every
	 * test that uses this helper.
	 */
	private static IndoorMapStateMachine sm(ActivityEMIndoor a) {
		return ReflectionHelpers.getField(a, "_indoorStateMachine");
	}

	private static MapViewPlus map(ActivityEMIndoor a) {
		return (MapViewPlus) a.findViewById(R.id.mapview);
	}

	/**
	 * Builds one event at screen point p with the given down time and the current event time,
	 * dispatches it and recycles it; every event of one gesture must share the same down time.
	 */
	private static void touch(View v, int action, Point p, long down) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, (float) p.getX(), (float) p.getY(), 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Converts map units to screen pixels, then sends DOWN and UP with no clock advance between
	 * them, so the map sees a tap rather than a long press.
	 */
	private static void tap(ActivityEMIndoor a, double x, double y) throws Exception {
		Point p = map(a).toScreenPoint((float) x, (float) y);
		long t = SystemClock.uptimeMillis();
		touch(map(a), MotionEvent.ACTION_DOWN, p, t);
		touch(map(a), MotionEvent.ACTION_UP, p, t);
	}

	/** Holds a press past the long-press timeout until done holds, then lifts it. */
	private static void longPress(ActivityEMIndoor a, double x, double y, Callable<Boolean> done) throws Exception {
		Point p = map(a).toScreenPoint((float) x, (float) y);
		long t = SystemClock.uptimeMillis();
		touch(map(a), MotionEvent.ACTION_DOWN, p, t);
		// The clock moves on while the finger is held, so the long-press timeout can fire before
		// the lift.
		advanceUntil(done);
		touch(map(a), MotionEvent.ACTION_UP, p, t);
	}

	/** Runs the main looper with the clock moving on (scan periods, long presses) until done holds. */
	private static void advanceUntil(Callable<Boolean> done) throws Exception {
		TestApp.waitUntil(() -> {
			// Each check first moves the main looper clock on by 500 ms and runs what fell due, so
			// timed work such as scan periods and long-press detection progresses between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return done.call();
		});
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the map point, waits for the callout with that title and returns it. */
	private static View callout(ActivityEMIndoor a, double x, double y, final String title) throws Exception {
		// the shown floor takes taps once the state machine's thread has enabled its overlays (the marker one last)
		TestApp.waitUntil(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(sm(a), "_markerOverlay"), "_clickable"));
		tap(a, x, y);
		final ViewGroup callouts = (ViewGroup) a.findViewById(R.id.field_callout);
		// The newest child of the callout container is taken as the callout; requiring it to be
		// visible and to carry the title keeps a callout from an earlier tap from being returned.
		TestApp.waitUntil(() -> callouts.getChildCount() > 0
				&& callouts.getChildAt(callouts.getChildCount() - 1).getVisibility() == View.VISIBLE
				&& title.equals(text(callouts.getChildAt(callouts.getChildCount() - 1), R.id.lable_title)));
		return callouts.getChildAt(callouts.getChildCount() - 1);
	}

	/** The callout's navigate button; returns the route panel once it shows that title. */
	private static View routeTo(ActivityEMIndoor a, double x, double y, final String title) throws Exception {
		callout(a, x, y, title).findViewById(R.id.btn_navigate).performClick();
		final ViewGroup route = (ViewGroup) a.findViewById(R.id.field_frag_route);
		// The panel is the first child of field_frag_route, and checking its title ties it to this
		// target.
		TestApp.waitUntil(() -> route.getChildCount() > 0 && title.equals(text(route, R.id.lable_title)));
		return route.getChildAt(0);
	}

	/** Draws the location and route overlay of the floor shown; returns what it drew. */
	private static ShadowCanvas drawn(ActivityEMIndoor a) {
		// Calls drawOverlay directly with a null envelope on a 1x1 canvas; nothing useful reaches
		// the pixels, but the shadow canvas records each text and circle call. A fresh canvas on
		// every call means histories never carry over between calls.
		Object overlay = ReflectionHelpers.getField(sm(a), "_locRouteOverlay");
		Canvas c = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		ReflectionHelpers.callInstanceMethod(overlay, "drawOverlay", ClassParameter.from(Canvas.class, c),
				ClassParameter.from(Envelop.class, null));
		return shadowOf(c);
	}

	/**
	 * Returns the drawn texts in the order they were drawn; an overlay that drew no text gives an
	 * empty list.
	 */
	private static List<String> texts(ShadowCanvas c) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < c.getTextHistoryCount(); i++)
			ret.add(c.getDrawnTextEvent(i).text);
		return ret;
	}

	/** Bluetooth on, and the beacon heard from now on (an iBeacon advert with config.xml's UUID). */
	private static void hear(int major, int minor, int rssi) {
		// The device address comes from major's high byte, its low byte and minor, so distinct
		// pairs give distinct devices for minors below 256: major 10001 (0x2711) with minor 4
		// gives 00:11:22:27:11:04.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
				adapter.getRemoteDevice(String.format("00:11:22:%02X:%02X:%02X", major >> 8, major & 0xff, minor)),
				ScanRecord.parseFromBytes(TestApp.iBeacon(SolutionConfig.getBeaconUUID(), major, minor)), rssi, 0));
	}

	/** Creates LocationService from the intent the indoor screen sent for it. */
	private static ServiceController<LocationService> positioning() {
		Intent i;
		// Skips any other started service until one targets LocationService. If none is left, the
		// loop ends on null and the assertion fails.
		do {
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (i != null && !LocationService.class.getName().equals(i.getComponent().getClassName()));
		assertNotNull(i);
		// Only create() runs: the service is neither started through onStartCommand nor bound.
		return Robolectric.buildService(LocationService.class, i).create();
	}

	/** Ends LocationService and waits until its scan has stopped. */
	private static void stop(ServiceController<LocationService> svc) throws Exception {
		// After destroy, it waits until the shadow scanner lists no active scans, so a test does
		// not end with the service's scan still running.
		svc.destroy();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		TestApp.waitUntil(() -> shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
	}

	private static double metres(View bar) {
		// Every character except digits and dots is stripped before parsing, so "距离:12.5米" reads
		// as 12.5; a label with no digits throws NumberFormatException.
		return Double.parseDouble(text(bar, R.id.lable_dist).replaceAll("[^0-9.]", ""));
	}

	private static Point centre(MapViewPlus mv) {
		// The map point under the view's centre pixel, which is where a locked map keeps the user.
		return mv.toMapPoint(mv.getWidth() / 2f, mv.getHeight() / 2f);
	}

	private static ActivityController<ActivityEMAR> ar(ActivityEMIndoor a) {
		// Asserts that the screen's next started activity is ActivityEMAR, then builds it from
		// that intent with setup(), so create, start and resume have all run.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityEMAR.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityEMAR.class, i).setup();
	}

	/**
	 * Switches to floor 2 so the tap at (1650, 675) lands on B203. The route starts on floor 1, so
	 * the overlay for floor 2 draws an empty label where the stairs arrive plus the end label,
	 * while floor 1's first segment carries the start and the way up.
	 */
	@Test
	public void routeToATargetWithItsPanel() throws Exception {
		final ActivityEMIndoor a = open();
		a.findViewById(R.id.btn_floor_2).performClick();
		View panel = routeTo(a, 1650, 675, "B203 电脑");
		assertEquals("150米", text(panel, R.id.lable_dist));
		assertEquals("约5.0分钟", text(panel, R.id.lable_time));
		assertEquals(View.VISIBLE, a.findViewById(R.id.field_navigatebar).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.field_over_panel).getVisibility());
		// floor 2 (shown) from the stairs to the target; floor 1 from the start up the stairs
		assertEquals(Arrays.asList("", "终点"), texts(drawn(a)));
		RouteSeg seg = sm(a).getBuildingData().getFloor(1).getSegList().get(0);
		assertEquals("起点 向上前往2楼", seg.getStartLable() + " " + seg.getEndLable());
		// Closing the panel with its X clears the route: the panel container empties, the over
		// panel returns, and the overlay draws no text at all.
		panel.findViewById(R.id.btn_x).performClick();
		final ViewGroup route = (ViewGroup) a.findViewById(R.id.field_frag_route);
		TestApp.waitUntil(() -> route.getChildCount() == 0 && a.findViewById(R.id.field_over_panel).getVisibility() == View.VISIBLE);
		assertTrue(texts(drawn(a)).isEmpty());
	}

	/**
	 * The orientation sensor is registered before the screen opens so that the screen can find it.
	 * The floor 1 beacon is heard before LocationService is created.
	 */
	@Test
	public void navigationFollowsPositionAndHeading() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		hear(10001, 4, -70); // floor 1, (1200, 2800)
		final ActivityEMIndoor a = open();
		ServiceController<LocationService> svc = positioning();
		try {
			final View floor1 = a.findViewById(R.id.btn_floor_1);
			// A visible location marker on floor 1's button means a fix on floor 1 has arrived;
			// routing before the fix would have no start.
			advanceUntil(() -> floor1.findViewById(R.id.img_loc).getVisibility() == View.VISIBLE);
			routeTo(a, 1650, 675, "A103 瓷器").findViewById(R.id.btn_route_nav).performClick();
			final View bar = a.findViewById(R.id.field_navigatebar);
			final ViewGroup route = (ViewGroup) a.findViewById(R.id.field_frag_route);
			// Starting navigation removes the route panel and gives the bar's distance label the
			// "距离:" prefix.
			TestApp.waitUntil(() -> text(bar, R.id.lable_dist).startsWith("距离:") && route.getChildCount() == 0);
			assertEquals("A103 瓷器", text(bar, R.id.lable_nav));
			final MapViewPlus mv = map(a);
			// The map centres on the fix to within 1 map unit.
			assertEquals(1200, centre(mv).getX(), 1);
			assertEquals(2800, centre(mv).getY(), 1);
			final double d0 = metres(bar);
			// A second beacon much stronger than the first (-10 against -70) pulls the fix to its
			// spot; the wait ends once the remaining distance drops below the first reading.
			hear(10001, 5, -10); // (2100, 1500), up the other corridor
			advanceUntil(() -> metres(bar) < d0);
			final Point c = centre(mv);
			assertEquals(2100, c.getX(), 5);
			assertEquals(1500, c.getY(), 5);
			// locked: a drag does not move the map
			Point s = mv.toScreenPoint((float) c.getX(), (float) c.getY());
			long t = SystemClock.uptimeMillis();
			touch(mv, MotionEvent.ACTION_DOWN, s, t);
			touch(mv, MotionEvent.ACTION_MOVE, new Point(s.getX() + 100, s.getY() + 100), t);
			touch(mv, MotionEvent.ACTION_UP, new Point(s.getX() + 100, s.getY() + 100), t);
			assertEquals(c.getX(), centre(mv).getX(), 0.5);
			// heading 10: (10 + 80) low-passed by 0.1 turns the map by -9 degrees
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
					.setValues(new float[] { 10, 0, 0 }).build());
			// Takes atan2 of the screen offset between the centre and a point 100 map units along
			// x, which gives the on-screen angle of the map's x axis. It waits until that angle is
			// -9 degrees to within 0.1.
			TestApp.waitUntil(() -> {
				Point p0 = mv.toScreenPoint((float) c.getX(), (float) c.getY());
				Point p1 = mv.toScreenPoint((float) c.getX() + 100, (float) c.getY());
				return Math.abs(Math.toDegrees(Math.atan2(p1.getY() - p0.getY(), p1.getX() - p0.getX())) + 9) < 0.1;
			});
			// The first back press only toasts and keeps the bar. The second ends navigation and
			// brings back the action bar, and the activity does not finish.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			TestApp.waitUntil(() -> "再次点击返回键退出导航".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.VISIBLE, bar.getVisibility());
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			TestApp.waitUntil(() -> bar.getVisibility() != View.VISIBLE
					&& a.findViewById(R.id.field_actionbar).getVisibility() == View.VISIBLE);
			assertFalse(a.isFinishing());
		} finally {
			stop(svc);
		}
	}

	@Test
	public void livePositionMovesTheDot() throws Exception {
		// Declaring BLE support keeps the screen from toasting that the device lacks Bluetooth,
		// which is what the next assertion checks.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		hear(10002, 4, -60); // floor 2, (1200, 2800)
		final ActivityEMIndoor a = open();
		assertNotEquals("该设备不支持蓝牙.", ShadowToast.getTextOfLatestToast());
		ServiceController<LocationService> svc = positioning();
		try {
			final View floor2 = a.findViewById(R.id.btn_floor_2);
			// The circle is drawn in map units because of the null envelope, so its centre must be
			// exactly (1200, 2800). Floor 2's number turns opaque red, and floor 1's marker stays
			// hidden.
			advanceUntil(() -> floor2.findViewById(R.id.img_loc).getVisibility() == View.VISIBLE
					&& drawn(a).hasDrawnCircle() && drawn(a).getDrawnCircle(0).centerX == 1200);
			assertEquals(2800, drawn(a).getDrawnCircle(0).centerY, 0);
			assertEquals(0xffff0000, ((TextView) floor2.findViewById(R.id.lable_num)).getCurrentTextColor());
			assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_floor_1).findViewById(R.id.img_loc).getVisibility());
		} finally {
			stop(svc);
		}
	}

	@Test
	public void arViewOverviewAndSingleTarget() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// The magnetic sensor has to exist before the AR screens open, because the single magnetic
		// reading below is what makes the arrow appear.
		shadowOf(sensors).addSensor(magnetic);
		ActivityEMIndoor a = open();
		a.findViewById(R.id.btn_ar).performClick();
		ActivityController<ActivityEMAR> overview = ar(a);
		View ar = overview.get().getWindow().getDecorView();
		List<String> names = new ArrayList<String>();
		// ARData's markers are static. They are read after each AR activity is set up, and the
		// second AR activity leaves only its one target there.
		for (Marker m : ARData.getMarkers())
			names.add(m.getName());
		// A sorted copy is compared, while names keeps the marker order so that indexOf gives
		// A103's marker position.
		List<String> sorted = new ArrayList<String>(names);
		Collections.sort(sorted);
		assertEquals(Arrays.asList("A101 茶叶", "A102 丝绸", "A103 瓷器", "A104 书画", "A105 竹编", "A106 药材"), sorted);
		assertEquals("1楼展位全览", text(ar, R.id.lable_nav));
		assertEquals(View.INVISIBLE, ar.findViewById(R.id.img_arrow).getVisibility());
		((LayoutMarker) ARData.getMarkers().get(names.indexOf("A103 瓷器"))).getLayout().findViewById(R.id.field_marker).performClick();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
				.setValues(new float[] { 0, 30, -20 }).build());
		assertEquals(View.VISIBLE, ar.findViewById(R.id.img_arrow).getVisibility());
		assertEquals("A103 瓷器", text(ar, R.id.lable_nav));

		routeTo(a, 1650, 675, "A103 瓷器").findViewById(R.id.btn_route_ar).performClick();
		ActivityController<ActivityEMAR> single = ar(a);
		ar = single.get().getWindow().getDecorView();
		assertEquals(1, ARData.getMarkers().size());
		// The marker's own label shows a banded distance, while the nav bar shows the exact 99.5
		// m.
		assertEquals("小于100米", text(((LayoutMarker) ARData.getMarkers().get(0)).getLayout(), R.id.lable_dist));
		assertEquals("A103 瓷器", text(ar, R.id.lable_nav));
		assertEquals("99.5米", text(ar, R.id.lable_dist));
		assertEquals(View.VISIBLE, ar.findViewById(R.id.img_arrow).getVisibility());
		// Both AR activities are paused before the test ends.
		overview.pause();
		single.pause();
		TestApp.waitUntil(() -> true);
	}

	/** By the service desk, on the grid node its callout stands on, the user asks the way to it: 0 m to go. */
	@Test
	public void routeToWhereIStand() throws Exception {
		hear(10001, 4, -50); // (1200, 2800), with (2100, 1500) 34 dB weaker: at (1218, 2774)
		hear(10001, 5, -84);
		final ActivityEMIndoor a = open();
		ServiceController<LocationService> svc = positioning();
		try {
			final View floor1 = a.findViewById(R.id.btn_floor_1);
			advanceUntil(() -> floor1.findViewById(R.id.img_loc).getVisibility() == View.VISIBLE);
			// Tapping the desk's own point opens its callout. The route from the fix to that point
			// shows as 0 m in the panel and 0.0 m in the bar.
			View panel = routeTo(a, 1200, 2800, "服务台");
			assertEquals("0米", text(panel, R.id.lable_dist));
			panel.findViewById(R.id.btn_route_nav).performClick();
			final View bar = a.findViewById(R.id.field_navigatebar);
			TestApp.waitUntil(() -> "距离:0.0米".equals(text(bar, R.id.lable_dist)));
		} finally {
			stop(svc);
		}
	}

	/** The overview staggers the labels of the stalls that lie in one 30 degree sector seen from the start (2000, 2800). */
	@Test
	public void overviewStaggersLabelsBySector() throws Exception {
		ActivityEMIndoor a = open();
		a.findViewById(R.id.btn_ar).performClick();
		ActivityController<ActivityEMAR> overview = ar(a);
		List<String> heights = new ArrayList<String>();
		for (Marker m : ARData.getMarkers())
			heights.add(m.getName() + " " + ReflectionHelpers.<Location>getField(m, "_location").getAltitude());
		Collections.sort(heights);
		// sectors 180-210: A103, A104; 210-240: A101, A102, A105; 240-270: A106 alone keeps floor 1's 4
		assertEquals(Arrays.asList("A101 茶叶 -5.0", "A102 丝绸 0.0", "A103 瓷器 -5.0", "A104 书画 0.0", "A105 竹编 -5.0",
				"A106 药材 4.0"), heights);
		overview.pause();
	}

	/**
	 * The AR sources on their own: a target where the user stands, then rebuilt elsewhere; a click on a stall
	 * where the user stands; y scaled by JCScaleY.
	 */
	@Test
	public void arSourcesOnEdgeInput() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Profile profile = new Profile();
		// With these scales, a user at y 1000 gets longitude 0.001 and the target at y 2000 gets
		// 0.002, so longitude follows y and doubles with it.
		profile.JCScaleX = 0.05;
		profile.JCScaleY = 0.1;
		JCIndoorPOIDataSource one = new JCIndoorPOIDataSource(app, profile, new BuildingLoc(1, 0, 2000),
				new IndoorPOI("t", 1, 0, 2000), null);
		// Rebuilding at a new user position keeps the one target marker, and ARData then holds
		// that marker alone.
		one.reinit(new BuildingLoc(1, 0, 1000));
		assertEquals(1, one.getMarkers().size());
		assertEquals(1, ARData.getMarkers().size());
		assertEquals(0.001, ARData.getCurrentLocation().getLongitude(), 1e-9);
		assertEquals(0.002, ReflectionHelpers.<Location>getField(one.getMarkers().get(0), "_location").getLongitude(), 1e-9);
		List<IndoorPOI> pois = new ArrayList<IndoorPOI>(
				Arrays.asList(new IndoorPOI("here", 1, 500, 500), new IndoorPOI("there", 1, 900, 500)));
		JCIndoorPOIListDataSource list = new JCIndoorPOIListDataSource(app, "t", profile, new BuildingLoc(1, 500, 500),
				pois, null);
		// Clicking the marker that stands at the user's own position still makes it the target.
		for (Marker m : list.getMarkers())
			if ("here".equals(m.getName()))
				list.onClick(m);
		assertEquals("here", list.getTargetName());
	}

	/** Digraph keys: a floor's first key is its own, a cell off the grid is no key of a neighbouring row or floor. */
	@Test
	public void gridKeysStayOnTheirFloor() throws Exception {
		Building b = sm(open()).getBuildingData();
		// Each floor's graph start key must map back to that same floor.
		assertEquals(2, b.getFloorNumFromDigraphKey(b.getFloor(2).getGraphStart()));
		assertEquals(1, b.getFloorNumFromDigraphKey(b.getFloor(1).getGraphStart()));
		// floor 1: 2400 x 3200 units on a 50 grid, 49 columns and 65 rows
		assertEquals(-1, b.getFloor(1).getKey(49, 6));
		// Columns run 0 to 48 and rows 0 to 64, so 49, 65 and -1 each sit just outside the grid
		// and must give -1 instead of a neighbour's key.
		assertEquals(-1, b.getFloor(1).getKey(6, 65));
		assertEquals(-1, b.getFloor(1).getKey(-1, 6));
	}

	@Test
	public void arViewKeepsItsTargetWhenRotated() throws Exception {
		ActivityEMIndoor a = open();
		a.findViewById(R.id.btn_ar).performClick();
		ActivityController<ActivityEMAR> overview = ar(a);
		// Only the orientation changes; the copy keeps the rest of the current configuration.
		Configuration land = new Configuration(overview.get().getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		overview.configurationChange(land);
		assertEquals("1楼展位全览", text(overview.get().getWindow().getDecorView(), R.id.lable_nav));
		overview.pause();
		TestApp.waitUntil(() -> true);
	}

	@Test
	public void freeRouteByLongPress() throws Exception {
		final ActivityEMIndoor a = open();
		a.findViewById(R.id.btn_route).performClick();
		TestApp.waitUntil(() -> "下次长按指定寻路起点".equals(ShadowToast.getTextOfLatestToast()));
		longPress(a, 700, 2800, () -> "长按可以指定寻路终点".equals(ShadowToast.getTextOfLatestToast()));
		longPress(a, 1200, 800, () -> texts(drawn(a)).contains("终点"));
		ShadowCanvas c = drawn(a);
		assertEquals(Arrays.asList("起点", "终点"), texts(c));
		assertEquals(700, c.getDrawnTextEvent(0).x, 50);
		assertEquals(2800, c.getDrawnTextEvent(0).y, 50);
		assertEquals(1200, c.getDrawnTextEvent(1).x, 50);
		assertEquals(800, c.getDrawnTextEvent(1).y, 50);
	}
}
