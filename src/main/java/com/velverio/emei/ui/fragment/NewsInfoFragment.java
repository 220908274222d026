/*
 * Pull-to-refresh news list from UrlConfig.orationsAll, 10 items per page. Creating the view or
 * pulling down runs GetInfoAsyncTask for page 1; its message 1 replaces the list and resets page
 * to 1. Pulling up runs GetInfoMoreAsyncTask for page+1 while page < pageCount; its message 2
 * appends the items and increments page, and otherwise message 3 shows an end-of-list toast. Both
 * tasks overwrite pageCount from each response, and every path ends in onRefreshComplete so the
 * pull indicator closes.
 */
package com.velverio.emei.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velverio.emei.R;
import com.velverio.emei.adapter.NewsInfoAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.ui.NewsDetailsActivity;
import com.velverio.emei.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsInfoFragment extends Fragment {
	private Activity activity;
	private List<NewsEntity> list ; 
	private List<NewsEntity> listMore ;
	private PullToRefreshListView listView;
	private NewsInfoAdapter adapter;

	private LoadingDialog dialog;
	/**
	 * page stays 0 until the first load succeeds. pageCount stays 0 until a reply arrives, so
	 * pulling up before that goes straight to message 3.
	 */
	private int page = 0;
	private int pageCount;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_list, null);
		list = new ArrayList<NewsEntity>();
		listMore = new ArrayList<NewsEntity>();
		
		initControl(view);
		
		// The first load asks for page 1 directly, without waiting for a pull.
		new GetInfoAsyncTask().execute("page=1&pageSize=10");
		return view;
	}
	
	private void initControl(View view){
		
		listView = (PullToRefreshListView) view.findViewById(R.id.news_list);
		// The adapter starts with this empty list; message 1 later hands it the parsed list
		// through setList.
		adapter = new NewsInfoAdapter(activity, list);
		listView.setAdapter(adapter);
		// BOTH enables pulling down and pulling up; onRefresh tells them apart with isHeaderShown.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnRefreshListener(onRefreshListener);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions from the pull-to-refresh list count its header row, so position 1 maps to
			// list index 0.
			NewsEntity newsEntity = list.get(position - 1);
			Intent intent = new Intent();
			intent.setClass(activity, NewsDetailsActivity.class);
			intent.putExtra("entity", newsEntity);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Each pull first sets the indicator's last-updated label to the current date and
			// time.
			String label = DateUtils.formatDateTime(activity.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			
			if (refreshView.isHeaderShown()) {
				String pages = "page=1&pageSize=10";
				new GetInfoAsyncTask().execute(pages);
			}else {
				// Example: at page 2 with pageCount 3, the task requests "page=3&pageSize=10"; at
				// page 3, message 3 fires instead.
				if (page < pageCount) {
					String pages = "page=" + (page + 1) + "&pageSize=10";
					new GetInfoMoreAsyncTask().execute(pages);
				}else {
					handler.sendEmptyMessage(3);
				}
			}
		}
	};
	
	/**
	 * 获取信息列表
	 */
	class GetInfoAsyncTask extends AsyncTask<String, Void, Boolean>{
		/** The page read, handed to the list on the UI thread (message 1). */
		private List<NewsEntity> news;
		
		@Override
		protected void onPreExecute() {
			// The loading dialog appears only for full reloads; load-more runs without it.
			dialog = new LoadingDialog(activity, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String url = UrlConfig.orationsAll + "?" + params[0];
				String results = HttpUtils.getByHttpClient(activity, url, null, null);
				if (results != null) {
					JSONObject jsonObject = new JSONObject(results);
					int status = jsonObject.optInt("status");
					// optInt returns 0 for a missing key, so a reply without "status" counts as
					// success, and one without "pageCount" stops further paging.
					pageCount = jsonObject.optInt("pageCount");
					if (status == 0) {
						String data = jsonObject.getString("data");
						news = NewsEntity.parse(data);
						if (news != null) {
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
				// The parsed page travels to the UI thread inside message 1, where it replaces
				// list and resets page.
				handler.obtainMessage(1, news).sendToTarget();
			} else {
				// On failure the list and page stay unchanged; only the pull indicator closes.
				listView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * 获取更多信息列表
	 */
	class GetInfoMoreAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String url = UrlConfig.orationsAll + "?" + params[0];
				String results = HttpUtils.getByHttpClient(activity, url, null, null);
				if (results != null) {
					JSONObject jsonObject = new JSONObject(results);
					int status = jsonObject.optInt("status");
					pageCount = jsonObject.optInt("pageCount");
					if (status == 0) {
						String data = jsonObject.getString("data");
						// listMore is replaced with each newly parsed page, and message 2 carries
						// that object.
						listMore = NewsEntity.parse(data);
						if (listMore != null) {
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
				Message msg = new Message();
				msg.what = 2;
				msg.obj = listMore;
				handler.sendMessage(msg);
			} else {
				listView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	
	private Handler handler = new Handler(){

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list = (List<NewsEntity>) msg.obj;
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// page is reset to 1 so the next pull-up asks for page 2.
				page = 1;
				listView.onRefreshComplete();
				break;
				
			case 2:
				List<NewsEntity> lists = (List<NewsEntity>) msg.obj;
				if (lists != null) {
					// The new items are appended to whichever list object message 1 last
					// installed.
					for (int i = 0; i < lists.size(); i++) {
						list.add(lists.get(i));
					}
				}
				adapter.setList(list);
				adapter.notifyDataSetInvalidated();
				// page rises only after items have actually arrived, so a failed load-more leaves
				// it unchanged and the next pull asks for the same page.
				page++;
				listView.onRefreshComplete();
				break;
				
			case 3:
				// Reached when page has caught up with pageCount; the toast reports that the end
				// of the list has been reached.
				Toast.makeText(activity, "已到最后!", Toast.LENGTH_LONG).show();
				listView.onRefreshComplete();
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
