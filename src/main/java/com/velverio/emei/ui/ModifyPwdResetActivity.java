/*
 * Second step of a password change: takes the old password from the "oldPassword" intent extra and
 * reads two new-password fields. When both are filled in and equal, it posts them as JSON through
 * PostPasswordAsyncTask. A response status of 0 shows success, closes the screen and opens
 * LoginActivity. Any other outcome shows either the server's msg or the default failure text. The
 * loading dialog and errormsg fields are shared between the click handler's task and its UI-thread
 * callbacks.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.util.InfoCheckUtil;
import com.velverio.emei.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPwdResetActivity extends Activity {

	private ImageView top_back;
	private RelativeLayout backLayout;
	private TextView top_title;
	private Button login_sign;
	private EditText modify_newpwd_edit;
	private EditText modify_newpwd_again_edit;
	private InputMethodManager imm;
	private LoadingDialog dialog;
	private String oldPassword;
	private JCApplication jcApplication;
	/**
	 * Default failure text; doInBackground replaces it with the server's msg when the status is
	 * nonzero.
	 */
	private String errormsg = "修改失败!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd_reset);
		jcApplication = (JCApplication) getApplication();
		// Supplied by ModifyPwdActivity; it is sent unchanged as the oldPassword field.
		oldPassword = getIntent().getStringExtra("oldPassword");
		initControl();
	}

	private void initControl() {
		imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		backLayout.setOnClickListener(clickListener);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setVisibility(View.VISIBLE);
		top_back.setOnClickListener(clickListener);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.person_info_pwd);
		modify_newpwd_edit = (EditText) findViewById(R.id.modify_newpwd_edit);
		modify_newpwd_again_edit = (EditText) findViewById(R.id.modify_newpwd_again_edit);
		login_sign = (Button) findViewById(R.id.login_sign);
		login_sign.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_sign:
				String newpwd = modify_newpwd_edit.getText().toString();
				String newpwdagain = modify_newpwd_again_edit.getText()
						.toString();

				// The checks run in order and the first one that fails shows its own message and
				// returns before any request is made.
				if (!InfoCheckUtil.isNotNull(newpwd)) {
					Toast.makeText(ModifyPwdResetActivity.this,
							"请输入新密码!", Toast.LENGTH_LONG).show();
					return;
				} else if (!InfoCheckUtil.isNotNull(newpwdagain)) {
					Toast.makeText(ModifyPwdResetActivity.this,
							"请再次输入新密码!", Toast.LENGTH_LONG).show();
					return;
				} else if (!newpwd.equals(newpwdagain)) {
					Toast.makeText(ModifyPwdResetActivity.this,
							"两次输入的密码不一样!", Toast.LENGTH_LONG).show();
					return;
				}

				try {
					JSONObject json = new JSONObject();
					json.put("oldPassword", oldPassword);
					json.put("password", newpwd);
					// Example: entering "abc" in both fields posts {"oldPassword": <old>,
					// "password": "abc"}.
					new PostPasswordAsyncTask().execute(json);
				} catch (JSONException e) {

					e.printStackTrace();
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

	class PostPasswordAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the request; onPostExecute dismisses it in every case.
			dialog = new LoadingDialog(ModifyPwdResetActivity.this,
					"正在提交");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {

			String url = UrlConfig.updatePwd;
			// Sends the JSON together with the application token; a null result skips parsing and
			// returns false with the current errormsg.
			String result = HttpUtils.postByHttpClient(
					ModifyPwdResetActivity.this, url, params[0], jcApplication.getToken());
			if (result != null) {
				try {
					JSONObject resultjson = new JSONObject(result);
					// Status 0 is the only success; a missing status or malformed body throws
					// JSONException and also returns false.
					int status = resultjson.getInt("status");
					if (status == 0) {
						return true;
					} else {
						String msg = resultjson.getString("msg");
						errormsg = msg;
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result) {
				Toast.makeText(ModifyPwdResetActivity.this,
						"修改成功!", Toast.LENGTH_LONG).show();
				// This screen is closed and the login screen is opened.
				finish();
				Intent intentLog = new Intent();
				intentLog.setClass(ModifyPwdResetActivity.this,
						LoginActivity.class);
				startActivity(intentLog);
			} else {
				Toast.makeText(ModifyPwdResetActivity.this, errormsg,
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 按返回键关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes on back with the same animation as the top bar buttons, then lets the superclass
		// handle the key.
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
		// Runs only for touches that no child view consumed; the keyboard is hidden for whichever
		// field has focus.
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
