/*
 * Fetches news pages from the server into a pull-to-refresh list and opens a tapped item in
 * NewsDetailsActivity. Each fetch is a GetNewsAsyncTask for one page number: it requests that page
 * and records the server's pageCount. On success it either replaces list (page 1) or appends to
 * it, then sets page to the page it loaded. The refresh listener compares page with pageCount to
 * decide whether another page exists, and every path ends the refresh indicator. Only the first
 * load, started when the view is created, shows a loading dialog.
 */
package com.velverio.emei.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * The news tab: news 10 a page; pull down reloads page 1, pull up appends the next page.
 */
public class NewsListFragment extends Fragment {

	private static final int PAGE_SIZE = 10;

	private Activity activity;
	private PullToRefreshListView listView;
	private NewsInfoAdapter adapter;
	/**
	 * Shared with the adapter, which reads it directly. It is only changed in onPostExecute on the
	 * main thread, and each change is followed by notifyDataSetChanged.
	 */
	private List<NewsEntity> list = new ArrayList<NewsEntity>();
	/**
	 * The last page loaded successfully, 0 before any load. A failed load leaves it unchanged, so
	 * the next pull up asks for the same page again.
	 */
	private int page = 0;
	/**
	 * Total pages reported by the last successful response. It stays 0 until one arrives, so a
	 * pull up before that shows the end message.
	 */
	private int pageCount;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_list, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.news_list);
		adapter = new NewsInfoAdapter(activity, list);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(activity, NewsDetailsActivity.class);
				// position 0 is the list's pull header
				intent.putExtra("entity", list.get(position - 1));
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A shown header means a pull down, which always reloads from page 1; otherwise it
				// is a pull up. Example: at page 2 of pageCount 3 it asks for page 3; at page 3 of
				// 3 it shows the end toast.
				if (refreshView.isHeaderShown()) {
					new GetNewsAsyncTask(1, false).execute();
				} else if (page < pageCount) {
					new GetNewsAsyncTask(page + 1, false).execute();
				} else {
					Toast.makeText(activity, "已到最后!", Toast.LENGTH_LONG).show();
					// No task runs on this branch, so the indicator is closed here or it would
					// keep spinning.
					listView.onRefreshComplete();
				}
			}
		});
		new GetNewsAsyncTask(1, true).execute();
		return view;
	}

	/** Loads one page: page 1 replaces the list, later pages are appended. */
	class GetNewsAsyncTask extends AsyncTask<Void, Void, List<NewsEntity>> {

		private final int loadPage;
		private LoadingDialog dialog;

		GetNewsAsyncTask(int loadPage, boolean showDialog) {
			this.loadPage = loadPage;
			if (showDialog) {
				dialog = new LoadingDialog(activity, "正在加载");
			}
		}

		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected List<NewsEntity> doInBackground(Void... params) {
			try {
				// For page 2 this requests newsesAll with ?page=2&pageSize=10.
				String url = UrlConfig.newsesAll + "?page=" + loadPage + "&pageSize=" + PAGE_SIZE;
				String results = HttpUtils.getByHttpClient(activity, url, null, null);
				if (results != null) {
					JSONObject jsonObject = new JSONObject(results);
					// optInt returns 0 when status is missing, so a response without a status is
					// taken as success.
					if (jsonObject.optInt("status") == 0) {
						pageCount = jsonObject.optInt("pageCount");
						return NewsEntity.parse(jsonObject.getString("data"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null stands for a network failure, a non-zero status and a parse error alike;
			// onPostExecute then leaves the list unchanged.
			return null;
		}

		@Override
		protected void onPostExecute(List<NewsEntity> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				if (loadPage == 1) {
					list.clear();
				}
				list.addAll(result);
				// Set only after a success, so page always matches what the list holds.
				page = loadPage;
				adapter.notifyDataSetChanged();
			}
			// Called whether or not the load succeeded, so a failed pull still ends its indicator.
			listView.onRefreshComplete();
		}
	}
}
