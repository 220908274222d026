/*
 * Holds one point of interest's name, coordinates, contact details and display state, built either
 * from a map search PoiItem or from a name plus latitude and longitude.
 */
package com.velverio.mapdemo.em.data;

import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.PoiItem;

public class PoiWrap 
{
	public PoiWrap(PoiItem pi)
	{
		name = pi.getTitle();
		lat = pi.getLatLonPoint().getLatitude();
		lng = pi.getLatLonPoint().getLongitude();
		phone = pi.getTel();
		addr = pi.getSnippet();
		
		adjHeight = 0.0;
		angle = 0.0;
	}
	
	public PoiWrap(String name, double lat, double lng)
	{
		this.name = name;
		this.lat = lat;
		this.lng = lng;
		adjHeight = 0.0;
		angle = 0.0;
	}
	
	/**
	 * angle and adjHeight start at 0.0; neither constructor sets distance, img, description,
	 * marker or url, and only the PoiItem one sets phone and addr.
	 */
	public double angle;
	public double adjHeight;
	public String name;
	public double lat;
	public double lng;
	public double distance;
	public String phone;
	public String addr;
	public String img;
	public String description;
	public Marker marker;
	public String url;
}
