/*
 * Adds a view as tall as the status bar at the top of the window's decor view, but only when the
 * window already has the translucent status flag. The view starts hidden, and the setters show it
 * or set its background. Without the flag the view is never created and both setters do nothing,
 * so the flag must be set before construction.
 */
package com.velverio.emei.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar with a view laid over the top of the window.
 * Does nothing when the window's status bar is not translucent.
 */
public class SystemBarTintManager {

	private View statusBarView;

	public SystemBarTintManager(Activity activity) {
		int flags = activity.getWindow().getAttributes().flags;
		if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
			return;
		}
		int height = 0;
		// Reads the platform's status_bar_height dimension; if it is not found the tint view gets
		// height 0 and shows nothing.
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			height = activity.getResources().getDimensionPixelSize(id);
		}
		statusBarView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
		statusBarView.setVisibility(View.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarView, params);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (statusBarView != null) {
			statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	public void setStatusBarTintResource(int res) {
		if (statusBarView != null) {
			statusBarView.setBackgroundResource(res);
		}
	}
}
