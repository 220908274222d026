package com.velverio.map;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.velverio.map.geometry.Point;

@RunWith(RobolectricTestRunner.class)
public class MapViewPlusTest {

	@Test
	public void screenAndMapPointsRoundTrip() {
		MapViewPlus v = new MapViewPlus(RuntimeEnvironment.getApplication(), null);
		v.centerFitWidth(2000, 1000); // before layout: kept until the size is known
		v.layout(0, 0, 400, 800);
		Point c = v.toScreenPoint(1000, 500);
		assertEquals(200, c.getX(), 0.01); // map centre at view centre, scale 400/2000
		assertEquals(400, c.getY(), 0.01);
		assertEquals(240, v.toScreenPoint(1200, 500).getX(), 0.01);

		v.centerTo(300, 700, 1.0f);
		_roundTrip(v);
		v.centerToRotation(300, 700, 1.2f, -90);
		Point p = v.toScreenPoint(300 + 10, 700); // +x on the map points up on screen
		assertEquals(200, p.getX(), 0.01);
		assertEquals(400 - 12, p.getY(), 0.01);
		_roundTrip(v);
	}

	private static void _roundTrip(MapViewPlus v) {
		Point m = v.toMapPoint(37, 511);
		Point s = v.toScreenPoint((float) m.getX(), (float) m.getY());
		assertEquals(37, s.getX(), 0.01);
		assertEquals(511, s.getY(), 0.01);
	}
}
