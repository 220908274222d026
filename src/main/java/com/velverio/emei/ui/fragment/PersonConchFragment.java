/*
 * Shows the user's treasure list fetched from UrlConfig.treasures and offers two buttons that open
 * the exchange and lucky-draw screens. onAttach must run first so that activity is set.
 * onCreateView then builds an empty list, hands it to the adapter in initControl and starts
 * GetNewsAsyncTask. The task replaces list on a background thread; back on the UI thread it pushes
 * the list into the adapter and toggles the status layout.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.adapter.PersonConchAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.FoundTreasureBean;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.ui.ExchangePrizesActivity;
import com.velverio.emei.ui.LuckDrawActivity;
import com.velverio.emei.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonConchFragment extends Fragment {

	private ListView listView;
	private PersonConchAdapter adapter;
	private Button ticket; //兑换
	private Button  lucky_draw; //抽奖
	private Activity activity;
	private List<FoundTreasureBean> list;//数据集合
	private JCApplication jcApplication;

	private LoadingDialog dialog;
	/**
	 * Shown when the fetched list is null or empty and hidden otherwise; onPostExecute sets it
	 * after every fetch.
	 */
	private RelativeLayout statu_layout;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept because onCreateView, the click listener and the task all need it as their Context
		// and to reach the Application.
		this.activity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_person_conch, container, false);
		jcApplication = (JCApplication) activity.getApplication();
		// Starts empty so the adapter holds a non-null list before the fetch finishes.
		list = new ArrayList<FoundTreasureBean>();
		// Must come before execute(), because onPostExecute uses adapter and statu_layout, which
		// initControl assigns.
		initControl(rootView);
		new GetNewsAsyncTask().execute();
		return rootView;
	}

	private void initControl(View rootView){
		listView = (ListView) rootView.findViewById(R.id.listView_conch);
		adapter = new PersonConchAdapter(activity,list,jcApplication.getToken());
		listView.setAdapter(adapter);
		ticket = (Button)rootView.findViewById(R.id.ticket);
		lucky_draw = (Button)rootView.findViewById(R.id.lucky_draw);
		ticket.setOnClickListener(clickListener);
		lucky_draw.setOnClickListener(clickListener);
		statu_layout = (RelativeLayout)rootView.findViewById(R.id.statu_layout);
	}

	/**
	 * Both buttons share this listener. The view id picks the target activity, and either launch
	 * gets the same slide-left transition.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.ticket:
				intent.setClass(activity, ExchangePrizesActivity.class);
				break;
			case R.id.lucky_draw:
				intent.setClass(activity, LuckDrawActivity.class);
				break;
			}
			startActivity(intent);
			// Called right after startActivity so that these animations replace the default
			// transition for this launch.
			activity.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	};

	/**
	 * Fetches the list once per execute(); params are never read.
	 */
	class GetNewsAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(activity, "正在加载");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs off the UI thread. A null result skips parsing, so false is returned and
				// list keeps its previous value.
				String result = HttpUtils.getByHttpClient(activity,
						UrlConfig.treasures, null,jcApplication.getToken());
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// optInt gives 0 when status is missing or not numeric, and 0 is the only
					// value accepted below.
					int code = jsonObject.optInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						// Replaces the field from the background thread; onPostExecute reads it
						// afterwards on the UI thread.
						list = FoundTreasureBean.parse(data);
						if(list != null){
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on a null result, a non-zero status, a null parse or any exception,
			// including a JSON error.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			// Decided from list rather than result, so both an empty list and a null list show the
			// status layout.
			if((list != null && list.size() > 0)){
				statu_layout.setVisibility(View.GONE);
			}else{
				statu_layout.setVisibility(View.VISIBLE);
			}
			// Only a successful fetch replaces the adapter's data; after a failure the adapter
			// keeps its earlier list.
			if (result) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
	
	
}
