/*
 * Shows a guide screen with three tabs that share one fragment container, R.id.fragment, and opens
 * on the ExhibiInfoFragment tab. A tab click swaps in that tab's fragment, recolours the three
 * labels and passes old and new offsets to MoveBg.moveFrontBg for the menu background image. The
 * field startLeft carries the current offset from one click to the next, so clicks must go through
 * clickListener to keep it right. The back button, its layout and the hardware back key all finish
 * the activity with the same slide-out animation.
 */
package com.velverio.emei.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.ui.fragment.ExhibiCampaignFragment;
import com.velverio.emei.ui.fragment.ExhibiDistribuFragment;
import com.velverio.emei.ui.fragment.ExhibiInfoFragment;
import com.velverio.emei.util.MoveBg;

/**
 *         展览导览
 */
public class ExhibiGuideActivity extends FragmentActivity {

	private RelativeLayout backLayout;
	private ImageView back_img;
	private TextView top_title;
	
	private LinearLayout exhibi_info_layout,exhibi_campaign_layout,exhibi_distribu_layout;
	private TextView exhibi_info_text,exhibi_campaign_text,exhibi_distribu_text;
	private ImageView exhibi_menu_bgimg;
	/**
	 * Left offset of the menu background image after the last tab click: 0, the first tab's width,
	 * or twice that. It starts at 0 to match the first tab shown in onCreate.
	 */
	private int startLeft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibi_guide);
		initControl();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// After recreation the fragment manager may already hold a fragment under this tag, and
		// reusing it avoids stacking a second instance in the container.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("ExhibiInfoFragment");
		ft.replace(R.id.fragment,fragment == null ? new ExhibiInfoFragment() : fragment,"ExhibiInfoFragment");
		// commitAllowingStateLoss commits even after the activity's state has been saved, and
		// accepts that the change can be lost if that state is later restored.
		ft.commitAllowingStateLoss();
	}

	private void initControl() {
		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		// The whole top layout and the arrow image inside it share one listener, so a tap on
		// either finishes the activity.
		backLayout.setOnClickListener(backClickListener);

		back_img = (ImageView) findViewById(R.id.top_back);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(backClickListener);

		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.main_guide_string);
		
		exhibi_info_layout = (LinearLayout) findViewById(R.id.exhibi_info_layout);
		exhibi_campaign_layout = (LinearLayout) findViewById(R.id.exhibi_campaign_layout);
		exhibi_distribu_layout = (LinearLayout) findViewById(R.id.exhibi_distribu_layout);
		
		exhibi_info_text = (TextView) findViewById(R.id.exhibi_info_text);
		exhibi_campaign_text = (TextView) findViewById(R.id.exhibi_campaign_text);
		exhibi_distribu_text = (TextView) findViewById(R.id.exhibi_distribu_text);
		
		exhibi_menu_bgimg = (ImageView) findViewById(R.id.exhibi_menu_bgimg);
		
		exhibi_info_layout.setOnClickListener(clickListener);
		exhibi_campaign_layout.setOnClickListener(clickListener);
		exhibi_distribu_layout.setOnClickListener(clickListener);
	}

	
	private OnClickListener clickListener = new OnClickListener() {
		

		@Override
		public void onClick(View v) {
			// Each offset is a multiple of the first tab's width, read at click time so it matches
			// the laid-out size. For a 240 px tab the second tab sits at 240 and the third at 480.
			int distance = findViewById(R.id.exhibi_info_layout).getWidth();
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			switch (v.getId()) {
			case R.id.exhibi_info_layout:
				// The current offset goes in as the start and 0 as the target. For example, after
				// the third tab at 480 this passes 480 then 0.
				MoveBg.moveFrontBg(exhibi_menu_bgimg, startLeft, 0, 0, 0);
				// The stored offset must be updated after the call so the next click starts from
				// this tab's position.
				startLeft = 0;
				exhibi_info_text.setTextColor(getResources().getColor(R.color.top_title_color));
				exhibi_campaign_text.setTextColor(getResources().getColor(R.color.black));
				exhibi_distribu_text.setTextColor(getResources().getColor(R.color.black));
				// Each case reuses the fragment registered under its own tag, or creates one, and
				// replace removes whatever tab fragment was there.
				Fragment infoFragment = getSupportFragmentManager().findFragmentByTag("ExhibiInfoFragment");
				ft.replace(R.id.fragment,infoFragment == null ? new ExhibiInfoFragment() : infoFragment,"ExhibiInfoFragment");
				ft.commitAllowingStateLoss();
				break;
			case R.id.exhibi_campaign_layout:
				// Target offset is one tab width; startLeft still holds the offset left by the
				// previous click.
				MoveBg.moveFrontBg(exhibi_menu_bgimg, startLeft, distance, 0, 0);
				startLeft = distance;
				exhibi_campaign_text.setTextColor(getResources().getColor(R.color.top_title_color));
				exhibi_info_text.setTextColor(getResources().getColor(R.color.black));
				exhibi_distribu_text.setTextColor(getResources().getColor(R.color.black));
				Fragment campaignFragment = getSupportFragmentManager().findFragmentByTag("ExhibiCampaignFragment");
				ft.replace(R.id.fragment,campaignFragment == null ? new ExhibiCampaignFragment() : campaignFragment,"ExhibiCampaignFragment");
				ft.commitAllowingStateLoss();
				break;
			case R.id.exhibi_distribu_layout:
				// Target offset is two tab widths, the third slot.
				MoveBg.moveFrontBg(exhibi_menu_bgimg, startLeft, distance * 2, 0, 0);
				startLeft = distance * 2;
				exhibi_distribu_text.setTextColor(getResources().getColor(R.color.top_title_color));
				exhibi_info_text.setTextColor(getResources().getColor(R.color.black));
				exhibi_campaign_text.setTextColor(getResources().getColor(R.color.black));
				Fragment distribuFragment = getSupportFragmentManager().findFragmentByTag("ExhibiDistribuFragment");
				ft.replace(R.id.fragment, distribuFragment == null ? new ExhibiDistribuFragment() : distribuFragment,"ExhibiDistribuFragment");
				ft.commitAllowingStateLoss();
				break;
			}
		}
	};

	/**
	 * 返回监听事件
	 */
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		// The super call still runs after finish, so the default back handling also applies.
		return super.onKeyDown(keyCode, event);
	}

}
