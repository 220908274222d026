/*
 * Hosts two tabs inside the R.id.fragment container: PersonConchFragment tagged "box" and
 * PersonPriceFragment tagged "price". onCreate shows a conch fragment first. Each tab click swaps
 * the highlight styles and replaces the container with that tab's fragment, reusing one found by
 * its tag. The back icon, the back area and hardware back all finish with a slide-out.
 */
package com.velverio.emei.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.ui.fragment.PersonConchFragment;
import com.velverio.emei.ui.fragment.PersonPriceFragment;

public class PersonPriceActivity extends FragmentActivity implements View.OnClickListener {

	private ImageView back;
	private RelativeLayout backLayout;
	private TextView spinner_nav;
	private RelativeLayout top_menu;
	private TextView mine_box;
	private TextView mine_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_price);
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		PersonConchFragment fragment = new PersonConchFragment();
		transaction.replace(R.id.fragment, fragment);
		// The first fragment is added without a tag, so the first tap on mine_box finds no "box"
		// fragment and creates a new one.
		transaction.commitAllowingStateLoss();
		initControl();
	}

	private void initControl() {
		// 返回按钮
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		spinner_nav = (TextView) findViewById(R.id.spinner_nav);
		spinner_nav.setVisibility(View.GONE);
		top_menu = (RelativeLayout) findViewById(R.id.top_menu);
		top_menu.setVisibility(View.VISIBLE);
		mine_box = (TextView) findViewById(R.id.mine_box);
		mine_box.setOnClickListener(this);
		mine_price = (TextView) findViewById(R.id.mine_price);
		mine_price.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		FragmentManager manager = this.getSupportFragmentManager();
		// A transaction is begun for every click, but only the two tab cases commit it.
		FragmentTransaction ft = manager.beginTransaction();
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		case R.id.btn_ctg:
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
			break;
		case R.id.mine_box:
			// The selected tab gets the person_conch background with title-colored text; the other
			// tab takes the inverse colors.
			mine_box.setBackgroundResource(R.drawable.person_conch);
			mine_box.setTextColor(getResources().getColor(R.color.top_title_color));
			mine_price.setBackgroundResource(R.color.top_title_color);
			mine_price.setTextColor(getResources().getColor(R.color.white));
			// replace with no back stack removes the previous fragment, so a tagged fragment is
			// found mainly when the tab already showing is tapped again.
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("box");
			if (fragment == null) {
				fragment = new PersonConchFragment();
				ft.replace(R.id.fragment, fragment, "box");
				// commitAllowingStateLoss lets the swap go ahead even after state has been saved,
				// but such a swap is not restored if the activity is recreated.
				ft.commitAllowingStateLoss();
			} else {
				ft.replace(R.id.fragment, fragment, "box");
				ft.commitAllowingStateLoss();
			}
			break;
		case R.id.mine_price:
			mine_price.setBackgroundResource(R.drawable.person_conch);
			mine_price.setTextColor(getResources().getColor(R.color.top_title_color));
			mine_box.setBackgroundResource(R.color.top_title_color);
			mine_box.setTextColor(getResources().getColor(R.color.white));
			Fragment priceFragment = getSupportFragmentManager().findFragmentByTag("price");
			if (priceFragment == null) {
				priceFragment = new PersonPriceFragment();
				ft.replace(R.id.fragment, priceFragment, "price");
				ft.commitAllowingStateLoss();
			} else {
				ft.replace(R.id.fragment, priceFragment, "price");
				ft.commitAllowingStateLoss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Matches the back buttons: finish, then slide out to the right.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
