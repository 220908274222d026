/*
 * Edits the nickname, pre-filled from the "nickName" extra. The trimmed text is posted as
 * {"nickname": ...} to UrlConfig.updateInfo along with the session token. The background task
 * fills personProfileBean from the server's "data" and errormsg from its "msg"; onPostExecute then
 * either returns the profile in "person" with result code 1 or shows errormsg in a toast. Both
 * back paths return RESULT_CANCELED.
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

/**
 * 类描述：修改昵称
 * 
 */
public class PersonNicknameActivity extends Activity {
	private TextView title;
	private ImageView back;
	private EditText nick_edit;
	private TextView person_group_down;
	private InputMethodManager imm;
	/**
	 * This is the fallback failure text, and it is overwritten only when the server answers with a
	 * non-zero status. It is never reset, so a later failure that has no "msg" shows the earlier
	 * server message.
	 */
	private String errormsg = "修改失败!";

	private PersonProfileEntity personProfileBean;
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		jcApplication = (JCApplication) getApplication();
		initControl();
		Intent intent = getIntent();
		String nickName = intent.getStringExtra("nickName");
		nick_edit.setText(nickName);
	}

	private void initControl() {
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		title = (TextView) findViewById(R.id.spinner_nav);
		title.setText(R.string.person_info_name);
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setOnClickListener(clickListener);
		nick_edit = (EditText) findViewById(R.id.nick_edit);
		person_group_down = (TextView) findViewById(R.id.person_group_down);
		person_group_down.setOnClickListener(clickListener);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity's onTouchEvent runs only for touches that no view consumed, so tapping
		// empty space hides the keyboard.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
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
				// Trimmed before the check, so "  ab " is sent as "ab".
				String nickname = nick_edit.getText().toString().trim();
				if (InfoCheckUtil.isNotNull(nickname)) {
					try {
						JSONObject params = new JSONObject();
						params.put("nickname", nickname);
						// Each tap starts a new task; the network call runs off the UI thread
						// while the loading dialog is shown.
						new PostNicknameAsyncTask().execute(params);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PersonNicknameActivity.this, "请输入昵称!", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	class PostNicknameAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(PersonNicknameActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			boolean result_msg = false;
			// A null response leaves result_msg false, so the default or previous errormsg is
			// shown.
			String result = HttpUtils.postByHttpClient(PersonNicknameActivity.this, UrlConfig.updateInfo, params[0], jcApplication.getToken());
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Status 0 means success. A missing "status" or "data" key throws
					// JSONException, which is caught and reported as failure.
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						if (data != null || data == "") {
							// If parsing yields null, the call counts as failed, but errormsg
							// keeps its earlier value.
							personProfileBean = PersonProfileEntity.parse(data);
							if (personProfileBean != null) {
								result_msg = true;
							} else {
								result_msg = false;
							}
						}
					} else {
						errormsg = jsonObject.getString("msg");
						result_msg = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result_msg = false;
				}
			}
			return result_msg;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// Dismissed before either outcome, so the dialog never outlives the task.
			dialog.dismiss();
			if (result) {
				Toast.makeText(PersonNicknameActivity.this, "修改成功!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("person", personProfileBean);
				// Result code 1 together with the "person" extra is exactly what
				// PersonInfoActivity.onActivityResult accepts.
				setResult(1, intent);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			} else {
				Toast.makeText(PersonNicknameActivity.this, errormsg, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
}
