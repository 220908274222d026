package com.velverio.map.socket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velverio.map.socket.JCSessionRequest.IRA;
import com.velverio.map.socket.JCSessionResult.JCSessionResultLocation;
import com.velverio.stubs.positioning.PositioningServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JCSessionTest {

	/** Idles the main looper (where callbacks arrive) until n callbacks came, or 10 s passed. */
	static void await(List<?> got, int n) throws InterruptedException {
		for (int i = 0; i < 1000 && got.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void locationRequestAnsweredByTheServerAfterTheToken() throws Exception {
		PositioningServer server = PositioningServer.start(0);
		final List<Object> got = new ArrayList<Object>();
		JCSession s = new JCSession("JCStaff", "127.0.0.1", server.getPort(), new JCSessionListener() {
			public void onException(Exception e) {
				got.add(e);
			}

			public void onSessionStart() {
				got.add("start");
			}

			public void onTokenVerify(int result) {
				got.add(result);
			}
		}, false);
		s.setLocationListener(new JCSessionListener.JCLocationListener() {
			public void onLocationResp(JCSessionResultLocation loc) {
				got.add(loc);
			}
		});
		s.start();
		await(got, 1);
		// two floor-1 beacons heard alike, a weaker floor-2 one and an unknown one
		List<IRA> heard = Arrays.asList(new IRA(10001, 1, -65, 0), new IRA(10001, 2, -65, 0), new IRA(10002, 1, -80, 0),
				new IRA(99, 9, -40, 0));
		s.requestLocationFirst("x", heard);
		s.requestTokenLocation("gggg");
		s.requestLocationFirst("x", heard);
		await(got, 4);
		s.closeSession();
		server.stop();

		assertEquals("start", got.get(0));
		assertEquals(1, ((JCSessionResultLocation) got.get(1)).JCResult);
		assertEquals(0, got.get(2));
		JCSessionResultLocation loc = (JCSessionResultLocation) got.get(3);
		assertEquals(0, loc.JCResult);
		assertEquals(4294959104L, loc.JCObjId);
		assertEquals((92.4 + 73.92) / 2, loc.JCX, 1e-9);
		assertEquals(129.36, loc.JCY, 1e-9);
	}
}
