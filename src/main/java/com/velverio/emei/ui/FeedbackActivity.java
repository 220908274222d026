/*
 * Collects a free-text opinion and posts it to the feedback endpoint. The send button checks that
 * the trimmed text is not empty and builds a JSON body with a fixed "categoryId", the text as
 * "detail", and empty "screenshot" and "contact". FeedbackAsyncTask then posts it with the
 * application's token while a loading dialog is shown. Afterwards it toasts errormsg, which holds
 * the server's "msg" when one was read, and closes the screen only on status 0. Touching a blank
 * part of the screen hides the soft keyboard.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Context;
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
import com.velverio.emei.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈页面
 * 
 */
public class FeedbackActivity extends Activity {

	private InputMethodManager imm;
	private EditText edit_message;
	private Button user_send;

	/**
	 * Toast text for a failed submission. Once a reply with "msg" has been read, the field keeps
	 * that text for later submissions too.
	 */
	private String errormsg = "提交失败!";
	
	private JCApplication jcApplication;
	
	private TextView title;
	private RelativeLayout backLayout;
	private ImageView back;
	
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		jcApplication = (JCApplication) getApplication();
		initControl();
	}

	private void initControl() {

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.user_feedback);
		
		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		backLayout.setOnClickListener(clickListener);
		back = (ImageView) findViewById(R.id.top_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(clickListener);
		
		edit_message = (EditText) findViewById(R.id.edit_message);
		user_send = (Button) findViewById(R.id.user_send);
		user_send.setOnClickListener(clickListener);
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_send:
				String message = edit_message.getText().toString().trim();
				// Because the text is trimmed, input made only of spaces counts as empty and gets
				// the prompt toast.
				if (message != null && !"".equals(message)) {
					JSONObject params = new JSONObject();
					try {
						params.put("categoryId", "55c9c22f38b42db8426eaca7");
						params.put("detail", message);
						params.put("screenshot", "");
						params.put("contact", "");
						new FeedbackAsyncTask().execute(params);;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(FeedbackActivity.this, "请输入你的意见!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.top_back:
			case R.id.top_back_layout:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			}
		}
	};

	/**
	 * FeedbackAsyncTask提交意见反馈
	 * 
	 */
	class FeedbackAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(FeedbackActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// The token is read from the application object at send time, so the current session's
			// token is used.
			String result = HttpUtils.postByHttpClient(FeedbackActivity.this, UrlConfig.feedbacks, params[0], jcApplication.getToken());
			if(result != null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					// The message is stored before the status is checked, so a successful
					// submission also shows the server's text. If "msg" is missing, getString
					// throws and the earlier errormsg stays.
					errormsg = jsonObject.getString("msg");
					if(code == 0){
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// dialog was created in onPreExecute of this same task, so it is non-null here.
			dialog.dismiss();
			// Shown on both outcomes, with the screen closed afterwards only on success.
			Toast.makeText(FeedbackActivity.this,errormsg, Toast.LENGTH_LONG).show();
			if (result) {
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 当点击空白处，软键盘自动隐藏
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity gets only touches that no view consumed, so this reacts to taps outside the
		// fields and only on the initial press.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (FeedbackActivity.this.getCurrentFocus() != null
					&& FeedbackActivity.this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(FeedbackActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
