/*
 * Callbacks for a floor map switch, with its number and profile, and for discovered BLE devices.
 */
package com.velverio.mapdemo.em.datawrap;

import com.velverio.map.ble.JCBLEDevice;
import com.velverio.mapdemo.em.datawrap.dbtables.Profile;

import java.util.List;

public interface IApproach {
	void onMapSwitch(int floorNum, Profile profile);
	
	void onDeviceFind(List<JCBLEDevice> devices);
}
