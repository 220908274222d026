/*
 * Shows an organizer's picture and text above a list of news items, all filled from two HTTP
 * requests started when the view is created. GetOrganizerAsyncTask and GetCustomsAsyncTask each
 * fetch JSON on a background thread and parse it into the shared organizerEntity and list fields.
 * On success, each task sends message 1 or 2 to the handler, which updates the views. The host
 * activity saved in onAttach is used by the image loader, adapter, tasks and click listener.
 * Tapping a row opens CommodityDetailsActivity with that row's entity.
 */
package com.velverio.emei.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.adapter.VenueSponsorAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.entity.OrganizerEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.ui.CommodityDetailsActivity;
import com.velverio.emei.util.ImageLoaderOriginal;
import com.velverio.emei.widget.LoadingDialog;
import com.velverio.emei.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VenueSponsorFragment extends Fragment {
	private Activity activity;
	private OrganizerEntity organizerEntity;
	private List<NewsEntity> list;
	private VenueSponsorAdapter adapter;
	private ScrollView scrollView;
	private MyListView listView;
	private ImageLoaderOriginal imageLoaderOriginal;
	
	private ImageView fragment_venue_sponsor_icon;
	private TextView fragment_venue_sponsor_content;
	private LoadingDialog  dialog;
	
	/**
	 * Keeps the host activity, because every later step that needs a Context or starts an activity
	 * uses this field.
	 */
	@Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        this.activity = activity;  
    }  
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_venue_sponsor, null);
		
		imageLoaderOriginal = new ImageLoaderOriginal(activity);
		// The list must exist before initControl, because the adapter is built around this same
		// reference.
		list = new ArrayList<NewsEntity>();

		initControl(view);
		
		// The two requests are independent: each message updates its own views, so neither relies
		// on the other finishing first.
		new GetOrganizerAsyncTask().execute();
		new GetCustomsAsyncTask().execute();
		
		return view;
	}
	
	private void initControl(View view) {
		fragment_venue_sponsor_icon = (ImageView) view.findViewById(R.id.fragment_venue_sponsor_icon);
		fragment_venue_sponsor_content = (TextView) view.findViewById(R.id.fragment_venue_sponsor_content);
		
		listView = (MyListView) view.findViewById(R.id.news_list);
		// The list sits inside a ScrollView, so it is kept from taking focus, and the
		// scroll-to-top is posted to run after the pending layout pass.
		listView.setHaveScrollbar(false);
		listView.setFocusable(false);
		adapter = new VenueSponsorAdapter(activity, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		listView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}
	
	/**
	 * Tasks post here to apply fetched data through the looper of the thread that built the
	 * fragment.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 主办单位
				fragment_venue_sponsor_content.setText(organizerEntity.getContent());
				String image = null;
				// Only the first picture is shown; with no pictures, image stays null and
				// main_default_icon is passed as the fallback.
				if (organizerEntity.getPictures().size() > 0) {
					image = organizerEntity.getPictures().get(0);
				}
				imageLoaderOriginal.DisplayImage(image, fragment_venue_sponsor_icon,R.drawable.main_default_icon);
				break;
			case 2:
				// GetCustomsAsyncTask replaced the list field with a new object, so the adapter is
				// handed that reference before being notified.
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				
				break;
			}
			super.handleMessage(msg);
		}
	};

	class GetOrganizerAsyncTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			// Only the organizer request shows a dialog, and onPostExecute dismisses it whether
			// the request succeeded or not.
			dialog = new LoadingDialog(activity, "正在加载");
			dialog.show();
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Success needs a non-null body, status 0 and a non-null parse. Malformed JSON or
				// a missing key lands in the catch and returns false, so no message is sent and
				// the views keep their defaults.
				String result = HttpUtils.getByHttpClient(activity, UrlConfig.organizer, null, null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						organizerEntity = OrganizerEntity.parse(data);
						if (organizerEntity != null) {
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
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result) {
				handler.sendEmptyMessage(1);
			}
			super.onPostExecute(result);
		}
	}
	
	class GetCustomsAsyncTask extends AsyncTask<String, Void, Boolean>{
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String result = HttpUtils.getByHttpClient(activity, UrlConfig.customs, null, null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// optInt yields 0 when "status" is absent, so such a response passes this
					// check, whereas the organizer task's getInt throws instead.
					int code = jsonObject.optInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						// The field is reassigned here on the background thread, before message 2
						// makes the adapter use it.
						list = NewsEntity.parse(data);
						if (list != null) return true;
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
				handler.sendEmptyMessage(2);
			}
			super.onPostExecute(result);
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes the list field, which is the same list the adapter was given in
			// message 2.
			NewsEntity newsEntity = list.get(position);
			
			Intent intent = new Intent();
			intent.setClass(activity, CommodityDetailsActivity.class);
			intent.putExtra("entity", newsEntity);
			startActivity(intent);
			// Called right after startActivity so the new screen slides in from the left.
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
}
