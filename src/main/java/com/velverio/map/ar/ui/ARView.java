/*
 * Computes each marker's screen position on every draw from ARData's location, azimuth and pitch.
 * Markers beyond the radius or outside the view angle are marked hidden, and overlapping markers
 * are optionally pushed apart. Every marker is then asked to place itself. Layout markers live as
 * children of a separate FrameLayout returned by getMarkerLayout.
 */
package com.velverio.map.ar.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velverio.map.ar.ActivityAR;
import com.velverio.map.ar.data.ARData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The AR field: on each draw it places every marker by its bearing against the device's azimuth
 * (across a 60 degree wide view) and its elevation against the pitch (45 degrees high). Markers
 * farther than ARData's radius are hidden.
 */
public class ARView extends View {
	private static final float FOV_H = 60;
	private static final float FOV_V = 45;
	private final FrameLayout _markerLayout;

	public ARView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_markerLayout = new FrameLayout(context);
	}

	public View getMarkerLayout() {
		return _markerLayout;
	}

	public void addLayoutMarkers(List<Marker> markers) {
		for (Marker m : markers) {
			if (m instanceof LayoutMarker) {
				ViewGroup layout = ((LayoutMarker) m).getLayout();
				_markerLayout.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Location here = ARData.getCurrentLocation();
		float w = getWidth(), h = getHeight();
		List<Marker> shown = new ArrayList<Marker>();
		for (Marker m : ARData.getMarkers()) {
			m._geoDistance = here.distanceTo(m._location);
			// Bearing minus azimuth is wrapped into -180..180: bearing 10 and azimuth 350 give
			// ((-340 % 360) + 540) % 360 - 180 = 20, a marker 20 degrees to the right.
			float rel = ((here.bearingTo(m._location) - ARData.getAzimuth()) % 360 + 540) % 360 - 180;
			float elev = (float) Math.toDegrees(Math.atan2(m._location.getAltitude() - here.getAltitude(), m._geoDistance));
			// One field of view spans the view width, so 20 degrees to the right puts the centre
			// at w/2 + w/3.
			m._x = w / 2 + rel / FOV_H * w;
			// Screen y grows downward, so elevation above the pitch moves the marker up; elevation
			// 0 at pitch 15 gives h/2 + h/3.
			m._y = h / 2 - (elev - ARData.getPitch()) / FOV_V * h;
			m._visible = m._geoDistance / 1000 <= ARData.getRadius() && Math.abs(rel) < FOV_H;
			if (m._visible) {
				shown.add(m);
			}
		}
		if (ActivityAR.useCollisionDetection) {
			_separate(shown);
		}
		// All markers are placed, not only the shown ones, so the hidden ones get their layouts
		// hidden.
		for (Marker m : ARData.getMarkers()) {
			m.place();
		}
	}

	// Nearest first: a marker overlapping a nearer one moves below it, until it overlaps none.
	private void _separate(List<Marker> shown) {
		Collections.sort(shown, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return Float.compare(a._geoDistance, b._geoDistance);
			}
		});
		for (int i = 1; i < shown.size(); i++) {
			Marker m = shown.get(i);
			for (int j = 0; j < i; j++) {
				Marker o = shown.get(j);
				float dy = (m.getHeight() + o.getHeight()) / 2f;
				if (Math.abs(m._x - o._x) < (m.getWidth() + o.getWidth()) / 2f && Math.abs(m._y - o._y) < dy) {
					m._y = o._y + dy;
					// Setting j to -1 restarts the scan over all nearer markers, since the new
					// spot may overlap one already checked. Two 40 px tall markers that overlap in
					// x, both at y 100, leave the farther one at 140.
					j = -1;
				}
			}
		}
	}
}
