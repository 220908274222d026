/*
 * Row of a layer table whose JCFields column holds JSON text that is parsed into a Fields object
 * after each load; because _fields is private, DTAbstract never maps it to a column.
 */
package com.velverio.mapdemo.em.datawrap.dbtables;

import android.database.Cursor;

import com.velverio.map.core.attribute.Fields;

import org.json.JSONException;
import org.json.JSONObject;

public class Layers extends DTAbstract {
	public long JCLayerClassId;
	public String JCName;
    public String JCSymbolType;
	public String JCGeoType;
	public long JCARGB;
	public int JCSize;
	public String JCSymbolStyle;
	public String JCFormat;
	public String JCFields; // Fields JSON类型
	
	private Fields _fields;
	
	/**
	 * Objects made with this constructor, like those ProjectInitializer builds, never parse
	 * JCFields, so getFields returns null for them.
	 */
	public Layers() {
	}
	
	public Layers(Cursor data) throws IllegalAccessException, IllegalArgumentException {
	    super(data);
	}
	
	public Fields getFields() {
		return _fields;
	}
	
	@Override
	public void loadFromCursor(Cursor data) throws IllegalAccessException,IllegalArgumentException {
	    super.loadFromCursor(data);
	    // A JCFields value that fails to parse leaves getFields returning null without any error,
	    // whereas loadFromJSON rethrows the exception.
	    try {
	        _fields = new Fields(JCFields);
	    } catch (JSONException ex) {
	        _fields = null;
	    }
	}
	
	@Override
	public void loadFromJSON(JSONObject obj) throws IllegalAccessException, IllegalArgumentException, JSONException {
	    super.loadFromJSON(obj);
        try {
            _fields = new Fields(JCFields);
        } catch (JSONException ex) {
            _fields = null;
            throw ex;
        }
	}
}
