/*
 * Loads a list of NewsEntity items from one configured URL and shows them in a ListView; tapping a
 * row opens ExhibiCampaignDetailsActivity for that item. onCreateView builds an empty list and
 * adapter, then starts GetNewsAsyncTask, which shows a loading dialog, fetches and parses in the
 * background, and on success sends message 1 to the handler so the adapter receives the new list.
 * The list field is shared by the background task, the handler and the click listener.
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
import android.widget.ListView;

import com.velverio.emei.R;
import com.velverio.emei.adapter.ExhibiCampaignAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.ui.ExhibiCampaignDetailsActivity;
import com.velverio.emei.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExhibiCampaignFragment extends Fragment{

	public static final String TAG = "ExhibiCampaignFragment";

	/**
	 * Saved in onAttach and used as the context for the adapter, the dialog, the HTTP call and the
	 * detail Intent.
	 */
	private Activity activity;
	private ListView listView;
	private ExhibiCampaignAdapter adapter;

	/**
	 * Starts as an empty list so the adapter has data before the fetch; doInBackground then
	 * reassigns it to whatever parseCampaign returns.
	 */
	private List<NewsEntity> list;

	private LoadingDialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exhibi_campaign, null);
		list = new ArrayList<NewsEntity>();
		initControl(view);
		// Started after initControl, so the adapter already exists when the handler later uses it.
		new GetNewsAsyncTask().execute();
		return view;
	}

	private void initControl(View view) {
		listView = (ListView) view.findViewById(R.id.news_list);
		adapter = new ExhibiCampaignAdapter(activity, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	class GetNewsAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(activity, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String result = HttpUtils.getByHttpClient(activity, UrlConfig.exhibition_campaign, null, null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// optInt yields 0 when "status" is missing or not a number, so such a body
					// passes this check; a missing "data" then makes getString throw, and the
					// catch below returns false.
					int code = jsonObject.optInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						list = NewsEntity.parseCampaign(data);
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
			if (dialog != null) dialog.dismiss();
			// On false no message is sent, so the list on screen is left unchanged.
			if (result) handler.sendEmptyMessage(1);
			super.onPostExecute(result);
		}
		
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes directly into the list field, the same list the handler gave
			// the adapter.
			NewsEntity newsEntity = list.get(position);
			Intent intent = new Intent();
			intent.setClass(activity, ExhibiCampaignDetailsActivity.class);
			// To pass the entity as an extra, NewsEntity has to compile against one of putExtra's
			// Serializable or Parcelable overloads.
			intent.putExtra("entity", newsEntity);
			startActivity(intent);
			// Called right after startActivity so these slide animations replace the default
			// transition.
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	};
}
