/*
 * A route-point marker that shows a name and the distance as a bare integer with no unit. It
 * passes a fixed adjusted height of 0 to LayoutMarker.
 */
package com.velverio.mapdemo.em.marker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.map.ar.ui.LayoutMarker;

public class JCRouteMarkerPlus extends LayoutMarker implements View.OnClickListener{
	
	public JCRouteMarkerPlus(String name, double latitude, double longitude,
			double altitude, double distance, int color,
			Context context) {
		super(name, latitude, longitude, altitude, 0, distance, color, context, R.layout.marker_route_plus);
	}

	@Override
	protected void _initWork() {
		ViewGroup layout = getLayout();
		TextView lable = (TextView) layout.findViewById(R.id.lable_name);
		lable.setText(getName());
		
		TextView dist = (TextView) layout.findViewById(R.id.lable_dist);
		// The cast to int truncates the fraction, for example 7.8 shows as "7".
		dist.setText(String.format("%d", (int)_distance));
	}
	
	@Override
	public void onClick(View v) {
	}
}
