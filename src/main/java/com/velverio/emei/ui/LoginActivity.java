/*
 * Signs a user in. The login button checks the account and password locally, then a background
 * task posts them as JSON to the auth endpoint. A status-0 response with non-empty data is treated
 * as a token: it is stored in the application object and in the "token" SharedPreferences file,
 * and this screen closes along with any open RegisterActivity. Otherwise the server's msg or a
 * default message is shown in a toast. A loading dialog covers the request, and tapping outside
 * input fields hides the soft keyboard.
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

public class LoginActivity extends Activity {

    private EditText login_account;
    private EditText login_pwd;
    private TextView login_forget_pwd;
    private Button login_sign;
    private RelativeLayout backLayout;
    private ImageView top_back;
    /**
     * Static and assigned in onCreate; the background task uses it to publish the token to the
     * rest of the app.
     */
    private static JCApplication application;
    private LoadingDialog dialog;
    private InputMethodManager imm;
    /**
     * Failure text for the toast; replaced by the server's msg field when the response status is
     * non-zero.
     */
    private String errormsg = "登录失败!";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        application = (JCApplication) getApplication();
        initControl();
    }

    private void initControl() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        backLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
        backLayout.setOnClickListener(clickListener);
        top_back = (ImageView) findViewById(R.id.top_back);
        top_back.setVisibility(View.VISIBLE);
        top_back.setOnClickListener(clickListener);
        login_account = (EditText) findViewById(R.id.login_account);
        login_pwd = (EditText) findViewById(R.id.login_pwd);
        login_forget_pwd = (TextView) findViewById(R.id.login_forget_pwd);
        login_forget_pwd.setOnClickListener(clickListener);
        login_sign = (Button) findViewById(R.id.login_sign);
        login_sign.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both the back layout and the back icon close the screen.
                case R.id.top_back_layout:
                case R.id.top_back:
                    LoginActivity.this.finish();
                    LoginActivity.this.overridePendingTransition(0,R.anim.push_right_out);
                    break;
                case R.id.login_sign:
                    final String username = login_account.getText().toString();
                    String password = login_pwd.getText().toString();
                    // Checks run in order and stop at the first failure: empty username, empty
                    // password, InfoCheckUtil.checkPhone on the username, then password length.
                    if (!InfoCheckUtil.isNotNull(username)) {
                        Toast.makeText(LoginActivity.this, "用户名不能为空!",
                                Toast.LENGTH_LONG).show();
                    } else if (!InfoCheckUtil.isNotNull(password)) {
                        Toast.makeText(LoginActivity.this, "密码不能为空!",
                                Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            JSONObject param = new JSONObject();
                            if (InfoCheckUtil.checkPhone(username)) {
                                param.put("username", username);
                            } else {
                                Toast.makeText(LoginActivity.this, "输入格式不正确!", Toast.LENGTH_LONG).show();
                                // This break leaves the switch, so neither the password length
                                // check nor the request runs.
                                break;
                            }
                            // Length must be 6 to 18 inclusive: 5 or 19 characters are rejected, 6
                            // and 18 are accepted.
                            if (password.length() < 6 || password.length() > 18) {
                                Toast.makeText(LoginActivity.this, "密码位数为6-18位!", Toast.LENGTH_LONG).show();
                            } else {
                                param.put("password", password);
                                // Only username and password are sent; the task reads this object
                                // as params[0].
                                new LoginAsyncTask().execute(param);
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
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space hides the keyboard; HIDE_NOT_ALWAYS leaves it open if it was shown with
        // SHOW_FORCED.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    class LoginAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // A new dialog is made for each attempt and dismissed in onPostExecute whatever the
            // outcome.
            dialog = new LoadingDialog(LoginActivity.this, "正在登录");
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(JSONObject... params) {
            // Runs off the main thread; a null result, a JSON error or status 0 with empty data
            // all return false.
            String result = HttpUtils.postByHttpClient(LoginActivity.this,UrlConfig.auth, params[0], null);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("status");
                    if(code == 0){
                        String data = jsonObject.getString("data");
                        if (data != null && !data.equals("")) {
                            application.setToken(data);//设置全局变量
                            //存储token
                            SharedPreferences settings = LoginActivity.this.getSharedPreferences("token",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Two entries are stored: item holds the token in Bearer-scheme form
                            // with the "Bearer " prefix, and token holds it bare.
                            editor.putString("item", "Bearer "+data);
                            editor.putString("token", data);
                            // commit writes to disk synchronously before returning; this runs on
                            // the task's background thread, not the UI thread.
                            editor.commit();
                            return true;
                        }
                    }else {
                        // Written on the background thread and read in onPostExecute, which runs
                        // only after doInBackground has returned.
                        errormsg = jsonObject.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace() ;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissed first so the toast and the closing animation are not hidden behind the
            // dialog.
            dialog.dismiss();
            if (result) {
                Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_LONG).show();
                // A successful login also closes the registration screen, if one was opened.
                if (RegisterActivity.instance != null)
                    RegisterActivity.instance.finish();
                // Closes with the same slide-out animation as the back controls.
                LoginActivity.this.finish();
                LoginActivity.this.overridePendingTransition(0,R.anim.push_right_out);
            } else {
                Toast.makeText(LoginActivity.this, errormsg, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }
}
