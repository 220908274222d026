/*
 * Ties a marker to an inflated view group that ARView adds to its marker layout. place shows or
 * hides the group and translates it so its centre lands on the computed point, and the marker's
 * size is the group's laid-out size.
 */
package com.velverio.map.ar.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A marker drawn by an inflated layout, which ARView adds to its marker layout. Subclasses fill
 * the layout in _initWork, which runs at the end of this constructor.
 */
public abstract class LayoutMarker extends Marker {
	protected Context _context;
	protected double _distance;
	private final ViewGroup _layout;

	public LayoutMarker(String name, double latitude, double longitude, double altitude, double adjHeight,
			double distance, int color, Context context, int layoutRes) {
		super(name, latitude, longitude, altitude);
		_context = context;
		_distance = distance;
		// Inflating against a throwaway parent with attachToRoot false keeps the layout's XML
		// layout params without attaching the layout.
		_layout = (ViewGroup) LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
		// Hidden until the first place call.
		_layout.setVisibility(View.INVISIBLE);
		// This runs before the subclass's field initialisers, so _initWork may rely only on the
		// fields set above.
		_initWork();
	}

	protected abstract void _initWork();

	public ViewGroup getLayout() {
		return _layout;
	}

	/**
	 * Zero until the layout has been measured and laid out.
	 */
	@Override
	int getWidth() {
		return _layout.getWidth();
	}

	@Override
	int getHeight() {
		return _layout.getHeight();
	}

	@Override
	void place() {
		_layout.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
		_layout.setTranslationX(_x - getWidth() / 2f);
		_layout.setTranslationY(_y - getHeight() / 2f);
	}
}
