/*
 * Helpers shared by the Robolectric tests. The servers start once per JVM; the backend's address
 * is kept in the system property tour.api and the backend object in system properties, so every
 * sandbox can reach them. login goes through the backend's registration endpoints with HttpUtils
 * and stores the token where the app reads it. waitUntil pumps the main looper while background
 * work finishes, and offline points proxied connections at a port with no listener for one step.
 */
package com.velverio.emei;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.https.HttpUtils;
import com.velverio.stubs.backend.BackendServer;
import com.velverio.stubs.positioning.PositioningServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.Callable;

/** Test support: the stand-in servers once per JVM, a logged-in user, waiting for background work. */
public final class TestApp {
	/** An advert: flags, then Apple's iBeacon manufacturer data. */
	public static byte[] iBeacon(String uuid, int major, int minor) {
		UUID u = UUID.fromString(uuid);
		// The buffer is exactly 30 bytes: 9 fixed bytes, 16 for the UUID, 2 each for major and
		// minor, and 1 final byte. That is why array() returns the whole advert.
		ByteBuffer b = ByteBuffer.allocate(30).put(new byte[] { 2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15 });
		b.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
		// The short casts keep only the low 16 bits; for example, a major of 70000 is written as
		// 4464.
		return b.putShort((short) major).putShort((short) minor).put((byte) -59).array();
	}

	/** Starts the backend (any port, as tour.api) and the positioning server (config.xml's port) once. */
	public static synchronized void servers() {
		// The tour.api property doubles as the started flag, so later calls from any sandbox
		// return at once.
		if (System.getProperty("tour.api") != null)
			return;
		BackendServer backend = BackendServer.start(0);
		// kept JVM-wide: each Robolectric sandbox loads its own copy of this class
		System.getProperties().put("test.backend", backend);
		System.setProperty("tour.api", "http://127.0.0.1:" + backend.port());
		try {
			PositioningServer.start(PositioningServer.DEFAULT_PORT);
		} catch (Exception e) {
			// already listening in this JVM
		}
	}

	/** Registers a new phone with the backend and logs it in as LoginActivity does; returns the token. */
	public static String login() throws Exception {
		servers();
		// The phone number is 139 plus eight clock-derived digits, zero-padded; for example,
		// nanoTime 12345 gives 13900012345, so separate calls get different numbers.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		post(UrlConfig.verificationCode, new JSONObject().put("phone", phone), null);
		String code = lastPrintedCode(phone);
		post(UrlConfig.verify, new JSONObject().put("phone", phone).put("code", code), null);
		post(UrlConfig.tourists, new JSONObject().put("phone", phone).put("password", "secret1"), null);
		String token = post(UrlConfig.auth, new JSONObject().put("phone", phone).put("password", "secret1"), null).getString("data");
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("token", 0).edit().putString("item", "Bearer " + token).putString("token", token).commit();
		((JCApplication) app).setToken(token);
		return token;
	}

	public static String lastPrintedCode(String phone) throws Exception {
		Object backend = System.getProperties().get("test.backend");
		// Called by reflection because the object may come from another sandbox's class loader,
		// where a cast to BackendServer would fail.
		return (String) backend.getClass().getMethod("lastCode", String.class).invoke(backend, phone);
	}

	public static JSONObject post(String url, JSONObject body, String token) throws Exception {
		JSONObject o = new JSONObject(HttpUtils.postByHttpClient(null, url, body, token));
		assertTrue(o.optString("msg"), o.getInt("status") == 0);
		return o;
	}

	/** Runs the step with the backend out of reach: HTTP goes to a port nobody listens on, as with the network down. */
	public static void offline(Callable<?> step) throws Exception {
		ProxySelector online = ProxySelector.getDefault();
		// Binding port 0 and then closing the socket at once yields a free port with no listener,
		// which the proxy then points at.
		ServerSocket nobody = new ServerSocket(0);
		nobody.close();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", nobody.getLocalPort())));
		try {
			step.call();
		} finally {
			ProxySelector.setDefault(online);
		}
	}

	/** Runs the main looper and waits (up to 30 s) until the condition holds. */
	public static void waitUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first runs the callbacks posted to the main thread, so a condition they set
			// is seen in the same round.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
