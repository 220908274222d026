/*
 * First step of a password change: collects the current password, checks only that it is filled
 * in, and passes it to ModifyPwdResetActivity as the "oldPassword" extra. This screen does no
 * server check; the old password is sent to the server later, together with the new one, by the
 * reset screen. The back arrow, its layout, and the back key all close the screen with a slide-out
 * animation, and a touch outside the inputs hides the soft keyboard.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.R;
import com.velverio.emei.util.InfoCheckUtil;

public class ModifyPwdActivity extends Activity {
	private ImageView top_back;
	private RelativeLayout backLayout;
	private TextView top_title;
	private Button login_sign;
	private EditText modify_edit;
	/**
	 * Used only by onTouchEvent to hide the keyboard.
	 */
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		initControl();
	}

	private void initControl() {
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setVisibility(View.VISIBLE);
		top_back.setOnClickListener(clickListener);
		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		// The arrow and the layout around it share one listener, so a tap on either closes the
		// screen.
		backLayout.setOnClickListener(clickListener);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.person_info_pwd);
		modify_edit = (EditText) findViewById(R.id.modify_edit);
		login_sign = (Button) findViewById(R.id.login_sign);
		login_sign.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_sign:
				String pwd = modify_edit.getText().toString();
				// InfoCheckUtil.isNotNull decides whether the field counts as filled; on failure a
				// toast asks for the old password and the screen stays open.
				if (InfoCheckUtil.isNotNull(pwd)) {
					Intent intent = new Intent();
					intent.setClass(ModifyPwdActivity.this,
							ModifyPwdResetActivity.class);
					intent.putExtra("oldPassword", pwd);
					startActivity(intent);
					// Finishing here means going back from the reset screen skips this one.
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Toast.makeText(ModifyPwdActivity.this,
							"请输入原密码!", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.top_back_layout:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.top_back:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 按返回键关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the slide-out animation and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按任意地方隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onTouchEvent only gets touches no view consumed, so a down press on empty space hides
		// the keyboard of the focused field.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
