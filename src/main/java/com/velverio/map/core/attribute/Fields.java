/*
 * A JSONObject that maps each field name to its SQL column type, so the object itself is the field
 * list that Attributes reads types from.
 */
package com.velverio.map.core.attribute;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of a layer's attribute table: a JSON object {fieldName: sqlType}. toString gives the
 * JSON text stored in Layers.JCFields.
 */
public class Fields extends JSONObject {

	public enum TYPE {
		TEXT, DOUBLE, INTEGER, LONG
	}

	public Fields() {
		super();
	}

	public Fields(String json) throws JSONException {
		super(json);
	}

	/** Stores type.toString(), used verbatim as the SQL column type. */
	public void addField(String name, TYPE type) throws JSONException {
		// TYPE.toString is the enum name, so LONG is stored as "LONG".
		put(name, type.toString());
	}
}
