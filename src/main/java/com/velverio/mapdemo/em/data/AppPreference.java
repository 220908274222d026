/*
 * Static helpers that read and write a few app settings in the context's default
 * SharedPreferences: the map version, a map-deployed flag, an indoor category list and the chosen
 * category, and a search radius. Each getter reads the stored value with a fixed default. Each
 * setter takes a fresh editor from _getEditor, puts one value and calls commit(), which writes
 * synchronously, so the value has been stored by the time the setter returns.
 */
package com.velverio.mapdemo.em.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreference {

	private static final String PREFERENCE_KEY_MAP_VERSION = "mapver";
	private static final String PREFERENCE_KEY_MAP_DEPLOY = "mapdeploy";
	private static final String PREFERENCE_KEY_INDOOR_CATEGORY_LIST = "indoorcategorylist";
	private static final String PREFERENCE_KEY_INDOOR_CATEGORY = "indoorcategory";
	private static final String PREFERENCE_KEY_SEARCH_RADIUS = "searchradius";
	/**
	 * Used only when no radius has been saved yet.
	 */
	private static final int DEFAULT_SEARCH_RADIUS = 1000;

	/**
	 * Returns 0 when no version has been stored.
	 */
	public static int getMapVer(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCE_KEY_MAP_VERSION, 0);
	}
	
	public static void setMapVer(Context context, int ver){
		_getEditor(context).putInt(PREFERENCE_KEY_MAP_VERSION, ver).commit();
	}
	
	public static boolean getMapDeploy(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFERENCE_KEY_MAP_DEPLOY, false);
	}
	
	public static void setMapDeploy(Context context, boolean mapDeploy){
		_getEditor(context).putBoolean(PREFERENCE_KEY_MAP_DEPLOY, mapDeploy).commit();
	}
	
	/**
	 * Returns null, not an empty string, when nothing is stored, so callers must check for null.
	 */
	public static String getIndoorCategoryList(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_KEY_INDOOR_CATEGORY_LIST, null);
	}
	
	public static void setIndoorCategoryList(Context context, String categoryList){
		_getEditor(context).putString(PREFERENCE_KEY_INDOOR_CATEGORY_LIST, categoryList).commit();
	}
	
	/**
	 * Also null when no category has been saved.
	 */
	public static String getIndoorCategory(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_KEY_INDOOR_CATEGORY, null);
	}
	
	public static void setIndoorCategory(Context context, String category){
		_getEditor(context).putString(PREFERENCE_KEY_INDOOR_CATEGORY, category).commit();
	}
	
	public static int getSearchRadius(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFERENCE_KEY_SEARCH_RADIUS, DEFAULT_SEARCH_RADIUS);
	}
	
	public static void setSearchRadius(Context context, int radius){
		_getEditor(context).putInt(PREFERENCE_KEY_SEARCH_RADIUS, radius).commit();
	}
	
	/**
	 * Creates a new Editor on every call, and each setter commits its own edit before returning.
	 */
	private static SharedPreferences.Editor _getEditor(Context context){
		final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.edit();
	}
}
