/*
 * A map marker for a generic point of interest that shows its name and its distance in whole
 * meters. Tapping either the name or the marker image shows a short toast with the name.
 */
package com.velverio.mapdemo.em.marker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.R;
import com.velverio.map.ar.ui.LayoutMarker;

public class JCPOIMarker extends LayoutMarker implements View.OnClickListener{

	public JCPOIMarker(String name, double latitude, double longitude,
			double altitude, double adjHeight, double distance, int color,
			Context context) {
		super(name, latitude, longitude, altitude, adjHeight, distance, color, context, R.layout.marker_poi);
	}

	@Override
	protected void _initWork() {
		ViewGroup layout = getLayout();
		TextView lable = (TextView) layout.findViewById(R.id.lable_name);
		lable.setText(getName());
		lable.setOnClickListener(this);
		
		View img = layout.findViewById(R.id.img_marker);
		img.setOnClickListener(this);
		
		TextView dist = (TextView) layout.findViewById(R.id.lable_dist);
		// The cast to int truncates, so 12.9 shows as 12 followed by the meter character.
		dist.setText(String.format("%d米", (int)_distance));
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(_context, getName(), Toast.LENGTH_SHORT).show();
	}
}
