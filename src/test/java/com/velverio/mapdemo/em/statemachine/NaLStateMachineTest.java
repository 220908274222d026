package com.velverio.mapdemo.em.statemachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.velverio.emei.TestApp;
import com.velverio.map.solution.SolutionConfig;
import com.velverio.stubs.positioning.PositioningServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class NaLStateMachineTest {

	@Test
	public void reachesSessionActiveAndBroadcastsThePositionOfTheBeaconsHeard() throws Exception {
		PositioningServer server = PositioningServer.start(0);
		String uuid = SolutionConfig.getBeaconUUID(); // from config.xml
		SolutionConfig.initSuc(false, "t", "t", "", "127.0.0.1", server.getPort(), uuid, null, "", "");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		ShadowBluetoothLeScanner le = shadowOf(adapter.getBluetoothLeScanner());
		le.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:01"),
				ScanRecord.parseFromBytes(TestApp.iBeacon(uuid, 10001, 1)), -65, 0));
		le.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:02"),
				ScanRecord.parseFromBytes(TestApp.iBeacon(uuid, 10001, 2)), -65, 0));
		le.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:03"),
				ScanRecord.parseFromBytes(TestApp.iBeacon("00000000-0000-0000-0000-000000000001", 10001, 5)), -40, 0));

		Application app = RuntimeEnvironment.getApplication();
		final List<Intent> got = new ArrayList<Intent>();
		IntentFilter filter = new IntentFilter("com.velverio.jcsr.indoorlocation");
		filter.addAction("com.velverio.jcsr.indoorbeacons");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, filter);
		NaLStateMachine nal = new NaLStateMachine(app);
		nal.start();
		Intent fix = null, beacons = null;
		for (int i = 0; i < 600 && fix == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			for (Intent it : got) {
				if (it.hasExtra("mapid")) {
					fix = it;
				} else if (it.hasExtra("majors")) {
					beacons = it;
				}
			}
		}
		assertEquals("SessionActive", nal.getCurrentState().toString());
		nal.onExit();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();

		int[] minors = beacons.getIntArrayExtra("minors");
		Arrays.sort(minors);
		assertArrayEquals(new int[] { 1, 2 }, minors);
		assertEquals("SessionActive", fix.getStringExtra("state"));
		assertEquals(4294959104L, fix.getLongExtra("mapid", -1));
		assertEquals((92.4 + 73.92) / 2, fix.getDoubleExtra("x", 0), 1e-9);
		assertEquals(129.36, fix.getDoubleExtra("y", 0), 1e-9);
	}
}
