// Stand-in for AMap's search SDK PoiItem (com.amap.api.services), written from this app's callers
// and from what map2d 5.2.0's overlays call: one place found by PoiSearch.
package com.amap.api.services.core;

public class PoiItem {

	private final String title, snippet, tel;
	private final LatLonPoint point;

	public PoiItem(String title, LatLonPoint point, String snippet, String tel) {
		this.title = title;
		this.point = point;
		this.snippet = snippet;
		this.tel = tel;
	}

	public String getTitle() {
		return title;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	/** The address. */
	public String getSnippet() {
		return snippet;
	}

	/** Phone numbers, ';' between several. */
	public String getTel() {
		return tel;
	}
}
