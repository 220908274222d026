/*
 * Shows the app name with its installed version name under a fixed title, and closes with a
 * slide-out-to-the-right animation whether the title's back area or the hardware back key is used.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velverio.emei.R;

/**
 * 关于: the app's name, version and a short description.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.top_title)).setText(R.string.about_title);
		// Stays empty if the package lookup fails, so the label then reads the app name followed
		// by just " V".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " V" + version);
		findViewById(R.id.top_back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Passing 0 as the enter animation leaves the screen underneath unanimated while
				// this one slides out.
				overridePendingTransition(0, R.anim.push_right_out);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
