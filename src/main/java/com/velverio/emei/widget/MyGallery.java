/*
 * Advances the selection by one, with animation, every four seconds while running is true. At the
 * last item it stops advancing but keeps rescheduling itself. The tick is queued on the view:
 * startTimer, or setAdapter with items, turns it on, and stopTimer or detaching from the window
 * turns it off.
 */
package com.velverio.emei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * Gallery that moves on to the next item every few seconds while its timer runs.
 */
public class MyGallery extends Gallery {

	private static final long INTERVAL = 4000;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			if (getSelectedItemPosition() + 1 < getCount()) {
				setSelection(getSelectedItemPosition() + 1, true);
			}
			postDelayed(this, INTERVAL);
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts the timer as soon as there is something to show (the first load ends after onResume). */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null && adapter.getCount() > 0) {
			startTimer();
		}
	}

	public void startTimer() {
		// Removing any queued tick first keeps repeated starts from running two timers at once.
		removeCallbacks(tick);
		running = true;
		postDelayed(tick, INTERVAL);
	}

	public void stopTimer() {
		running = false;
		removeCallbacks(tick);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopTimer();
		super.onDetachedFromWindow();
	}
}
