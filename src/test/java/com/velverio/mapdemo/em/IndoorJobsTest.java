/*
 * Exercises the indoor map screen under Robolectric, from opening it through the main screen's
 * navigation tile to floors, taps, callouts, category filters, the stall list and location mode.
 * Most tests go through open() and start(), which wait until the screen's IndoorMapStateMachine,
 * read by reflection, reports the Normal state with the over panel visible. until() pumps the main
 * looper in 100 ms steps so that scans and posted work run while the machine's own thread catches
 * up. A few tests deploy the map data directly with MapDataManager and delete one floor's file to
 * drive the load-failure paths.
 */
package com.velverio.mapdemo.em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.ui.MainActivity;
import com.velverio.map.MapViewPlus;
import com.velverio.map.geometry.Point;
import com.velverio.map.solution.SolutionConfig;
import com.velverio.mapdemo.em.data.JCIndoorDataSource;
import com.velverio.mapdemo.em.data.MapDataManager;
import com.velverio.mapdemo.em.datawrap.Building;
import com.velverio.mapdemo.em.datawrap.Project;
import com.velverio.mapdemo.em.datawrap.dbtables.Feature;
import com.velverio.mapdemo.em.service.MapUpdateService;
import com.velverio.mapdemo.em.statemachine.IndoorMapStateMachine;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IndoorJobsTest {

	@BeforeClass
	public static void servers() {
		TestApp.servers();
	}

	/** The navigation tile of the main screen, then the indoor map until it reaches Normal. */
	private static ActivityController<ActivityEMIndoor> open() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_navigation_layout).performClick();
		return start(shadowOf(main).getNextStartedActivity());
	}

	private static ActivityController<ActivityEMIndoor> start(Intent i) throws Exception {
		// Fails early if the click started any screen other than the indoor map.
		assertEquals(ActivityEMIndoor.class.getName(), i.getComponent().getClassName());
		ActivityController<ActivityEMIndoor> c = Robolectric.buildActivity(ActivityEMIndoor.class, i).setup();
		final ActivityEMIndoor a = c.get();
		// Normal alone is not enough: the over panel must also be visible before any test touches
		// the map.
		until(() -> "Normal".equals(sm(a).getCurrentState().getClass().getSimpleName())
				&& a.findViewById(R.id.field_over_panel).getVisibility() == View.VISIBLE);
		return c;
	}

	/** Runs the main looper's clock on (scan periods, posted UI work) until the condition holds (20 s). */
	private static void until(Callable<Boolean> done) throws Exception {
		// The deadline is in real time, because looper time is moved by hand and would never run
		// out on its own.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			// A timeout shows as an assertion error reading timed out, rather than as a hang.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep lets the state machine's thread and other background threads run
			// between looper steps.
			Thread.sleep(20);
		}
	}

	private static IndoorMapStateMachine sm(ActivityEMIndoor a) {
		// Reads the private field by its name, so renaming _indoorStateMachine breaks every test
		// that uses this.
		return ReflectionHelpers.getField(a, "_indoorStateMachine");
	}

	private static MapViewPlus map(ActivityEMIndoor a) {
		return (MapViewPlus) a.findViewById(R.id.mapview);
	}

	/** A tap on the map at map point (x, y). */
	private static void tap(ActivityEMIndoor a, double x, double y) throws Exception {
		// the map takes taps once the state machine's thread has enabled its overlays (the marker one last)
		until(() -> ReflectionHelpers.getField(ReflectionHelpers.getField(sm(a), "_markerOverlay"), "_clickable"));
		// Map points go through the map's own transform, so taps land correctly at any pan or
		// zoom.
		Point p = map(a).toScreenPoint((float) x, (float) y);
		long t = SystemClock.uptimeMillis();
		// Down and up share time t and the same point, so the map sees a zero-length tap with no
		// movement.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, (float) p.getX(), (float) p.getY(), 0);
			map(a).dispatchTouchEvent(e);
			e.recycle();
		}
		// Runs what the touch posted to the main looper before the caller checks the callout.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The shown callout's "title distance", or "" when none shows. */
	private static String callout(ActivityEMIndoor a) {
		ViewGroup field = (ViewGroup) a.findViewById(R.id.field_callout);
		View c = field.getChildCount() > 0 ? field.getChildAt(0) : null;
		// Title and distance are joined by one space; the stall test expects A105 竹编 71米.
		return c == null || c.getVisibility() != View.VISIBLE ? "" : text(c, R.id.lable_title) + " " + text(c, R.id.lable_dist);
	}

	@Test
	public void opensAndLoadsTheBuilding() throws Exception {
		ActivityEMIndoor a = open().get();
		// The first open copies the map data to external storage, including map/em_1/map.jmk.
		assertTrue(new File(a.getExternalFilesDir(null), "map/em_1/map.jmk").isFile());
		// Map x 0 lands at screen x 0 and map x 2400 at the view's right edge, so the first floor
		// opens fitted to the view's width, within half a pixel.
		assertEquals(0, map(a).toScreenPoint(0, 0).getX(), 0.5);
		assertEquals(map(a).getWidth(), map(a).toScreenPoint(2400, 0).getX(), 0.5);
		assertEquals(1, sm(a).getCurrentFloor().floorNum);
		assertEquals(6, sm(a).getCurrentFloor().getStallList().size());
		Building b = sm(a).getBuildingData();
		assertEquals(4, b.getFloorCount());
		assertTrue(b.isLoadDigraph());
		assertEquals(View.VISIBLE, a.findViewById(R.id.field_actionbar).getVisibility());
	}

	/** A text column left unset stays SQL NULL through an insert and an update of a map row. */
	@Test
	public void mapRowsKeepTheirNulls() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Deploys the map data as a first open does, before the project is opened.
		new MapDataManager(app).deployMap();
		Project p = new Project(app, "assets://em_1");
		Cursor c = p.queryFeatureById(40); // the WC, stored without a modifier
		c.moveToFirst();
		Feature wc = new Feature(c);
		// The cursor is closed once the Feature has copied its row.
		c.close();
		p.updateFeature(wc, p.queryAttribute(40));
		// The array is built before the loop starts, so the insert runs after the update and
		// before either row is checked. Both the updated row 40 and the newly inserted row must
		// keep the NULL.
		for (long id : new long[] { 40, p.insertFeature(wc, p.queryAttribute(40)) }) {
			c = p.queryFeatureById(id);
			c.moveToFirst();
			assertNull(new Feature(c).JCModifier);
			c.close();
		}
	}

	/** The map data deployed as a first open does it, less one floor's map file. */
	private static void lose(String mapFile) throws Exception {
		new MapDataManager(RuntimeEnvironment.getApplication()).deployMap();
		// The delete must succeed, which also proves that the deploy wrote that file.
		assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), mapFile).delete());
	}

	/** Opens the indoor map; its state half a second after the toast or the state shows, and whether a floor loaded. */
	private static String loadsTo(final String toast, final String state) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_navigation_layout).performClick();
		final ActivityEMIndoor a = Robolectric.buildActivity(ActivityEMIndoor.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// String.valueOf turns a missing toast into the text null, so startsWith always has a
		// string to test.
		until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(toast)
				|| state.equals(sm(a).getCurrentState().getClass().getSimpleName()));
		// The half second lets the machine move past the moment the toast or state appeared, so
		// the result is where it rests by then.
		Thread.sleep(500);
		// For example, Normal with a current floor returns Normal, and BuildingLoad without one
		// returns BuildingLoad no floor.
		return sm(a).getCurrentState().getClass().getSimpleName() + (sm(a).getCurrentFloor() == null ? " no floor" : "");
	}

	@Test
	public void firstFloorLostIsDeployedAgain() throws Exception {
		lose("map/em_1/map.jmk");
		// loaded again from the redeployed map data
		assertEquals("Normal", loadsTo("加载首张失败:", "Normal"));
	}

	@Test
	public void buildingLoadErrorStopsTheLoad() throws Exception {
		lose("map/em_3/map.jmk");
		// Losing floor 3's file leaves the machine in BuildingLoad; the exact match also requires
		// that a current floor is set.
		assertEquals("BuildingLoad", loadsTo("加载地图失败:", "Normal"));
	}

	@Test
	public void mapUpdateCheckStartsItsService() {
		// The started service is taken from the recorded intent and run through create, start and
		// destroy; the test passes if none of these throws.
		MapUpdateService.startMapCheck(RuntimeEnvironment.getApplication(), 4294959104L, 0, 1);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(MapUpdateService.class, i).create().startCommand(0, 1).destroy();
	}

	private static View floorBtn(ActivityEMIndoor a, int n) {
		// Slot 0 is a filler so that n picks floor n directly; n runs from 1 to 4.
		return a.findViewById(new int[] { 0, R.id.btn_floor_1, R.id.btn_floor_2, R.id.btn_floor_3, R.id.btn_floor_4 }[n]);
	}

	/** Shown floor n, its button's label red and the others black. */
	private static boolean onFloor(ActivityEMIndoor a, int n) {
		// Every button must match: red 0xffff0000 for floor n and any other colour for the rest,
		// and the state machine must agree on the floor.
		for (int i = 1; i <= 4; i++)
			if ((((TextView) floorBtn(a, i).findViewById(R.id.lable_num)).getCurrentTextColor() == 0xffff0000) != (i == n))
				return false;
		return sm(a).getCurrentFloor().floorNum == n;
	}

	@Test
	public void floorsAndMyLocation() throws Exception {
		// the user hears beacon 10001/5 (floor 1, map point (2100, 1500)); the map binds
		// LocationService: let Robolectric create it as Android does
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// One scan result for beacon major 10001, minor 5, at RSSI -60, built with the solution's
		// beacon UUID.
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:05"),
				ScanRecord.parseFromBytes(TestApp.iBeacon(SolutionConfig.getBeaconUUID(), 10001, 5)), -60, 0));
		// Set only for the open, so that binding starts the real service; the finally clears it
		// even if open fails, so later tests bind as usual.
		System.setProperty("robolectric.bindRealServices", "true");
		ActivityController<ActivityEMIndoor> c;
		try {
			c = open();
		} finally {
			System.clearProperty("robolectric.bindRealServices");
		}
		final ActivityEMIndoor a = c.get();
		// The location mark on floor 1's button shows once a fix places the user there.
		until(() -> floorBtn(a, 1).findViewById(R.id.img_loc).getVisibility() == View.VISIBLE);
		floorBtn(a, 3).performClick();
		until(() -> onFloor(a, 3));
		// Viewing floor 3 does not move the mark there, since the user is still on floor 1.
		assertEquals(View.INVISIBLE, floorBtn(a, 3).findViewById(R.id.img_loc).getVisibility());
		a.findViewById(R.id.btn_my_location).performClick();
		until(() -> onFloor(a, 1));
		// My location switches back to floor 1 and centres (2100, 1500) in the view, within half a
		// pixel.
		Point me = map(a).toScreenPoint(2100, 1500);
		assertEquals(map(a).getWidth() / 2f, me.getX(), 0.5);
		assertEquals(map(a).getHeight() / 2f, me.getY(), 0.5);
		// Drives the activity through pause, stop and destroy after the real service was bound.
		c.pause().stop().destroy();
	}

	@Test
	public void stallCalloutWithDistance() throws Exception {
		final ActivityEMIndoor a = open().get();
		tap(a, 750, 1900); // A105, 1540 units (71 m) from the start point (2000, 2800)
		until(() -> "A105 竹编 71米".equals(callout(a)));
		tap(a, 1200, 1500); // a corridor
		// A tap on a corridor hides the callout, so callout() returns the empty string.
		until(() -> callout(a).isEmpty());
	}

	/** Centres (map units) of the icons (not the floor image) the map draws. */
	private static List<String> iconsDrawn(View map) {
		final List<String> at = new ArrayList<String>();
		// A Canvas with no bitmap behind it, which records draws instead of painting; only this
		// drawBitmap overload is recorded.
		map.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap b, float left, float top, Paint p) {
				// Bitmaps 200 px wide or wider are taken for the floor image and skipped. The
				// centre is left + width / 2, so a 40 px icon at left 280 counts as 300.
				if (b.getWidth() < 200)
					at.add((int) (left + b.getWidth() / 2f) + "," + (int) (top + b.getHeight() / 2f));
			}
		});
		return at;
	}

	@Test
	public void categoryMarkers() throws Exception {
		final ActivityEMIndoor a = open().get();
		// Nine icons show before any category is picked.
		assertEquals(9, iconsDrawn(map(a)).size());
		tap(a, 1200, 300); // the elevator
		until(() -> callout(a).startsWith("直升梯 "));
		a.findViewById(R.id.btn_ctg).performClick();
		until(() -> a.findViewById(R.id.btn_wc) != null);
		a.findViewById(R.id.btn_wc).performClick();
		// After WC is picked, the category button is gone and a single icon remains, at 300,300.
		until(() -> a.findViewById(R.id.btn_wc) == null && iconsDrawn(map(a)).equals(Arrays.asList("300,300")));
		// Picking a category clears the elevator's callout.
		assertEquals("", callout(a));
		tap(a, 1200, 300);
		// With its icon filtered out, the elevator no longer answers a tap.
		assertEquals("", callout(a));
		// The WC at 300,300 still answers a tap.
		tap(a, 300, 300);
		until(() -> callout(a).startsWith("卫生间 "));
	}

	@Test
	public void stallListWithKeywordFilter() throws Exception {
		final ActivityEMIndoor a = open().get();
		a.findViewById(R.id.edit_keyword).performClick();
		until(() -> a.findViewById(R.id.list_stall) != null);
		final ListView list = (ListView) a.findViewById(R.id.list_stall);
		// All 18 stalls are listed before any keyword is typed.
		assertEquals(18, list.getAdapter().getCount());
		((EditText) a.findViewById(R.id.edit_keyword)).setText("瓷");
		// Checked straight after setText with no wait, so the filter must apply at once.
		assertEquals(1, list.getAdapter().getCount());
		// Passing a null convertView asks the adapter for a fresh row view.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("A103 瓷器", text(row, R.id.lable_name));

		row.findViewById(R.id.btn_item_ar).performClick();
		assertEquals(ActivityEMAR.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The AR screen is handed its target through a static field, read back here by reflection.
		JCIndoorDataSource ar = ReflectionHelpers.getStaticField(ActivityEMAR.class, "_dataSource");
		assertEquals("A103 瓷器", ar.getTargetName());

		row.findViewById(R.id.btn_item_loc).performClick();
		final View bar = a.findViewById(R.id.field_navigatebar);
		// Locating a stall opens the navigation bar with a distance label, and the stall list is
		// closed by then.
		until(() -> bar.getVisibility() == View.VISIBLE && text(bar, R.id.lable_dist).startsWith("距离:"));
		assertEquals("A103 瓷器展位", text(bar, R.id.lable_nav));
		assertEquals(null, a.findViewById(R.id.list_stall));
	}

	@Test
	public void locationMode() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starts the screen through its location entry with the two ids passed as given.
		ActivityEMIndoor.startLocation(main, "em_2-21", "4294961152");
		final ActivityEMIndoor a = start(shadowOf(main).getNextStartedActivity()).get();
		// The screen is already on floor 2 when it reaches Normal, so no wait is needed.
		assertTrue(onFloor(a, 2));
		until(() -> "B202 手机 96米".equals(callout(a))); // (750, 1125), 2090 units from (2000, 2800)
	}
}
