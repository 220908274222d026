/*
 * First step of sign-up: the user types a phone number and asks for an SMS code, then types the
 * code and goes on to set a password. CodeAsyncTask posts {"phone"} to UrlConfig.verificationCode.
 * VerificaCodeAsyncTask posts {"phone","code"} to UrlConfig.verify. When the server answers with
 * status 0, it opens SetPasswordActivity with the phone as an extra and closes this screen. Both
 * tasks share the phone, dialog and errormsg fields, so the phone used at the verify step is
 * whatever was captured at the last code request.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.util.InfoCheckUtil;
import com.velverio.emei.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：注册
 */
public class RegisterActivity extends Activity {
	/**返回*/
	private RelativeLayout backLayout;
	/**
	 * Back arrow; it is made visible in initControl and shares the click handling of backLayout.
	 */
	private ImageView top_back;
	/**标题*/
	private TextView top_title;
	/**登陆*/
	private TextView top_login;
	/**输入手机号*/
	private EditText register_code_phone;
	/**获取验证码*/
	private Button register_verification_code;
	/**验证码*/
	private EditText register_code_ver;
	/**下一步*/
	private Button register_next;
	/**
	 * Used only by onTouchEvent to hide the soft keyboard when the user touches outside the views.
	 */
	private InputMethodManager imm;
	/**
	 * Holds the phone box text as of the last click on the get-code button, and is null until
	 * then; the verify request and the next screen use this value, not the box's current text.
	 */
	private String phone;
	/**
	 * One dialog slot shared by both tasks: each task's onPreExecute creates and shows a new
	 * dialog here, and its onPostExecute dismisses it.
	 */
	private LoadingDialog dialog;
	/**
	 * Default failure text, overwritten by the server's "msg" on any non-zero status; it is never
	 * reset, so a later request that gets no response shows the last server message instead.
	 */
	private String errormsg="获取失败!";
	
	/**
	 * Static reference to the most recently created instance. It is set in onCreate and cleared
	 * when that instance is destroyed.
	 */
	public static RegisterActivity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Set after setContentView, so code reaching the screen through this reference finds the
		// layout already inflated.
		instance = this;
		initControl();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if this object is still the one stored, so destroying an older instance
		// leaves a newer one's reference in place.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	/**
	 * 初始化控件
	 */
	private void initControl(){
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		backLayout.setOnClickListener(clickListener);
		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setVisibility(View.VISIBLE);
		top_back.setOnClickListener(clickListener);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.login_regist);
		top_login = (TextView) findViewById(R.id.top_login);
		top_login.setOnClickListener(clickListener);
		register_code_phone = (EditText) findViewById(R.id.register_code_phone);
		register_code_ver = (EditText) findViewById(R.id.register_code_ver);
		// The code box drives whether the next button can be used; see textChangedListener.
		register_code_ver.addTextChangedListener(textChangedListener);
		register_verification_code = (Button) findViewById(R.id.register_verification_code);
		register_verification_code.setOnClickListener(clickListener);
		register_next = (Button) findViewById(R.id.register_next);
		// Starts disabled so verification cannot be sent with an empty code; the text watcher
		// enables it once the code box has at least one character.
		register_next.setEnabled(false);
		register_next.setOnClickListener(clickListener);
	}
	
	/**
	 * 实现点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_layout:
				// Both back views close the screen and play the slide-out-right animation, with no
				// enter animation.
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.top_back:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.top_login:
				// Opens the login screen on top of this one without finishing it, so back returns
				// here.
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.register_verification_code:
				// The phone is stored before it is validated, so an empty or badly formatted entry
				// still replaces the previous value.
				phone=register_code_phone.getText().toString();
				// Empty input and a failed format check give different toasts; a request is sent
				// only when both checks pass.
				if (InfoCheckUtil.isNotNull(phone)) {
					if (InfoCheckUtil.checkPhone(phone)) {
						JSONObject params = new JSONObject();
						try {
							params.put("phone", phone);
							new CodeAsyncTask().execute(params);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else {
						Toast.makeText(RegisterActivity.this, "输入的手机号格式不正确!", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(RegisterActivity.this, "请输入手机号!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.register_next:
				// Sends the phone stored at the last code request together with the code currently
				// typed; if no code was requested, phone is null here.
				JSONObject params = new JSONObject();
				try {
					params.put("phone", phone);
					params.put("code", register_code_ver.getText().toString());
					new VerificaCodeAsyncTask().execute(params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 监听文本改动
	 */
	private TextWatcher textChangedListener = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the box's own length rather than the callback arguments: 1 or more characters
			// gives the active background and enables the button, and 0 restores the inactive look
			// and disables it.
			if (register_code_ver.length() > 0) {
				register_next.setBackgroundResource(R.drawable.login_btn_bg);
				register_next.setEnabled(true);
			}else {
				register_next.setBackgroundResource(R.drawable.login_btn_no_bg);
				register_next.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes with the same slide-out animation as the back views; the
		// event is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity; on ACTION_DOWN the keyboard is
		// hidden for whichever view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	
	/**
	 * 类描述：获取验证码异步类
	 */
	class CodeAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{
				@Override
        protected void onPreExecute() {
					dialog = new LoadingDialog(RegisterActivity.this,"正在获取");
					dialog.show();
	        super.onPreExecute();
        }
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// Runs on the background thread; a null result (no response) goes straight to the
			// false return.
			String result = HttpUtils.postByHttpClient(RegisterActivity.this, 
					UrlConfig.verificationCode, params[0], null);
			if(result !=null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing or non-integer "status" throws JSONException, which is caught and
					// leads to false with errormsg unchanged.
					int code = jsonObject.getInt("status");
					if (code == 0) {
						return true;
					}else {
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
			dialog.dismiss();
			// On the UI thread: success shows a "check your SMS" toast, and failure shows
			// errormsg, either the server's msg or the default.
			if (result) {
				Toast.makeText(RegisterActivity.this, "请注意查收短信!", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(RegisterActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
        super.onPostExecute(result);
        }
	}
	
	/**
	 * 类描述：校验验证码异步类
	 */
	class VerificaCodeAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{
				@Override
        protected void onPreExecute() {
					dialog = new LoadingDialog(RegisterActivity.this,"正在验证");
					dialog.show();
	        super.onPreExecute();
        }
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// Same request and response handling as CodeAsyncTask, but sent to the verify endpoint
			// with the phone and code.
			String result = HttpUtils.postByHttpClient(RegisterActivity.this, 
					UrlConfig.verify, params[0], null);
			if(result !=null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						return true;
					}else {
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
			dialog.dismiss();
			if (result) {
				Toast.makeText(RegisterActivity.this, "验证成功!", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, SetPasswordActivity.class);
				// The phone the code was sent to and verified for, whatever the box holds now.
				intent.putExtra("phone", phone);
				startActivity(intent);
				// The register screen is finished, so backing out of the password screen skips it.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else {
				Toast.makeText(RegisterActivity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
        super.onPostExecute(result);
        }
	}
}
