/*
 * Stacks two full-size frames, the menu below and the content above, and reveals the menu by
 * animating the content's x translation instead of laying it out again. onMeasure sets the menu's
 * width to the view width minus a 60 dp offset. The same difference decides how far the content
 * slides and which touches land on the content strip left in view.
 */
package com.velverio.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A menu on the left behind the content. {@link #showMenu()} slides the content to the right,
 * leaving a strip of it in view; tapping that strip or {@link #showContent()} slides it back.
 */
public class SlidingMenu extends FrameLayout {

	private static final int DURATION = 250;

	private final FrameLayout menu;
	private final FrameLayout content;
	private final int offset;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		// 60 dp in pixels; for example, 120 px at density 2. On a 1080 px wide view the menu is
		// then 960 px and the content moves 960 px to the right.
		offset = (int) (60 * getResources().getDisplayMetrics().density);
		menu = new FrameLayout(context);
		menu.setVisibility(View.GONE);
		content = new FrameLayout(context);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		menu.removeAllViews();
		menu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view, android.view.ViewGroup.LayoutParams params) {
		content.removeAllViews();
		content.addView(view, params);
	}

	public void showMenu() {
		menuShowing = true;
		menu.setVisibility(View.VISIBLE);
		content.animate().translationX(menuWidth()).setDuration(DURATION).start();
	}

	public void showContent() {
		menuShowing = false;
		content.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// Checked when the animation ends because showMenu may have run in between; hiding
				// the menu then would blank a menu that is open.
				if (!menuShowing) {
					menu.setVisibility(View.GONE);
				}
			}
		}).start();
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - offset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		menu.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - offset);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** While the menu is open, touches on the content strip close it instead of reaching the content. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the event sends it, and the rest of its gesture, to onTouchEvent below.
		return menuShowing && ev.getX() >= menuWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (menuShowing && ev.getX() >= menuWidth()) {
			// Every event on the strip is consumed so the content never sees it; only the finger
			// lifting closes the menu.
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
