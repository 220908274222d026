/*
 * Shows a panel of POI category buttons. Each button's tag holds a category code string, and a
 * click closes this panel and asks the map to search by that code.
 */
package com.velverio.mapdemo.em.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velverio.emei.R;
import com.velverio.mapdemo.em.IOutdoorMap;

public class FragmentOutdoorPOICategory extends FragmentOutdoorMapAbstract implements
		android.view.View.OnClickListener {

	/**
	 * Each code is paired with one button in onCreateView, stored as its view tag and passed
	 * unchanged to mapCateSearch.
	 */
	private static final String CTG_WC = "200300";
	private static final String CTG_SERVICES = "070000";
	private static final String CTG_STORE = "060000";
	private static final String CTG_HOTEL = "100100";
	private static final String CTG_PARKING = "150900";
	private static final String CTG_REST = "050100";
	private static final String CTG_BUS = "150700";
	private static final String CTG_CAFE = "050500";
	private static final String CTG_SPORT = "080000";

	public FragmentOutdoorPOICategory(IOutdoorMap iMap) {
		super(iMap);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_em_poi_category, container,
				false);
		View btn = v.findViewById(R.id.btn_wc);
		btn.setTag(CTG_WC);
		btn.setOnClickListener(this);
		btn = v.findViewById(R.id.btn_services);
		btn.setTag(CTG_SERVICES);
		btn.setOnClickListener(this);
		btn = v.findViewById(R.id.btn_store);
		btn.setTag(CTG_STORE);
		btn.setOnClickListener(this);
		btn = v.findViewById(R.id.btn_hotel);
		btn.setTag(CTG_HOTEL);
		btn.setOnClickListener(this);
		btn = v.findViewById(R.id.btn_parking);
		btn.setTag(CTG_PARKING);
		btn.setOnClickListener(this);
		btn = v.findViewById(R.id.btn_rest);
		btn.setTag(CTG_REST);
		btn.setOnClickListener(this);
		btn = v.findViewById(R.id.btn_bus);
		btn.setTag(CTG_BUS);
		btn.setOnClickListener(this);
		btn = v.findViewById(R.id.btn_cafe);
		btn.setTag(CTG_CAFE);
		btn.setOnClickListener(this);
		btn = v.findViewById(R.id.btn_sport);
		btn.setTag(CTG_SPORT);
		btn.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View view) {
		// The panel is removed before the search runs. Every view registered with this listener
		// got a String tag above, so the cast holds.
		_removeFg(this);
		_iMap.mapCateSearch((String) view.getTag());
	}

	@Override
	public void closeClean() {

	}

}
