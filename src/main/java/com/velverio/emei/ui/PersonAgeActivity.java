/*
 * Edits the user's age. The current value arrives as the "age" extra. On confirm, the text must
 * parse to an integer from 1 to 199 before it is posted with the session token. A successful post
 * returns the parsed profile under "person" with result code 1 and closes the screen. A failure
 * toasts the server's msg or the default text. The back icon and the back key return
 * RESULT_CANCELED. A touch that reaches the activity hides the soft keyboard.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.PersonProfileEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.util.InfoCheckUtil;
import com.velverio.emei.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonAgeActivity extends Activity {
	private ImageView back;
	private TextView person_group_down, title;
	private JCApplication jcApplication;
	private EditText nick_edit;
	private PersonProfileEntity personProfileBean;
	private LoadingDialog dialog;
	/**
	 * Default failure text. It is overwritten by the server's "msg" whenever the status is
	 * non-zero, and that value stays for later failures on this screen.
	 */
	private String errormsg = "修改失败!";
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_age);
		jcApplication = (JCApplication) getApplication();
		initControl();
		String age = getIntent().getStringExtra("age");
		nick_edit.setText(age);
	}

	private void initControl() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		title = (TextView) findViewById(R.id.spinner_nav);
		title.setText(R.string.person_info_time);
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setOnClickListener(clickListener);
		nick_edit = (EditText) findViewById(R.id.nick_edit);
		person_group_down = (TextView) findViewById(R.id.person_group_down);
		person_group_down.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ctg:
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;

			case R.id.person_group_down:
				// Surrounding spaces are trimmed, so " 25 " becomes "25".
				String age = nick_edit.getText().toString().trim();
				if (InfoCheckUtil.isNotNull(age)) {
					int ages;
					try {
						ages = Integer.parseInt(age);
					} catch (NumberFormatException e) {
						// not a number or too large: reported as out of range
						ages = -1;
					}
					// Only 1 to 199 pass. Inputs such as "0", "200" or "-5", and text that fails
					// to parse (set to -1), clear the field and show the out-of-range toast.
					if (ages > 0 && ages < 200) {
						try {
							JSONObject params = new JSONObject();
							// The trimmed text is sent rather than the parsed number, so "025"
							// passes the check as 25 but is posted as "025".
							params.put("age", age);
							new PostGetAsyncTask().execute(params);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						nick_edit.setText("");
						Toast.makeText(PersonAgeActivity.this, "超出范围,请重新输入!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(PersonAgeActivity.this, "请输入年龄!",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	class PostGetAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(PersonAgeActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// Runs off the main thread with the token held by the application object. A null
			// result skips parsing and ends in false.
			String result = HttpUtils.postByHttpClient(PersonAgeActivity.this,
					UrlConfig.updateInfo, params[0],
					jcApplication.getToken());
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						if (data != null || data == "") {
							// Success depends on the profile parsing to a non-null value. That
							// profile is what onPostExecute returns to the caller.
							personProfileBean = PersonProfileEntity.parse(data);
							if (personProfileBean != null) {
								return true;
							}
						}
					} else {
						// A non-zero status keeps the server's message so onPostExecute can show
						// it.
						errormsg = jsonObject.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Dismisses the dialog created in onPreExecute of this task.
			dialog.dismiss();
			if (result) {
				Toast.makeText(PersonAgeActivity.this, "修改成功!",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("person", personProfileBean);
				// Result code 1 with the "person" extra tells the caller that the age changed.
				// Every other exit sets RESULT_CANCELED.
				setResult(1, intent);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			} else {
				Toast.makeText(PersonAgeActivity.this, errormsg,
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN events that no view consumed reach this method. The keyboard is hidden
		// for whichever view holds focus, if it has a window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This matches the back icon, so the caller sees RESULT_CANCELED either way.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
