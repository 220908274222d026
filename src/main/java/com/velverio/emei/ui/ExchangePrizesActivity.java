/*
 * Lists the user's prizes. The adapter starts on an empty list with the app's token, then a
 * background task fetches the prize list with that token while a loading dialog is shown. When the
 * task ends, the dialog is dismissed and an empty-state layout is shown unless the list has
 * entries. On success the adapter receives the new list and refreshes.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.adapter.PrizesAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.PrizeBean;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExchangePrizesActivity extends Activity {

	private RelativeLayout statu_layout;
	private RelativeLayout backLayout;
	private ImageView btn_ctg;
	private ListView listView;
	/**
	 * Replaced on the background thread by the parsed list. It stays the initial empty list if the
	 * request fails before parsing.
	 */
	private List<PrizeBean> list;
	private PrizesAdapter adapter;
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		
		jcApplication = (JCApplication)getApplication();
		
		list = new ArrayList<PrizeBean>();
		
		initControl();
		new TreasureAsyncTask().execute();
	}
	
	private void initControl(){
		btn_ctg = (ImageView)findViewById(R.id.btn_ctg);
		btn_ctg.setOnClickListener(clickListener);
		
		backLayout = (RelativeLayout)findViewById(R.id.back_layout);
		backLayout.setOnClickListener(clickListener);
		
		listView = (ListView)findViewById(R.id.news_list);
		
		adapter = new PrizesAdapter(this,list,jcApplication.getToken(),this);
		listView.setAdapter(adapter);
		
		statu_layout = (RelativeLayout)findViewById(R.id.statu_layout);
	}
		
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class TreasureAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Created here, on the main thread before the request starts, so that onPostExecute
			// can dismiss it.
			dialog = new LoadingDialog(ExchangePrizesActivity.this, "正在加载");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils.getByHttpClient(ExchangePrizesActivity.this,
						UrlConfig.coupons,null, jcApplication.getToken());
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				// Only status 0 is parsed; anything else, or an exception, returns false.
				if (code == 0) {
					String data = jsonObject.getString("data");
					list = PrizeBean.parse(data);
					return list != null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// Visibility depends on the list contents, not on result, so a failed request leaves
			// the empty list and shows the status layout.
			if(list != null && list.size()>0){
				statu_layout.setVisibility(View.GONE);
			}else{
				statu_layout.setVisibility(View.VISIBLE);
			}
			if (result) {
				// The adapter still holds the original empty list, so it must be given the new one
				// before refreshing.
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
}
