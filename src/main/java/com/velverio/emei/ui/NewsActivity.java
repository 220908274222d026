/*
 * Shows news under two tabs that share one container, news_frame. The list tab's fragment is
 * loaded on creation. Tapping a tab title replaces the container's fragment with a new instance of
 * that tab's fragment and swaps the highlight between the two titles. The back arrow, its layout
 * and the back key all finish the activity with a slide-out animation.
 */
package com.velverio.emei.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.ui.fragment.NewsInfoFragment;
import com.velverio.emei.ui.fragment.NewsListFragment;

public class NewsActivity extends FragmentActivity{
	private TextView news_title_list;
	private TextView news_title_info;
	private ImageView back_img;
	private RelativeLayout backLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		initControl();

		// Runs on every onCreate, recreation included; replace keeps exactly one fragment in
		// news_frame.
		FragmentManager m = getSupportFragmentManager();
		FragmentTransaction t = m.beginTransaction();
		NewsListFragment fragment = new NewsListFragment();
		t.replace(R.id.news_frame, fragment);
		// Unlike commit, this does not throw if state is already saved, but then the change can be
		// lost on restore.
		t.commitAllowingStateLoss();
	}

	private void initControl() {
		news_title_list = (TextView) findViewById(R.id.news_title_list);
		news_title_info = (TextView) findViewById(R.id.news_title_info);
		news_title_list.setOnClickListener(clickListener);
		news_title_info.setOnClickListener(clickListener);
		back_img = (ImageView) findViewById(R.id.top_back);
		back_img.setOnClickListener(backClickListener);
		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		backLayout.setOnClickListener(backClickListener);
	}

	/**
	 * Shared by the arrow and the layout around it, so a tap on either closes the screen.
	 */
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A transaction is started for every click but committed only in the two tab cases.
			FragmentManager m = getSupportFragmentManager();
			FragmentTransaction t = m.beginTransaction();
			switch (v.getId()) {
			case R.id.news_title_list:
				// The chosen title gets its tab background and the title colour; the other loses
				// its background and turns white.
				news_title_list.setBackgroundResource(R.drawable.news_title_list_bg);
				news_title_list.setTextColor(getResources().getColor(R.color.top_title_color));
				news_title_info.setBackground(null);
				news_title_info.setTextColor(getResources().getColor(R.color.white));
				// A new fragment is created even when the tab is already selected, so tapping it
				// again reloads the tab.
				NewsListFragment fragment = new NewsListFragment();
				t.replace(R.id.news_frame, fragment);
				t.commitAllowingStateLoss();
				break;
			case R.id.news_title_info:
				news_title_info.setBackgroundResource(R.drawable.news_title_info_bg);
				news_title_info.setTextColor(getResources().getColor(R.color.top_title_color));
				news_title_list.setBackground(null);
				news_title_list.setTextColor(getResources().getColor(R.color.white));
				NewsInfoFragment fragmentInfo = new NewsInfoFragment();
				t.replace(R.id.news_frame, fragmentInfo);
				t.commitAllowingStateLoss();

				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with the same slide-out as the top bar, then still passes the event
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}

		return super.onKeyDown(keyCode, event);
	}

}
