/*
 * Callbacks for a click on a treasure marker, with its location and id, and for floor map
 * switches.
 */
package com.velverio.mapdemo.em.datawrap;

import com.velverio.mapdemo.em.datawrap.dbtables.Profile;

public interface ITreasure {
	/**
	 * 点击宝藏标记的回调函数
	 * @param loc
	 * @param markerId
	 */
	void onTreasureMarkerClick(BuildingLoc loc, int markerId);
	void onMapSwitch(int floorNum, Profile profile);
}
