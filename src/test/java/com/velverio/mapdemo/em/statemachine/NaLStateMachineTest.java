/*
 * Runs NaLStateMachine under Robolectric against a local PositioningServer, with a shadowed
 * Bluetooth adapter so that scan results can be injected. Each test points SolutionConfig at the
 * server, starts the machine, then pumps the main looper in 50 ms virtual steps until a condition
 * holds or 600 rounds pass. The first test checks the location and beacon broadcasts; the second
 * uses reflection to check that every state change closes the socket it leaves and that onExit
 * returns the machine to Init.
 */
package com.velverio.mapdemo.em.statemachine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.velverio.map.socket.JCSession;
import com.velverio.map.solution.SolutionConfig;
import com.velverio.stubs.positioning.PositioningServer;

import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NaLStateMachineTest {

	@Test
	public void reachesSessionActiveAndBroadcastsThePositionOfTheBeaconsHeard() throws Exception {
		PositioningServer server = PositioningServer.start(0);
		String uuid = SolutionConfig.getBeaconUUID(); // from config.xml
		// Points the solution at the loopback address and the port the server reports, with the
		// same UUID the first two scans advertise.
		SolutionConfig.initSuc(false, "t", "t", "", "127.0.0.1", server.getPort(), uuid, null, "", "");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		ShadowBluetoothLeScanner le = shadowOf(adapter.getBluetoothLeScanner());
		le.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:01"),
				ScanRecord.parseFromBytes(TestApp.iBeacon(uuid, 10001, 1)), -65, 0));
		le.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:02"),
				ScanRecord.parseFromBytes(TestApp.iBeacon(uuid, 10001, 2)), -65, 0));
		// This third beacon has another UUID and a stronger RSSI of -40 than the two configured
		// ones at -65.
		le.addScanResult(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:03"),
				ScanRecord.parseFromBytes(TestApp.iBeacon("00000000-0000-0000-0000-000000000001", 10001, 5)), -40, 0));

		Application app = RuntimeEnvironment.getApplication();
		final List<Intent> got = new ArrayList<Intent>();
		// One receiver catches both actions; the loop below tells them apart by their extras.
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
		// Each round runs queued main-looper work, receivers included, on this thread and sleeps
		// 10 ms of real time for other threads; later intents overwrite earlier ones, so the last
		// of each kind is kept.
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
		// Runs the work queued by onExit before the server is stopped.
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();

		int[] minors = beacons.getIntArrayExtra("minors");
		// Sorted because the scan order isn't asserted; minor 5 must be absent, so the other UUID
		// is dropped despite its stronger signal.
		Arrays.sort(minors);
		assertArrayEquals(new int[] { 1, 2 }, minors);
		assertEquals("SessionActive", fix.getStringExtra("state"));
		// The default of -1 makes a missing extra fail; doubles below are compared to within 1e-9.
		assertEquals(4294959104L, fix.getLongExtra("mapid", -1));
		assertEquals((92.4 + 73.92) / 2, fix.getDoubleExtra("x", 0), 1e-9);
		assertEquals(129.36, fix.getDoubleExtra("y", 0), 1e-9);
	}

	/** A second connect notice and a network drop each close the session they leave; exit while disconnected ends the machine. */
	@Test
	public void closesItsSessionsAndQuitsWhileDisconnected() throws Exception {
		PositioningServer server = PositioningServer.start(0);
		SolutionConfig.initSuc(false, "t", "t", "", "127.0.0.1", server.getPort(), SolutionConfig.getBeaconUUID(), null, "", "");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final NaLStateMachine nal = new NaLStateMachine(RuntimeEnvironment.getApplication());
		nal.start();
		until(() -> "SessionActive".equals(nal.getCurrentState().toString()));
		// Kept for an identity check, since a second onConnected must replace it with a new
		// session.
		final JCSession first = session(nal);
		nal.onConnected();
		until(() -> session(nal) != first && "SessionActive".equals(nal.getCurrentState().toString()));
		assertTrue(closed(first));
		nal.onDisconnected();
		until(() -> "Disconnected".equals(nal.getCurrentState().toString()));
		assertTrue(closed(session(nal)));
		nal.onExit();
		until(() -> "Init".equals(nal.getCurrentState().toString())); // all states exited
		server.stop();
	}

	/**
	 * Reads the private _session of the private _staConnected state by reflection, so renaming
	 * either field breaks these tests only at run time.
	 */
	private static JCSession session(NaLStateMachine nal) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(nal, "_staConnected"), "_session");
	}

	private static boolean closed(JCSession s) {
		return ReflectionHelpers.<Socket>getField(s, "_socket").isClosed();
	}

	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// The final call turns a timeout into a failure saying "timed out" instead of letting the
		// test go on.
		assertTrue("timed out", done.call());
	}
}
