/*
 * Matches raw BLE advertisement bytes against the iBeacon layout and returns a JCBLEDevice when
 * the proximity UUID fits, or null otherwise.
 */
package com.velverio.map.ble;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Keeps the iBeacon adverts of one proximity UUID (any iBeacon when the UUID is null).
 */
public class JCBLEFilter {
	private final String _uuid;

	public JCBLEFilter(String proximityUuid) {
		_uuid = proximityUuid;
	}

	/**
	 * Walks the advert's AD structures for Apple's iBeacon manufacturer data
	 * (0xFF, 4C 00, 02 15, uuid[16], major[2], minor[2], tx) and returns the reading, or null when
	 * the record is no iBeacon or carries another UUID.
	 */
	public JCBLEDevice parse(byte[] record, int rssi) {
		// Each AD structure is a length byte followed by that many bytes, so the next one starts
		// length + 1 further on; a zero length ends the data.
		for (int i = 0; record != null && i + 1 < record.length && record[i] != 0; i += (record[i] & 0xff) + 1) {
			int len = record[i] & 0xff;
			// A length of 0x19 covers the type, company, prefix, UUID, major and minor. The check
			// i + len < length keeps the 20-byte window starting at i + 6 inside the array.
			if (len >= 0x19 && i + len < record.length && (record[i + 1] & 0xff) == 0xff && record[i + 2] == 0x4c
					&& record[i + 3] == 0 && record[i + 4] == 2 && record[i + 5] == 0x15) {
				ByteBuffer b = ByteBuffer.wrap(record, i + 6, 20);
				String uuid = new UUID(b.getLong(), b.getLong()).toString();
				if (_uuid != null && !_uuid.equalsIgnoreCase(uuid)) {
					return null;
				}
				// Masking turns the signed shorts into 0..65535.
				return new JCBLEDevice(b.getShort() & 0xffff, b.getShort() & 0xffff, rssi);
			}
		}
		return null;
	}
}
