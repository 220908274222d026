/*
 * Declares the controls an outdoor map screen built on the AMap 2D SDK offers: folding and closing
 * the result list, keyword and category search, centring, routing, locating the user and adding
 * markers.
 */
package com.velverio.mapdemo.em;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public interface IOutdoorMap {
	public void mapInvalidate();
	public void mapListFold();
	public void mapListExpand();
	public void mapCateSearch(final String keyWords);
	public void mapKeywordSearch(final String keyWords);
	public void mapListClose();
	public void mapToggleCategory();
	public void mapCenterTo(double lat, double lng);
	public void mapExit();
	public void mapGoNormal();
	public void mapGoKeyword();
	public void mapSearchAgain();
	public void mapRouteTo(double lat, double lng, boolean isSR);
	public void mapMyLocation(boolean follow);
	/**
	 * Returns the SDK Marker built from the options, so the caller can keep a handle to it.
	 */
	public Marker mapAddMarker(MarkerOptions mo);
}
