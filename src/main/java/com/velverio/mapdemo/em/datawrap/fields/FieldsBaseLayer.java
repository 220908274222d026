/*
 * Field set for a base layer, where each Pair constant holds a column name and its Fields.TYPE.
 * The no-argument constructor registers all four pairs through addField. The JSON constructor
 * takes its fields only from the given string and adds none of the four.
 */
package com.velverio.mapdemo.em.datawrap.fields;

import android.util.Pair;

import com.velverio.map.core.attribute.Fields;

import org.json.JSONException;

public class FieldsBaseLayer extends FieldsAbstract{
	
	public static final Pair<String, Fields.TYPE> JCImage = new Pair<>("JCImage",Fields.TYPE.TEXT);
	public static final Pair<String, Fields.TYPE> JCScale = new Pair<>("JCScale",Fields.TYPE.DOUBLE);
	public static final Pair<String, Fields.TYPE> JCMax = new Pair<>("JCMax",Fields.TYPE.DOUBLE);
	public static final Pair<String, Fields.TYPE> JCMin = new Pair<>("JCMin",Fields.TYPE.DOUBLE);

	public FieldsBaseLayer(String fieldsJSON) throws JSONException {
		super(fieldsJSON);
	}


	public FieldsBaseLayer() throws JSONException {
		super();

		addField(JCImage.first, JCImage.second);
		addField(JCScale.first, JCScale.second);
		addField(JCMax.first, JCMax.second);
		addField(JCMin.first, JCMin.second);
	}
}
