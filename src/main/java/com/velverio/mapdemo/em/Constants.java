/*
 * Shared constants: layer class numbers, with the base class one below the default, a
 * folder-selection request code and extras, layer names, geometry types as codes and names, and
 * values for AR range, coordinate scale and height adjustment.
 */
package com.velverio.mapdemo.em;

public interface Constants {

	int DEFAULT_LAYER_CLASS = 1;
	int BASE_LAYER_CLASS = DEFAULT_LAYER_CLASS - 1;

	int REQUEST_CODE_SELECT_FOLDER = 1024;
	String KEY_SELECT_STATE = "state";
	String KEY_SELECTED_FOLDER = "selectedFolder";
	int VALUE_STATE_CREATE = 0;
	int VALUE_STATE_BROWSE = 1;

	String LAYER_AREA = "area";
	String LAYER_OBS = "obs";
	String LAYER_BASE = "base";
	String LAYER_BEACON = "beacon";
	String LAYER_PORT = "port";
	String LAYER_NAVIGATE = "navigate";

	int GEO_POINT = 0;
	int GEO_POLYLINE = 1;
	int GEO_POLYGON = 2;

	String GEO_TYPE_POINT = "point";
	String GEO_TYPE_POLYLINE = "polyline";
	String GEO_TYPE_POLYGON = "polygon";

	float AR_RANGE = 0.2f;
	double SCALE = 0.0462d;
	double ADJ_HEIGHT = 64d;
}
