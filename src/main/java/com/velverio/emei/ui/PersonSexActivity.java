/*
 * Lets the user pick a gender from three rows. The rows with ids window_person_head_camer and
 * window_person_head_album post gender "男" or "女" to UrlConfig.updateInfo with the session token.
 * The third row closes the screen without a result. On status 0 with a parsable "data" profile,
 * the task returns that profile in "person" with result code 1; otherwise it shows errormsg in a
 * toast.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.PersonProfileEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSexActivity extends Activity {
	private RelativeLayout window_person_head_camer;
	private RelativeLayout window_person_head_album;
	private RelativeLayout window_person_head_clone;
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	private PersonProfileEntity personProfileBean;
	/**
	 * This is the fallback failure text, replaced only by a server "msg" when the status is
	 * non-zero.
	 */
	private String errormsg = "修改失败!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_sex);
		jcApplication = (JCApplication) getApplication();
		ininControl();
	}

	private void ininControl() {
		window_person_head_camer = (RelativeLayout) findViewById(R.id.window_person_head_camer);
		window_person_head_album = (RelativeLayout) findViewById(R.id.window_person_head_album);
		window_person_head_clone = (RelativeLayout) findViewById(R.id.window_person_head_clone);
		window_person_head_camer.setOnClickListener(clickListener);
		window_person_head_album.setOnClickListener(clickListener);
		window_person_head_clone.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The rows keep their layout ids; this one sends "男", and the next one sends "女".
			case R.id.window_person_head_camer:
				try {
					JSONObject params = new JSONObject();
					params.put("gender", "男");
					new PostGetAsyncTask().execute(params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.window_person_head_album:
				try {
					JSONObject params = new JSONObject();
					params.put("gender", "女");
					new PostGetAsyncTask().execute(params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.window_person_head_clone:
				// No setResult is called, so the caller gets RESULT_CANCELED and keeps its current
				// profile.
				finish();
				break;
			default:
				break;
			}
		}

	};

	// 提交性别修改的Task
	class PostGetAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(PersonSexActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			boolean result_msg = false;
			// A null response skips parsing, so the task returns false and the default errormsg is
			// shown.
			String result = HttpUtils.postByHttpClient(PersonSexActivity.this, UrlConfig.updateInfo, params[0], jcApplication.getToken());
			if(result != null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					// Any non-zero status is a failure whose server "msg" becomes the toast text;
					// a missing key throws JSONException, which is caught with result_msg still
					// false.
					if(code == 0){
						String data = jsonObject.getString("data");
						if(data != null || data == ""){
							// A null parse result leaves result_msg false.
							personProfileBean = PersonProfileEntity.parse(data);
							if(personProfileBean != null){
								result_msg = true;
							}
						}
					}else{
						errormsg = jsonObject.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result_msg;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The loading dialog created in onPreExecute is closed before either outcome is shown.
			dialog.dismiss();
			if (result) {
				Toast.makeText(PersonSexActivity.this, "修改成功!", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("person", personProfileBean);
				// Code 1 with the updated profile is what PersonInfoActivity needs in order to
				// refresh its views.
				setResult(1, intent);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			} else {
				Toast.makeText(PersonSexActivity.this, errormsg, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}

	}
}
