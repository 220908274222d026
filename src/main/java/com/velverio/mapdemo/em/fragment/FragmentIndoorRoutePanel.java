/*
 * Route panel for a single destination. It shows the title, the distance in metres and an
 * estimated walking time. Its close button calls goBack, its navigate button passes the location
 * and title to navigateTo, and its AR button builds a POI data source and starts ActivityEMAR.
 */
package com.velverio.mapdemo.em.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.mapdemo.em.ActivityEMAR;
import com.velverio.mapdemo.em.IIndoorMap;
import com.velverio.mapdemo.em.data.IndoorPOI;
import com.velverio.mapdemo.em.data.JCIndoorPOIDataSource;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;

public class FragmentIndoorRoutePanel extends FragmentIndoorMapAbstract implements View.OnClickListener{
	
	private BuildingLoc _location;
	private int _distance;
	private String _title;
	
	private TextView _lableTitle;
	private TextView _lableDist;
	private TextView _lableTime;

	public FragmentIndoorRoutePanel(IIndoorMap iMap, String title, int distance, BuildingLoc location) {
		super(iMap);
		_title = title;
		_location = location;
		_distance = distance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_em_indoor_route, container, false);
		
		v.findViewById(R.id.btn_route_ar).setOnClickListener(this);
		v.findViewById(R.id.btn_route_nav).setOnClickListener(this);
		v.findViewById(R.id.btn_x).setOnClickListener(this);
		
		_lableTitle = (TextView)v.findViewById(R.id.lable_title);
		_lableDist = (TextView)v.findViewById(R.id.lable_dist);
		_lableTime = (TextView)v.findViewById(R.id.lable_time);
		
		_lableTitle.setText(_title);
		_lableDist.setText(String.format("%d米",_distance));
		// Allows 2 seconds per metre, converts to minutes and never shows less than 1 minute. 90 m
		// gives 3.0; 20 m gives 0.67, raised to 1.0.
		float time = _distance * 2f /60;
		if(time <= 1f)
			time = 1f;
		_lableTime.setText(String.format("约%.1f分钟",time));
		
		return v;
	}


	@Override
	public void closeClean() {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_x: 
			_iMap.goBack(); break;		
		case R.id.btn_route_ar: 
			_startAR(); break;
		case R.id.btn_route_nav: 
			_iMap.navigateTo(_location, _title); break;
		}
	}
	
	/**
	 * Takes the floor profile of the destination's own floor, looked up by _location.floorNum. The
	 * destination POI is built from the panel title and location.
	 */
	private void _startAR() {
		JCIndoorPOIDataSource ipds = new JCIndoorPOIDataSource(
				_parent, 
				_iMap.getBuildingData().getFloor(_location.floorNum).getFloorProfile(), 
				_iMap.getCurrentLocation(), 
				new IndoorPOI(_title, _location), 
				_iMap.getBuildingData());
		ActivityEMAR.startWithDataSource(_parent, ipds);
	}

}
