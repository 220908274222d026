package com.velverio.map.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.Test;

public class JCBLEFilterTest {
	public static final String UUID_CONF = "6B3F1C2A-8D4E-4F5B-9A7C-1E2D3F4A5B6C";

	/** An advert: flags, then Apple's iBeacon manufacturer data. */
	public static byte[] iBeacon(String uuid, int major, int minor) {
		UUID u = UUID.fromString(uuid);
		ByteBuffer b = ByteBuffer.allocate(30).put(new byte[] { 2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15 });
		b.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
		return b.putShort((short) major).putShort((short) minor).put((byte) -59).array();
	}

	@Test
	public void keepsIBeaconsOfTheConfiguredUuid() {
		JCBLEFilter f = new JCBLEFilter(UUID_CONF);
		JCBLEDevice d = f.parse(iBeacon(UUID_CONF.toLowerCase(), 10001, 65000), -67);
		assertEquals(10001, d.getMajor());
		assertEquals(65000, d.getMinor());
		assertEquals(-67, d.getRssi());
		assertNull(f.parse(iBeacon("00000000-0000-0000-0000-000000000001", 10001, 1), -60));
		// flags and a 16-bit service UUID list only
		assertNull(f.parse(new byte[] { 2, 1, 6, 3, 3, (byte) 0xaa, (byte) 0xfe, 0 }, -60));
	}
}
