/*
 * Shows one exhibitor's details and goods, using the id passed as the "entity" string extra.
 * onCreate starts two independent AsyncTasks together: one fetches the exhibitor detail and one
 * fetches the goods list, and neither waits for the other. Each task parses a JSON reply, treats
 * "status" 0 as success, and on success sends message 1 or 2 to handler. The handler fills the
 * text and first picture, or hands the new list to the adapter. Tapping a goods row opens
 * GoodsDetailsActivity with that row's NewsEntity.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.adapter.VenueSponsorAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.ExhibitorsDetailsEntity;
import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.util.ImageLoaderOriginal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *         参展单位详情
 */
public class ExhibitorsDetailsActivity extends Activity {

	private RelativeLayout topLayout;
	private ImageView top_back;
	private TextView top_title;

	private ScrollView scrollView;
	private ImageView fragment_venue_sponsor_icon;
	private TextView fragment_venue_sponsor_content;
	private ListView listView;
	private VenueSponsorAdapter adapter;
	/**
	 * Starts empty so the adapter has a list before any data arrives. GetCustomsAsyncTask replaces
	 * it with the parsed list, and message 2 passes the same object to the adapter.
	 */
	private List<NewsEntity> list;

	/**
	 * Read from the "entity" extra as a string and appended as-is to the detail and goods requests.
	 */
	private String exhibitorsId = null;
	
	/**
	 * Set only by GetOrganizerAsyncTask. Message 1 reads it, and that message is sent only after
	 * parse returned non-null.
	 */
	private ExhibitorsDetailsEntity exhibitorsDetailsEntity;
	
	private ImageLoaderOriginal imageLoaderOriginal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exhibitors_details);
		imageLoaderOriginal = new ImageLoaderOriginal(this);
		list = new ArrayList<NewsEntity>();
		exhibitorsId = getIntent().getStringExtra("entity");
		initControl();
		// The two tasks may finish in either order, and each updates its own part of the screen.
		new GetOrganizerAsyncTask().execute();
		new GetCustomsAsyncTask().execute();
	}

	private void initControl() {
		topLayout = (RelativeLayout) findViewById(R.id.top_back_layout);
		topLayout.setOnClickListener(backClickListener);

		top_back = (ImageView) findViewById(R.id.top_back);
		top_back.setVisibility(View.VISIBLE);
		top_back.setOnClickListener(backClickListener);

		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.exhibitors_details_title);

		fragment_venue_sponsor_icon = (ImageView) findViewById(R.id.fragment_venue_sponsor_icon);
		fragment_venue_sponsor_content = (TextView) findViewById(R.id.fragment_venue_sponsor_content);

		listView = (ListView) findViewById(R.id.news_list);
		adapter = new VenueSponsorAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Giving focus to the ScrollView and none to the ListView keeps the list from taking focus
        // when its rows are filled in.
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        listView.setFocusable(false);
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The position indexes the field list, which is the adapter's list once message 2 has
			// been handled.
			NewsEntity newsEntity = list.get(position);
			Intent intent = new Intent();
			intent.setClass(ExhibitorsDetailsActivity.this,GoodsDetailsActivity.class);
			intent.putExtra("entity", newsEntity);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回监听事件
	 */
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};
	

	class GetOrganizerAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String result = HttpUtils.getByHttpClient(ExhibitorsDetailsActivity.this, UrlConfig.exhibitors + "/"+exhibitorsId , null, null);
				if(result != null){
					JSONObject jsonObject = new JSONObject(result);
					// getInt throws when "status" is missing, so that reply ends in the catch and
					// returns false.
					int code = jsonObject.getInt("status");
					if(code == 0){
						String data = jsonObject.getString("data");
						exhibitorsDetailsEntity = ExhibitorsDetailsEntity.parse(data);
						if(exhibitorsDetailsEntity != null){
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Failures send no message, so the content and icon keep their layout defaults.
				handler.sendEmptyMessage(1);
			}
			super.onPostExecute(result);
		}

	}
	
	class GetCustomsAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// The exhibitor id from the intent, so the goods load whether or not the detail did.
				String result = HttpUtils.getByHttpClient(ExhibitorsDetailsActivity.this, UrlConfig.goodsList + "?exhibitorId="+exhibitorsId, null, null);
				if(result != null){
					JSONObject jsonObject = new JSONObject(result);
					// Unlike the detail task, optInt yields 0 when "status" is missing, so such a
					// reply still goes on to read "data".
					int code = jsonObject.optInt("status");
					if(code == 0){
						String data = jsonObject.getString("data");
						list = NewsEntity.parse(data);
						if(list != null){
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				handler.sendEmptyMessage(2);
			}
			super.onPostExecute(result);
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				fragment_venue_sponsor_content.setText(exhibitorsDetailsEntity.getContent());
				String imgUrl = null;
				// With no pictures imgUrl stays null, and DisplayImage is called with the
				// main_default_icon drawable as its default.
				if(exhibitorsDetailsEntity.getPictures().size() > 0){
					imgUrl = exhibitorsDetailsEntity.getPictures().get(0);
				}
				imageLoaderOriginal.DisplayImage(imgUrl, fragment_venue_sponsor_icon, R.drawable.main_default_icon);
				break;
			case 2:
				// The adapter is given the list object parsed in the background, and
				// notifyDataSetChanged redraws the rows from it.
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
		
	};
}
