/*
 * Builds a SQL CREATE TABLE IF NOT EXISTS statement from the field entries held by the inherited
 * Fields object. getCreateAttrSQL always puts three fixed columns first: an integer primary key, a
 * feature id and a modify time. It then adds one column for each key that keys() yields, using
 * that key's getString value as the column type.
 */
package com.velverio.mapdemo.em.datawrap.fields;

import com.velverio.map.core.attribute.Fields;

import java.util.Iterator;

import org.json.JSONException;

public class FieldsAbstract extends Fields{
	
	public static final String JC_Id = "JC_Id";
	public static final String JCFeatureId = "JCFeatureId";
	public static final String JCModifyTime = "JCModifyTime";

	private static final String CREATE_SQL_PREFIX 	= "CREATE TABLE IF NOT EXISTS ";

	public FieldsAbstract(String fieldsJSON) throws JSONException {
		super(fieldsJSON);
	}

	public FieldsAbstract() throws JSONException {
		super();
	}


	/**
	 * Keys and types are joined in unquoted, in keys() order. For example, table "t" with one key
	 * "name" whose value is "TEXT" gives "CREATE TABLE IF NOT EXISTS t (JC_Id INTEGER PRIMARY KEY,
	 * JCFeatureId LONG, JCModifyTime LONG, name TEXT);". With no keys, only the three fixed
	 * columns remain.
	 */
	public String getCreateAttrSQL(String table) throws JSONException{
		StringBuilder sb = new StringBuilder();
		sb.append(CREATE_SQL_PREFIX + table);
		sb.append(" (");
		sb.append(FieldsAbstract.JC_Id+" INTEGER PRIMARY KEY");
		sb.append(", "+FieldsAbstract.JCFeatureId+" LONG");
		sb.append(", "+FieldsAbstract.JCModifyTime+" LONG");
		Iterator<?> keys = keys();
		while (keys.hasNext()){
			String key = keys.next().toString();
			String type = getString(key);
			
			sb.append(", "+key+" "+type);
		}
		sb.append(");");
		return sb.toString();
	}

}
