/*
 * Builds JSON by reflection from an object's public instance fields, inherited ones included,
 * keyed by field name.
 */
package com.velverio.map.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an object's public, non-static fields into a JSON object.
 */
public class JSONTool {

	/** Marks a class whose public fields make up its JSON form. */
	public interface JSONObjectImp {
	}

	/** null if a field cannot be read */
	public static String convertSingleObjectToJson(JSONObjectImp o) {
		JSONObject json = new JSONObject();
		try {
			for (Field f : o.getClass().getFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				Object v = f.get(o);
				// JSONObject.put with null would drop the key, so JSONObject.NULL keeps it as a
				// JSON null.
				json.put(f.getName(), v == null ? JSONObject.NULL : v);
			}
		} catch (IllegalAccessException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
		return json.toString();
	}
}
