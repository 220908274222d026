/*
 * Lists the cities of one state entry, passed as the "bean" extra, and saves the tapped city as
 * the user's hometown. The heading shows the state name. Tapping a row immediately posts the state
 * name joined with the city to the profile-update endpoint with the session token. Success returns
 * the parsed profile under "person" with result code 1 and closes the screen. Failure toasts the
 * server's msg or the default text, and the list stays open for another choice.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.adapter.PersonCityItemAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.PersonProfileEntity;
import com.velverio.emei.entity.WholeCityEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.widget.LoadingDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCityItemActivity extends Activity {
	private ImageView back;
	private TextView title;
	private PersonCityItemAdapter adapter;
	private ListView listview;
	private List<String> list;
	private WholeCityEntity wholeCityEntity;
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	private PersonProfileEntity personProfileBean;
	/**
	 * Default failure text. It is replaced by the server's "msg" on a non-zero status and then
	 * kept for later failures.
	 */
	private String errormsg = "修改失败!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);
		jcApplication = (JCApplication) getApplication();
		wholeCityEntity = (WholeCityEntity) getIntent().getSerializableExtra("bean");
		// The adapter and the click listener share this one list, so a row position indexes the
		// same string that was displayed.
		list = wholeCityEntity.getList();
		initControl();
	}

	private void initControl() {
		title = (TextView) findViewById(R.id.spinner_nav);
		title.setText(wholeCityEntity.getState());
		back = (ImageView) findViewById(R.id.btn_ctg);
		back.setOnClickListener(clickListener);
		// The confirm view from the shared layout is hidden, because tapping a row submits
		// directly.
		findViewById(R.id.person_group_down).setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.activity_city_listview);
		adapter = new PersonCityItemAdapter(this, list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String city = list.get(position);
			try {
				JSONObject params = new JSONObject();
				// The two names are joined with no separator. For example, state "A" and city "B"
				// are sent as "AB".
				params.put("hometown", wholeCityEntity.getState() + city);
				// Every tap starts its own request, and each shows its own loading dialog.
				new PostGetAsyncTask().execute(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ctg:
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
				break;
			}
		}
	};
	
	class PostGetAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(PersonCityItemActivity.this, "正在提交");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			// Runs off the main thread. A null response skips parsing and returns false.
			String result = HttpUtils.postByHttpClient(
					PersonCityItemActivity.this,
					UrlConfig.updateInfo, params[0],
					jcApplication.getToken());
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						if (data != null || data == "") {
							// Success requires status 0 and a non-null parsed profile. Any JSON
							// error ends in false.
							personProfileBean = PersonProfileEntity.parse(data);
							if (personProfileBean != null) {
								return true;
							}
						}
					} else {
						// A non-zero status keeps the server's message for the toast in
						// onPostExecute.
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
				Toast.makeText(PersonCityItemActivity.this, "修改成功!",
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.putExtra("person", personProfileBean);
				// Result code 1 with the updated profile signals a change. The back icon and the
				// back key return RESULT_CANCELED instead.
				setResult(1, intent);
				finish();
				overridePendingTransition(0, R.anim.push_right_out);
			} else {
				Toast.makeText(PersonCityItemActivity.this, errormsg,
						Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This mirrors the back icon, so the caller always gets RESULT_CANCELED when no city
			// was saved.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
}
