/*
 * Venue screen with two tab labels that swap a fragment in R.id.news_frame: the introduction,
 * which is shown at start, and the sponsors. A tab click gives the chosen label its selected
 * background and the title colour, clears the other label's background and turns its text white.
 * It then replaces the container with a new fragment instance. Back views and the hardware back
 * key all finish the screen with a slide-out animation.
 */
package com.velverio.emei.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.ui.fragment.VenueIntroducFragment;
import com.velverio.emei.ui.fragment.VenueSponsorFragment;

/**
 * 类描述：场馆界面
 */
public class VenueActivity extends FragmentActivity {
	/** 场馆介绍 */
	private TextView news_title_list;
	/** 场馆赞助 */
	private TextView news_title_info;
	
	/**返回*/
	private RelativeLayout backLayout;
	/**
	 * Back arrow; unlike the other screens, its visibility is left as the layout defines it.
	 */
	private ImageView back_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue);
		initControl();
		// Loads the introduction fragment first; because this is a replace, it does not stack on
		// top of anything already in the frame.
		FragmentManager m = getSupportFragmentManager();
		FragmentTransaction t = m.beginTransaction();
		VenueIntroducFragment fragment = new VenueIntroducFragment();
		t.replace(R.id.news_frame, fragment);
		// commitAllowingStateLoss lets the commit go through even if the activity state has
		// already been saved, accepting that the change may not be restored.
		t.commitAllowingStateLoss();
	}
	/**
	 * 初始化控件
	 */
	private void initControl(){
		news_title_list = (TextView) findViewById(R.id.news_title_list);
		news_title_info = (TextView) findViewById(R.id.news_title_info);
		news_title_list.setText(R.string.venue_introduc_title);
		news_title_info.setText(R.string.venue_sponsor_title);
		news_title_list.setOnClickListener(clickListener);
		news_title_info.setOnClickListener(clickListener);
		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		// Both back views use their own listener, apart from the tab listener.
		backLayout.setOnClickListener(backClickListener);
		back_img = (ImageView) findViewById(R.id.top_back);
		back_img.setOnClickListener(backClickListener);
	}
	
	
	/**
	 * 返回点击事件
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};
	
	/**
	 * 实现点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A transaction is begun on every click, but only the two tab cases commit it.
			FragmentManager m = getSupportFragmentManager();
			FragmentTransaction t = m.beginTransaction();
			switch (v.getId()) {
			case R.id.news_title_list:
				news_title_list.setBackgroundResource(R.drawable.news_title_list_bg);
				news_title_list.setTextColor(getResources().getColor(R.color.top_title_color));
				// Passing null removes the other tab's selected background, so only one label
				// looks active at a time.
				news_title_info.setBackground(null);
				news_title_info.setTextColor(getResources().getColor(R.color.white));
				// Each tap builds a fresh fragment, even when that tab is already showing, so the
				// fragment's content is created again.
				VenueIntroducFragment fragment = new VenueIntroducFragment();
				t.replace(R.id.news_frame, fragment);
				t.commitAllowingStateLoss();
				break;
			case R.id.news_title_info:
				news_title_info.setBackgroundResource(R.drawable.news_title_info_bg);
				news_title_info.setTextColor(getResources().getColor(R.color.top_title_color));
				news_title_list.setBackground(null);
				news_title_list.setTextColor(getResources().getColor(R.color.white));
				VenueSponsorFragment fragmentInfo = new VenueSponsorFragment();
				t.replace(R.id.news_frame,fragmentInfo);
				t.commitAllowingStateLoss();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes with the slide-out-right animation, then still hands the
		// event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
