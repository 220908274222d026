/*
 * Exercises the treasure hunt and the nearby-exhibitor badge of the indoor map under Robolectric
 * with real service binding, so LocationService is created when the map binds it. Each test logs
 * in and opens the indoor screen from a main-screen tile. The screen's controller is kept so that
 * the screen is torn down after every test. Beacons are fed as iBeacon scan results. Waits move
 * the main looper clock in small steps with short real sleeps, so background threads and scan
 * periods both progress. Assertions read popups, drawn bitmap centres and reflected private
 * fields.
 */
package com.velverio.mapdemo.em;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.TestApp;
import com.velverio.emei.entity.ApproachEntity;
import com.velverio.emei.entity.TreasureBean;
import com.velverio.emei.ui.ExhibitorsDetailsActivity;
import com.velverio.emei.ui.MainActivity;
import com.velverio.emei.ui.PersonPriceActivity;
import com.velverio.mapdemo.em.statemachine.IndoorMapStateMachine;
import com.velverio.map.solution.SolutionConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TreasureJobsTest {
	/**
	 * Set by indoor(); every test must call it, because leave() uses this controller.
	 */
	private ActivityController<ActivityEMIndoor> _indoor;

	@BeforeClass
	public static void servers() {
		TestApp.servers();
		// the indoor map binds LocationService (BIND_AUTO_CREATE): let Robolectric create it as Android does
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** Leaving the map unbinds LocationService, which ends its positioning session. */
	@After
	public void leave() {
		_indoor.pause().stop().destroy();
	}

	@AfterClass
	public static void done() {
		// Clears the property so that later test classes run without real service binding.
		System.clearProperty("robolectric.bindRealServices");
	}

	/** Beacons in range: iBeacons of the configured UUID, delivered by Robolectric's LE scanner. */
	private static void hear(int[][] majorMinorRssi) {
		// frames only as the clock is moved on, so the badge's endless shake can't run the clock away
		ShadowChoreographer.setPaused(true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The address is built from major mod 256 and minor: 10001 % 256 = 17 (0x11), so major
		// 10001 with minor 11 gives 00:11:22:33:11:0B.
		for (int[] b : majorMinorRssi)
			shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
					adapter.getRemoteDevice(String.format("00:11:22:33:%02X:%02X", b[0] % 256, b[1])),
					ScanRecord.parseFromBytes(TestApp.iBeacon(SolutionConfig.getBeaconUUID(), b[0], b[1])), b[2], 0));
	}

	/** Runs the main looper's clock on (scan periods) until the condition holds. */
	private static void until(Callable<Boolean> done) throws Exception {
		// The 30-second deadline is real time and is checked before each step. Each step moves the
		// looper 100 ms and sleeps 20 ms so that other threads get to run.
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private ActivityEMIndoor indoor(int tile) throws Exception {
		TestApp.login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tile).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Keeps the controller and not just the activity, so leave() can drive the lifecycle down
		// to destroy.
		_indoor = Robolectric.buildActivity(ActivityEMIndoor.class, intent).setup();
		return _indoor.get();
	}

	/** Centres (map units) of the bitmaps the map draws. */
	private static List<String> iconsDrawn(View map) {
		final List<String> at = new ArrayList<String>();
		// The canvas has no bitmap and records only the drawBitmap(Bitmap, float, float, Paint)
		// overload; other overloads go unrecorded. Centres are truncated to ints, so left 180 with
		// a 40-wide bitmap gives x 200.
		map.draw(new Canvas() {
			@Override
			public void drawBitmap(Bitmap b, float left, float top, Paint p) {
				at.add((int) (left + b.getWidth() / 2f) + "," + (int) (top + b.getHeight() / 2f));
			}
		});
		return at;
	}

	private static PopupWindow popup() {
		// Null until a popup has been shown, which is why the waits check for null first.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Search loads the game, each floor shows its chest; hearing one at its RSSI opens the found window; open loots it. */
	@Test
	public void treasureHunt() throws Exception {
		// A game with no beacons parses to an empty beacon list.
		assertEquals(0, TreasureBean.parse("{'_id':'tg2','name':'无宝箱'}").getBeaconsBeans().size());
		hear(new int[][] { { 10001, 1, -65 }, { 10001, 11, -75 } });
		final ActivityEMIndoor a = indoor(R.id.main_hunt_layout);
		until(() -> a.findViewById(R.id.treasure_search) != null);
		final View map = a.findViewById(R.id.mapview);
		a.findViewById(R.id.treasure_search).performClick();
		// Floor 1's chest is drawn centred at (200, 300). Once it is looted the chest must vanish,
		// and floor 2's chest appears at (250, 300).
		until(() -> iconsDrawn(map).contains("200,300"));
		until(() -> popup() != null && popup().isShowing());
		popup().getContentView().findViewById(R.id.treasure_statu_open).performClick();
		until(() -> popup().getContentView().findViewById(R.id.treasure_statu_text) != null);
		assertEquals("恭喜获得一颗舍利", ((TextView) popup().getContentView().findViewById(R.id.treasure_statu_text)).getText().toString());
		assertTrue(!iconsDrawn(map).contains("200,300"));
		a.findViewById(R.id.btn_floor_2).performClick();
		until(() -> iconsDrawn(map).contains("250,300"));

		a.findViewById(R.id.treasure_prize).performClick();
		// The prize button starts PersonPriceActivity.
		assertEquals(PersonPriceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The found window closed before the loot's answer comes; the answer still shows. */
	@Test
	public void treasureWindowClosedBeforeTheLoot() throws Exception {
		hear(new int[][] { { 10001, 11, -75 } }); // the floor 1 chest
		final ActivityEMIndoor a = indoor(R.id.main_hunt_layout);
		until(() -> a.findViewById(R.id.treasure_search) != null);
		a.findViewById(R.id.treasure_search).performClick();
		until(() -> popup() != null && popup().isShowing());
		View found = popup().getContentView();
		found.findViewById(R.id.treasure_statu_open).performClick();
		// Closing the window right after opening the chest; the result is read from the popup
		// looked up again, which is the newest one.
		found.findViewById(R.id.treasure_statu_clone).performClick();
		until(() -> popup().getContentView().findViewById(R.id.treasure_statu_text) != null);
		assertEquals("恭喜获得一颗舍利", ((TextView) popup().getContentView().findViewById(R.id.treasure_statu_text)).getText().toString());
	}

	/** Each floor's pushers heard light the badge; its popup lists them by signal; a row opens the exhibitor. */
	@Test
	public void nearbyExhibitors() throws Exception {
		hear(new int[][] { { 10001, 1, -65 }, { 10001, 2, -70 }, { 10001, 3, -60 }, { 10001, 4, -50 } });
		final ActivityEMIndoor a = indoor(R.id.main_navigation_layout);
		// the map thread reaches Normal before the main thread runs what onCreate posted; the floor buttons,
		// 我的位置, AR and 路线 show all the same
		IndoorMapStateMachine sm = ReflectionHelpers.getField(a, "_indoorStateMachine");
		// Waits in real time, without moving the looper, until the state machine's current state
		// class is named Normal, because the map thread reaches that state by itself. Only then is
		// the main looper run.
		for (long end = System.currentTimeMillis() + 30000; !"Normal".equals(sm.getCurrentState().getClass().getSimpleName()); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		until(() -> a.findViewById(R.id.field_over_panel).getVisibility() == View.VISIBLE);
		until(() -> a.findViewById(R.id.fragment_indoor_approach_layout) != null
				&& a.findViewById(R.id.fragment_indoor_approach_layout).getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("山水竹编", "阿坝牦牛肉", "高山熊猫玩具"), nearby(a));
		((ListView) popup().getContentView().findViewById(R.id.news_list)).performItemClick(null, 0, 0);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(ExhibitorsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("e9", details.getStringExtra("entity"));

		// A floor 2 beacon is heard, and on floor 2 the list holds only that floor's exhibitor.
		hear(new int[][] { { 10002, 1, -55 } });
		a.findViewById(R.id.btn_floor_2).performClick();
		until(() -> nearby(a).equals(Arrays.asList("白塔文创")));
	}

	/** The badge shakes with one animation however many broadcasts hear its exhibitors. */
	@Test
	public void nearbyBadgeShakesOnce() throws Exception {
		hear(new int[][] { { 10001, 1, -65 } });
		final ActivityEMIndoor a = indoor(R.id.main_navigation_layout);
		until(() -> a.findViewById(R.id.fragment_indoor_approach_layout) != null
				&& a.findViewById(R.id.fragment_indoor_approach_layout).getVisibility() == View.VISIBLE);
		// two more broadcasts as NaLStateMachine sends them, handed to the badge's receiver with the clock (and so
		// the shake) standing
		Intent heard = new Intent("com.velverio.jcsr.indoorbeacons").putExtra("count", 1)
				.putExtra("majors", new int[] { 10001 }).putExtra("minors", new int[] { 1 }).putExtra("rssis", new int[] { -65 });
		// The receiver is reached through the state machine's _fragApproach field and is called
		// directly, so the clock stays put between the two broadcasts.
		BroadcastReceiver receiver = ReflectionHelpers.getField(ReflectionHelpers.getField(
				ReflectionHelpers.getField(a, "_indoorStateMachine"), "_fragApproach"), "_receiver");
		receiver.onReceive(a, heard);
		receiver.onReceive(a, heard);
		int shakes = 0;
		// Counts the ObjectAnimators registered with AnimationHandler whose target is the badge.
		// One broadcast came from scanning and two were sent directly, and exactly one shake must
		// result.
		Object handler = ReflectionHelpers.callStaticMethod(Class.forName("android.animation.AnimationHandler"), "getInstance");
		for (Object o : ReflectionHelpers.<List<?>>getField(handler, "mAnimationCallbacks"))
			if (o instanceof ObjectAnimator && ((ObjectAnimator) o).getTarget() == a.findViewById(R.id.fragment_indoor_approach_layout))
				shakes++;
		assertEquals(1, shakes);
	}

	/** Taps the badge: the exhibitors its popup lists. */
	private static List<String> nearby(ActivityEMIndoor a) {
		// Every call taps the badge again, so each call reopens the popup; the rows are
		// ApproachEntity items.
		a.findViewById(R.id.fragment_indoor_approach_layout).performClick();
		ListView rows = (ListView) popup().getContentView().findViewById(R.id.news_list);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			titles.add(((ApproachEntity) rows.getItemAtPosition(i)).getTitle());
		return titles;
	}
}
