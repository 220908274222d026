/*
 * Wraps every subclass screen in a SlidingMenu. onCreate builds the menu, puts a FrameLayout with
 * an id in its menu slot, and fills that slot with a FragmentSidePerson that is given the menu.
 * The setContentView overrides route the subclass's layout into the menu's content slot instead of
 * the window. Subclasses must call super.onCreate before setContentView, because slidingMenu is
 * null until then.
 */
package com.velverio.emei.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velverio.emei.R;
import com.velverio.emei.ui.fragment.FragmentSidePerson;
import com.velverio.slidingmenu.lib.SlidingMenu;

/**
 * Activity whose content sits in a {@link SlidingMenu}; the menu behind it is the person panel
 * {@link FragmentSidePerson}. Subclasses call setContentView as usual.
 */
public class SlidingBaseActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The side panel is built anew each time: FragmentSidePerson has no no-arg constructor, so
		// the fragment manager must not try to restore it.
		super.onCreate(null);
		slidingMenu = new SlidingMenu(this);
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(R.id.menu_frame);
		slidingMenu.setMenu(menuFrame);
		// The super call is needed here; this class's own setContentView would try to place the
		// menu inside itself.
		super.setContentView(slidingMenu);
		// commitAllowingStateLoss lets the commit go through even if the activity's state has
		// already been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new FragmentSidePerson(slidingMenu))
				.commitAllowingStateLoss();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent drops the layout root's own params; the overload below
		// supplies match-parent params instead.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		slidingMenu.setContent(view, params);
	}
}
