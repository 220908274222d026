/*
 * Exercises the outdoor map screen under Robolectric, reached from the main screen's surroundings
 * tile. It covers position fixes, category and keyword searches, the result list and its markers,
 * walking routes, calls, centring and heading, and the AR data source built from POIs. Fixes are
 * fed through the shadow LocationManager and sensor events through the shadow SensorManager.
 * Markers are read back through getMapScreenMarkers; the self marker is told apart by zIndex 500
 * and the others by title. Most checks poll with TestApp.waitUntil, because searches, fixes and
 * camera moves finish on later looper turns.
 */
package com.velverio.mapdemo.em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.ui.MainActivity;
import com.velverio.map.ar.data.ARData;
import com.velverio.mapdemo.em.data.JCAliPOIDataSource;
import com.velverio.mapdemo.em.data.PoiWrap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Outdoor map jobs, from the main screen's surroundings tile; POIs from stubs/data/pois.json. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1600dp") // room on screen for every marker within the search radius
public class OutdoorJobsTest {

	/**
	 * The centre the map opens on, and the self marker's place before any fix.
	 */
	private static final LatLng VENUE = new LatLng(30.5728, 104.0668); // config.xml
	/** map2d's camera animation is timed in steps: it may stop some metres short of its target. */
	private static final double CAMERA = 5e-4;

	@BeforeClass
	public static void servers() {
		TestApp.servers();
	}

