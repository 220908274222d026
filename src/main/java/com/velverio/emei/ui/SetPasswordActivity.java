/*
 * Second step of sign-up: it takes the verified phone from the intent extra, checks the two
 * password boxes, and registers and then logs in. RegisterAsyncTask posts {"phone","password"} to
 * UrlConfig.tourists. On status 0 it starts LoginAsyncTask with the same param object, which posts
 * to UrlConfig.auth. On success, the token in "data" is stored on JCApplication and in the private
 * "token" preferences, and the screen closes. The param field ties the two tasks together, and the
 * dialog field is reused by whichever task is running.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.util.InfoCheckUtil;
import com.velverio.emei.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：注册（设置密码）
 */
public class SetPasswordActivity extends Activity {
	/**返回*/
	private RelativeLayout backLayout;
	/**
	 * Back arrow, made visible in initControl; it finishes the screen like backLayout does.
	 */
	private ImageView top_back;
	/**标题*/
	private TextView top_title;
	/**密码*/
	private EditText register_pwd;
	/**密码再次输入*/
	private EditText register_pwd_again;
	/**注册确定*/
	private Button register_confirm;
	private InputMethodManager imm;
	private String phone;
	private LoadingDialog dialog;
	/**
	 * Application object that receives the login token, so the rest of the app can read it
	 * in-process.
	 */
	private JCApplication jcApplication;
	/**
	 * Shown when either task fails; it is overwritten by the server's "msg" on a non-zero status
	 * and never reset.
	 */
	private String errormsg="注册失败";
	/**
	 * Built on confirm and sent first to registration, then reused as the login body, so both
	 * requests carry the same phone and password.
	 */
	private JSONObject param;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpwd);
		// The phone verified on the register screen; it is null if the activity was started
		// without that extra.
		phone = getIntent().getStringExtra("phone");
		jcApplication = (JCApplication) getApplication();
		initControl();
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
		top_title.setText(R.string.register_pwd);
		register_pwd = (EditText) findViewById(R.id.register_pwd);
		register_pwd_again = (EditText) findViewById(R.id.register_pwd_again);
		register_confirm = (Button) findViewById(R.id.register_confirm);
		register_confirm.setOnClickListener(clickListener);
	}
	/**
	 * 实现点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_layout:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.top_back:
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.register_confirm:
				String pwd = register_pwd.getText().toString();
				String againPwd = register_pwd_again.getText().toString();
				// Checks run in order: empty password, empty confirmation, length, then equality;
				// only the first failing check shows a toast.
				if (!InfoCheckUtil.isNotNull(pwd)) {
					Toast.makeText(SetPasswordActivity.this, "密码不能为空!", Toast.LENGTH_LONG).show();
					return;
				}else if (!InfoCheckUtil.isNotNull(againPwd)) {
					Toast.makeText(SetPasswordActivity.this, "请再次输入密码!", Toast.LENGTH_LONG).show();
					return;
				}else {
					try {
						// A new param is built on each tap, but it is sent only if the length and
						// equality checks pass.
						param = new JSONObject();
						param.put("phone", phone);
						// Length is checked on the first box only, inclusive on both ends: 5
						// characters is rejected, 6 and 18 pass, and 19 is rejected; the
						// confirmation must equal it, so it ends up the same length.
						if (pwd.length() >= 6 && pwd.length() <= 18) {
							if (pwd.equals(againPwd)) {
								param.put("password", pwd);
								new RegisterAsyncTask().execute(param);
							}else {
								Toast.makeText(SetPasswordActivity.this, "两次输入的密码不一致!", Toast.LENGTH_LONG).show();
							}
						}else {
							Toast.makeText(SetPasswordActivity.this, "密码位数为6-18位!", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * 类描述：注册异步类
	 */
	class RegisterAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{
				@Override
        protected void onPreExecute() {
					dialog = new LoadingDialog(SetPasswordActivity.this,"正在注册");
					dialog.show();
	        super.onPreExecute();
        }
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// Background thread; registration succeeds only on a parsed response with status 0,
			// and a null or unparseable response returns false.
			String result = HttpUtils.postByHttpClient(SetPasswordActivity.this, 
					UrlConfig.tourists, params[0], null);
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
				Toast.makeText(SetPasswordActivity.this, "注册成功,请登录!", Toast.LENGTH_LONG).show();
				// Logs in straight after registering by reusing the same param with phone and
				// password; the login task replaces the dialog field with its own dialog.
				new LoginAsyncTask().execute(param);
			}else {
				Toast.makeText(SetPasswordActivity.this, errormsg, Toast.LENGTH_LONG).show();
			}
        super.onPostExecute(result);
        }
	}
	
	/**
	 * 类描述：登录异步类
	 */
	class LoginAsyncTask extends AsyncTask<JSONObject, Void, Boolean>{
				@Override
        protected void onPreExecute() {
					dialog = new LoadingDialog(SetPasswordActivity.this,"正在登录");
					dialog.show();
	        super.onPreExecute();
        }
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String result = HttpUtils.postByHttpClient(SetPasswordActivity.this, 
					UrlConfig.auth, params[0], null);
			if(result !=null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						// The token is read from the "data" field; if it is missing, JSONException
						// is thrown and caught, so the login counts as failed.
						String data = jsonObject.getString("data");
						if (null != data || data == "") {
							jcApplication.setToken(data);
							SharedPreferences settings = getSharedPreferences("token", Context.MODE_PRIVATE);
		          SharedPreferences.Editor editor = settings.edit(); 
		          // "item" stores the header-ready form and "token" the raw value; for data "abc",
		          // item is "Bearer abc" and token is "abc".
		          editor.putString("item", "Bearer " + data);
		          editor.putString("token", data);
		          // commit writes synchronously, which is acceptable here because this runs on the
		          // background thread, before true is returned.
		          editor.commit();
							return true;
						}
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
				Toast.makeText(SetPasswordActivity.this, "登录成功!", Toast.LENGTH_LONG).show();
				// After a successful login the screen closes; the register screen already finished
				// itself, so the user returns to whatever opened it.
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			}else {
				Toast.makeText(SetPasswordActivity.this, errormsg, Toast.LENGTH_LONG).show();
			}
        super.onPostExecute(result);
        }
	}
}
