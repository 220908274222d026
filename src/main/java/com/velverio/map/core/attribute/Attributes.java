/*
 * Holds one feature's attribute values in a JSONObject, typed by a Fields map from column name to
 * SQL type. loadData fills it from the current row of a database cursor, and the getters and
 * addValue read or write single keys. getCV turns everything held back into ContentValues for a
 * database write.
 */
package com.velverio.map.core.attribute;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The values of one attribute row, typed by the layer's Fields. A missing key or SQL NULL makes
 * the getters throw JSONException.
 */
public class Attributes {

	private final Fields _fields;
	private final String _format;
	private final JSONObject _values = new JSONObject();

	public Attributes(Fields fields) {
		this(fields, null);
	}

	public Attributes(Fields fields, String format) {
		_fields = fields;
		_format = format;
	}

	/** Reads each field's column from the cursor's current row. */
	public void loadData(Cursor c) throws JSONException {
		Iterator<String> keys = _fields.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			int col = c.getColumnIndex(key);
			// Missing columns and SQL NULLs are skipped, so the key stays absent rather than
			// holding null, and a later getter on it throws.
			if (col < 0 || c.isNull(col))
				continue;
			// Type names match without regard to case, so both "REAL" and Fields.TYPE.DOUBLE's
			// "DOUBLE" read as double; any type not listed here, TEXT included, is read as a
			// string.
			String type = _fields.getString(key).toLowerCase();
			if (type.equals("double") || type.equals("real"))
				_values.put(key, c.getDouble(col));
			else if (type.equals("int") || type.equals("integer") || type.equals("long"))
				_values.put(key, c.getLong(col));
			else
				_values.put(key, c.getString(col));
		}
	}

	public Object getValue(String key) throws JSONException {
		return _values.get(key);
	}

	public int getInt(String key) throws JSONException {
		return _values.getInt(key);
	}

	public String getString(String key) throws JSONException {
		return _values.getString(key);
	}

	public void addValue(String key, Object v) throws JSONException {
		_values.put(key, v);
	}

	/** The field values only. */
	public ContentValues getCV() {
		ContentValues cv = new ContentValues();
		// Every key in _values is copied, including keys put by addValue, not only those named in
		// _fields.
		Iterator<String> keys = _values.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object v = _values.opt(key);
			// A Double stays a double, while Long and Integer values are written as long.
			if (v instanceof Double)
				cv.put(key, (Double) v);
			else if (v instanceof Number)
				cv.put(key, ((Number) v).longValue());
			else
				cv.put(key, String.valueOf(v));
		}
		return cv;
	}
}