	/** Main screen → surroundings tile → the outdoor map. */
	private static ActivityController<ActivityEMOutdoor> open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_surround_layout).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityEMOutdoor.class.getName(), i.getComponent().getClassName());
		// Drops any further intents the main screen recorded, so later checks on it start empty.
		shadowOf(main).clearNextStartedActivities();
		// The controller is returned so a test can drive the lifecycle itself, as callAPoi does.
		return Robolectric.buildActivity(ActivityEMOutdoor.class, i).setup();
	}

	private static AMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.map)).getMap();
	}

	private static void fix(double lat, double lng) {
		// Each call delivers one fix from the network provider to the registered location
		// listeners.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(l);
	}

	/** The marker with this title, or the self marker (zIndex 500) for null; null when not on the map. */
	private static Marker marker(Activity a, String title) {
		for (Marker m : map(a).getMapScreenMarkers())
			if (title == null ? m.getZIndex() == 500 : title.equals(m.getTitle()))
				return m;
		return null;
	}

	/** Titles of the markers on the map (the self marker has none). */
	private static List<String> titles(Activity a) {
		List<String> l = new ArrayList<String>();
		for (Marker m : map(a).getMapScreenMarkers())
			if (m.getTitle() != null)
				l.add(m.getTitle());
		return l;
	}

	private static boolean near(LatLng a, LatLng b) {
		// 1e-5 degrees is about 1.1 m of latitude, so only a practically exact placement passes.
		return near(a, b, 1e-5);
	}

	private static boolean near(LatLng a, LatLng b, double degrees) {
		// Both axes must be strictly within the tolerance, which makes the check a box, not a
		// circle.
		return Math.abs(a.latitude - b.latitude) < degrees && Math.abs(a.longitude - b.longitude) < degrees;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<View> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list_poi);
		List<View> l = new ArrayList<View>();
		if (list == null)
			return l;
		// ListView children exist only after layout, so the shadow fills them in from the adapter
		// before they are counted.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			l.add(list.getChildAt(i));
		return l;
	}

	private static List<String> names(Activity a) {
		List<String> l = new ArrayList<String>();
		for (View r : rows(a))
			l.add(text(r, R.id.lable_name));
		return l;
	}

	private static boolean listShown(Activity a) {
		return a.findViewById(R.id.list_poi).getVisibility() == View.VISIBLE;
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Types into the search box and presses the keyboard's search key. */
	private static void searchKeyword(Activity a, String keyword) throws Exception {
		final EditText edit = (EditText) a.findViewById(R.id.edit_search);
		// Waits for layout so the search box is on screen before it takes focus.
		TestApp.waitUntil(() -> edit.getWidth() > 0);
		edit.requestFocus();
		// The shadow is told which view holds focus so the activity reports the search box as
		// focused.
		shadowOf(a).setCurrentFocus(edit);
		edit.setText(keyword);
		// Fires the search action as the keyboard's search key would.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void opensAtTheVenueWithMyPositionAndFollowsFixes() throws Exception {
		final ActivityEMOutdoor a = open().get();
		TestApp.waitUntil(() -> near(map(a).getCameraPosition().target, VENUE, CAMERA));
		// The screen opens at zoom 16.
		assertEquals(16f, map(a).getCameraPosition().zoom, 0.01);
		assertTrue(near(marker(a, null).getPosition(), VENUE));
		fix(30.5750, 104.0700);
		// A fix moves the self marker to the new position, within 1e-5 degrees.
		TestApp.waitUntil(() -> near(marker(a, null).getPosition(), new LatLng(30.5750, 104.0700)));
	}

	@Test
	public void categorySearchAroundMeSortedFoldableWithOtherRadius() throws Exception {
		final ActivityEMOutdoor a = open().get();
		fix(30.5780, 104.0700); // near the shopping centre, 750 m from the corner shop
		a.findViewById(R.id.btn_ctg).performClick();
		TestApp.waitUntil(() -> a.findViewById(R.id.btn_store) != null);
		a.findViewById(R.id.btn_store).performClick();
		TestApp.waitUntil(() -> rows(a).size() == 2);
		View decor = a.getWindow().getDecorView();
		// Two results, found with the default radius of 1000 m.
		assertEquals("共找到2个结果", text(decor, R.id.lable_result));
		assertEquals("1000米", text(decor, R.id.spinner_search_radius));
		View first = rows(a).get(0), second = rows(a).get(1);
		assertEquals(Arrays.asList("会展购物中心", "便利店(会展店)"), names(a));
		// Rows are sorted nearest first: the patterns accept 110.00 to 119.99 m for the centre and
		// 700.00 to 799.99 m for the shop, always with two decimals.
		assertTrue(text(first, R.id.lable_distance).matches("11\\d\\.\\d\\d米"));
		assertTrue(text(second, R.id.lable_distance).matches("7\\d\\d\\.\\d\\d米"));
		assertEquals("会展北路8号", text(first, R.id.lable_addr));
		assertEquals(R.drawable.btn_phone,
				shadowOf(((ImageView) first.findViewById(R.id.img_phone)).getDrawable()).getCreatedFromResId());
		// The map's markers match the rows: the same titles and exactly two of them.
		assertTrue(titles(a).containsAll(names(a)) && titles(a).size() == 2);

		// btn_show toggles the list: one click folds it and the next brings it back.
		a.findViewById(R.id.btn_show).performClick();
		TestApp.waitUntil(() -> !listShown(a));
		a.findViewById(R.id.btn_show).performClick();
		TestApp.waitUntil(() -> listShown(a));

		a.findViewById(R.id.field_search_radius).performClick();
		// The radius choices open in a popup, found as the latest one shown.
		ListView radii = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list_select);
		shadowOf(radii).performItemClick(0); // 500 m
		// At 500 m only the shopping centre, about 110 m away, remains in the list; the markers
		// are waited for separately below.
		TestApp.waitUntil(() -> names(a).equals(Arrays.asList("会展购物中心")));
		assertEquals("500米", text(a.getWindow().getDecorView(), R.id.spinner_search_radius));
		TestApp.waitUntil(() -> titles(a).equals(Arrays.asList("会展购物中心")));
	}

	@Test
	public void keywordSearchAndBack() throws Exception {
		final ActivityEMOutdoor a = open().get();
		searchKeyword(a, "公共厕所");
		TestApp.waitUntil(() -> rows(a).size() == 2);
		assertEquals(Arrays.asList("公共厕所(会展中心东门)", "公共厕所(南广场)"), names(a));
		// One marker per result.
		assertEquals(2, titles(a).size());
		a.findViewById(R.id.btn_show).performClick();
		TestApp.waitUntil(() -> !listShown(a));
		back(a); // folded list → list shown again
		TestApp.waitUntil(() -> listShown(a));
		back(a); // list → plain map, results gone
		TestApp.waitUntil(() -> a.findViewById(R.id.list_poi) == null && titles(a).isEmpty());
		// Clearing the results keeps the screen open with the self marker still on the map; only
		// the third back finishes it.
		assertTrue(!a.isFinishing() && marker(a, null) != null);
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void walkingRouteFromTheRowsLocateButton() throws Exception {
		final ActivityEMOutdoor a = open().get();
		searchKeyword(a, "会展");
		TestApp.waitUntil(() -> rows(a).size() == 6);
		rows(a).get(2).findViewById(R.id.btn_item_loc).performClick(); // the corner shop
		// Locating a row draws a route ending in a marker titled 终点 and folds the list away.
		TestApp.waitUntil(() -> marker(a, "终点") != null && !listShown(a));
		assertTrue(near(marker(a, "终点").getPosition(), new LatLng(30.5713, 104.0698)));
		// With no fix given, the route starts at the venue.
		assertTrue(near(marker(a, "起点").getPosition(), VENUE));
		a.findViewById(R.id.btn_show).performClick();
		TestApp.waitUntil(() -> listShown(a));

		rows(a).get(5).findViewById(R.id.btn_item_loc).performClick(); // the shopping centre
		final LatLng mall = new LatLng(30.5788, 104.0708);
		TestApp.waitUntil(() -> near(marker(a, "终点").getPosition(), mall) && !listShown(a));
		assertEquals(1, titles(a).stream().filter(s -> s.equals("终点")).count()); // the route was replaced
	}

	@Test
	public void callAPoi() throws Exception {
		ActivityController<ActivityEMOutdoor> c = open();
		final ActivityEMOutdoor a = c.get();
		searchKeyword(a, "会展");
		TestApp.waitUntil(() -> rows(a).size() == 6);
		assertEquals("会展中心地下停车场", names(a).get(0));
		rows(a).get(0).findViewById(R.id.btn_item_phone).performClick(); // no number: nothing
		// A POI without a number starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		rows(a).get(5).findViewById(R.id.btn_item_phone).performClick(); // "028-80000003;028-80000013"
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Only the first of the semicolon-separated numbers is dialled.
		assertEquals("tel:028-80000003", call.getData().toString());
		// back from the call: the position still follows fixes
		c.pause().stop().restart().resume();
		fix(30.5700, 104.0650);
		TestApp.waitUntil(() -> near(marker(a, null).getPosition(), new LatLng(30.5700, 104.0650)));
	}

	@Test
	public void centreOnMeAndHeading() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is added before the screen opens, so it is there when the screen
		// registers for sensors.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		final ActivityEMOutdoor a = open().get();
		final LatLng me = new LatLng(30.5800, 104.0750);
		fix(me.latitude, me.longitude);
		TestApp.waitUntil(() -> near(marker(a, null).getPosition(), me));
		assertTrue(near(map(a).getCameraPosition().target, VENUE, CAMERA)); // fixes don't move the camera
		a.findViewById(R.id.btn_my_location).performClick();
		// The my-location button moves the camera onto the last fix.
		TestApp.waitUntil(() -> near(map(a).getCameraPosition().target, me, CAMERA));

		// Two headings in turn, each of which must show as the self marker's rotation.
		for (float heading : new float[] {90, 300}) {
			Thread.sleep(150); // events closer than 100 ms are dropped
			shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {heading, 0, 0}).build());
			assertEquals(heading, rotation(marker(a, null)), 0.01);
		}
	}

	/** The outdoor AR source (no screen builds it yet) on a new position: its markers rebuilt, bearings and staggered heights. */
	@Test
	public void outdoorArSourceOnANewPosition() {
		PoiWrap se = new PoiWrap("东南", VENUE.latitude - 0.001, VENUE.longitude + 0.001);
		PoiWrap n1 = new PoiWrap("北1", VENUE.latitude + 0.001, VENUE.longitude + 0.0005);
		PoiWrap n2 = new PoiWrap("北2", VENUE.latitude + 0.001, VENUE.longitude + 0.0004);
		n1.distance = n2.distance = 100;
		JCAliPOIDataSource ds = new JCAliPOIDataSource(RuntimeEnvironment.getApplication(), VENUE,
				new ArrayList<PoiWrap>(Arrays.asList(se, n1, n2)));
		// reinit rebuilds the markers for the given position; ARData's static list must then hold
		// the same three.
		ds.reinit(VENUE);
		assertEquals(3, ds.getMarkers().size());
		assertEquals(3, ARData.getMarkers().size());
		assertEquals(315, se.angle, 1e-6);
		// n1 (63 degrees) and n2 (68) share the sector 60-90: n2 in its middle stays level, n1 goes 5 down
		assertEquals(-5, n1.adjHeight, 1e-9);
		assertEquals(0, n2.adjHeight, 1e-9);
	}

	/** The marker's drawn rotation in degrees (map2d 5.2.0 keeps it in its delegate; Marker has no getter). */
	private static float rotation(Marker m) throws Exception {
		Field f = Marker.class.getDeclaredField("a");
		f.setAccessible(true);
		Object d = f.get(m);
		Field c = d.getClass().getDeclaredField("c");
		c.setAccessible(true);
		return c.getFloat(d);
	}
}
