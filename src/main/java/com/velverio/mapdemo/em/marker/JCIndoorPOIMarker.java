/*
 * A map marker for an indoor point of interest that shows the name and a banded distance text and
 * forwards taps to its data source. _initWork binds the name label, the clickable background and
 * the distance label. After that, the data source can switch the background between red and blue
 * and push new distances through updateDistance. The two background drawables are static, so they
 * are loaded once and shared by every instance.
 */
package com.velverio.mapdemo.em.marker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.map.ar.ui.LayoutMarker;
import com.velverio.mapdemo.em.data.IndoorPOI;
import com.velverio.mapdemo.em.data.JCIndoorDataSource;

public class JCIndoorPOIMarker extends LayoutMarker implements View.OnClickListener {
	/**
	 * Static and shared by every instance; loaded from the context of whichever marker runs
	 * _initWork first.
	 */
	private static Drawable _dbRed = null;
	private static Drawable _dbBlue = null;
	
	/**
	 * Receives every tap on the name label or the background.
	 */
	private JCIndoorDataSource _dataSource;
	private TextView _lableDist;
	private IndoorPOI _poi;
	/**
	 * Assigned only in _initWork, so the background setters need that to have run first.
	 */
	private View _background;

	public JCIndoorPOIMarker(JCIndoorDataSource dataSource, IndoorPOI poi, String name, double x, double y,
			double altitude, double adjHeight, double distance, int color,
			Context context) {
		super(name, x, y, altitude, adjHeight, distance, color, context,
				R.layout.marker_em_indoor_poi);
		_dataSource = dataSource;
		_poi = poi;
	}

	@Override
	protected void _initWork() {
		if(_dbRed == null){
			_dbRed = _context.getResources().getDrawable(R.drawable.img_poi_marker_red);
			_dbBlue = _context.getResources().getDrawable(R.drawable.img_poi_marker_blue);
		}
		ViewGroup layout = getLayout();
		TextView lable = (TextView) layout.findViewById(R.id.lable_name);
		lable.setText(getName());
		lable.setOnClickListener(this);

		_background = layout.findViewById(R.id.field_marker);
		_background.setOnClickListener(this);
		// Red is the starting background.
		_background.setBackground(_dbRed);

		_lableDist = (TextView) layout.findViewById(R.id.lable_dist);
		_lableDist.setText(_makeDistanceStr(_distance));
	}

	@Override
	public void onClick(View v) {
		_dataSource.onClick(this);
	}
	
	public void setRedBackground(){
		_background.setBackground(_dbRed);
	}
	
	public void setBlueBackground(){
		_background.setBackground(_dbBlue);
	}
	
	public IndoorPOI getIndoorPOI(){
		return _poi;
	}
	
	/**
	 * Requires _initWork to have run first, since the distance label is bound there.
	 */
	public void updateDistance(double dist){
		_distance = dist;
		_lableDist.setText(_makeDistanceStr(_distance));
	}
	
	/**
	 * Turns meters into one of five text bands by checking the thresholds from the top down; for
	 * example 90 passes the "> 80" check and gets the under-100-meters text, while 40 falls
	 * through to the "> 30" band.
	 */
	private String _makeDistanceStr(double dist){
		String distStr;
		if(dist > 100){
			distStr = "大于100米";
		} else if(dist > 80){
			distStr = "小于100米";
		} else if(dist > 50){
			distStr = "大于50米";
		} else if(dist > 30){
			distStr = "小于50米";
		} else{
			distStr = "小于30米";
		}
		return distStr;
	}
}
