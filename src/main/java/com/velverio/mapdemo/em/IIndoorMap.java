/*
 * Declares what an indoor map screen must offer: updating the user's position on a map id, adding
 * and clearing treasure markers and areas for one map or all maps, switching floors, showing and
 * hiding callouts, and planning a route or navigating to a building location. It also holds two
 * action strings, each grouped with the key names declared after it: KEY_X, KEY_Y and KEY_MAPID
 * for a position, and KEY_MAJORS, KEY_MINORS, KEY_COUNT and KEY_RSSIS for beacon readings.
 */
package com.velverio.mapdemo.em;

import android.graphics.Bitmap;
import android.hardware.SensorEvent;

import com.velverio.map.ble.JCBLEDevice;
import com.velverio.map.geometry.Point;
import com.velverio.mapdemo.em.datawrap.Building;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;
import com.velverio.mapdemo.em.datawrap.Floor;
import com.velverio.mapdemo.em.datawrap.TreasureArea;

import java.util.List;

public interface IIndoorMap {
	public static final String KEY_STATE  = "state";

	public static final String ACTION_INDOOR_LOCATION = "com.velverio.jcsr.indoorlocation";
	public static final String KEY_X = "x";
	public static final String KEY_Y = "y";
	public static final String KEY_MAPID = "mapid";

	public static final String ACTION_INDOOR_BEACONS = "com.velverio.jcsr.indoorbeacons";
	public static final String KEY_MAJORS = "majors";
	public static final String KEY_MINORS = "minors";
	public static final String KEY_COUNT = "count";
	public static final String KEY_RSSIS = "rssis";

	/**
	 * The x and y coordinates belong to the map named by mapId, so one call both moves the
	 * position and selects its map.
	 */
	public void updateLocation(long mapId, double x, double y);

	/**
	 * Every point in pos gets a marker drawn with the same boxIcon bitmap.
	 */
	public void mapAddTreasureMarker(long mapId, List<Point> pos, final Bitmap boxIcon);

	/**
	 * Removes only the markers of mapId, while mapCleanAllTreasureMarker removes them for every
	 * map.
	 */
	public void mapCleanTreasureMarker(long mapId);

	public void mapCleanAllTreasureMarker();

	public void mapAddTreasureArea(long mapId, final List<TreasureArea> areas);

	public void mapCleanTreasureArea(long mapId);

	public void mapCleanAllTreasureArea();

	public void mapTreasureDataUpdate();

	public void onDeviceFind(List<JCBLEDevice> devices);

	public void goBack();

	public void mapInvalidate();

	public void onSensorChanged(SensorEvent event);

	public void locOverlayLongClick(BuildingLoc loc);

	public void hideCallout();

	public void goFloor(int floor);

	public void showCallout(BuildingLoc pos, int type, final String extData);

	public Floor getCurrentFloor();

	public Building getBuildingData();

	public BuildingLoc getCurrentLocation();

	/**
	 * Route planning and navigation both take the destination location plus a display name for the
	 * target.
	 */
	public void routePlannTo(BuildingLoc toLoc, final String targetName);

	public void navigateTo(BuildingLoc toLoc, final String targetName);
}
