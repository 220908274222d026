/*
 * Fetches the user's prize records from UrlConfig.prizes with the application's token and shows
 * them in a list. onCreateView seeds an empty list, builds the adapter in initControl and only
 * then starts GetNewsAsyncTask. The task swaps in the parsed list, updates the adapter, and shows
 * the status layout when nothing came back.
 */
package com.velverio.emei.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.adapter.PersonPriceAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.MyPrizeBean;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonPriceFragment extends Fragment {
	
	private ListView listView;
	private PersonPriceAdapter adapter;
	private Activity activity;
	private List<MyPrizeBean> list;
	private JCApplication jcApplication;
	private LoadingDialog dialog;
	/**
	 * Visible only when the list after a fetch is null or empty.
	 */
	private RelativeLayout statu_layout;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_person_prices, container, false);
		jcApplication = (JCApplication) activity.getApplication();
		// Gives the adapter a non-null list until the fetch returns.
		list = new ArrayList<MyPrizeBean>();
		// Has to run before the task starts, since onPostExecute touches adapter and statu_layout.
		initControl(rootView);
		new GetNewsAsyncTask().execute();
		return rootView;
	}

	private void initControl(View rootView){
		listView = (ListView) rootView.findViewById(R.id.listView);
		// The same token used for the request below is handed to the adapter.
		adapter = new PersonPriceAdapter(activity,list,jcApplication.getToken());
		listView.setAdapter(adapter);
		statu_layout = (RelativeLayout)rootView.findViewById(R.id.statu_layout);
	}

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
				String result = HttpUtils.getByHttpClient(activity,
						UrlConfig.prizes, null,jcApplication.getToken());
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// A missing or non-numeric status reads as 0 here and is accepted.
					int code = jsonObject.optInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						// Assigned from the background thread; any earlier list is dropped even if
						// this returns null.
						list = MyPrizeBean.parse(data);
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
			dialog.dismiss();
			// Based on list, not result, so a null or empty list shows the status layout.
			if((list != null && list.size() > 0)){
				statu_layout.setVisibility(View.GONE);
			}else{
				statu_layout.setVisibility(View.VISIBLE);
			}
			// On failure the adapter keeps whatever list it already had.
			if (result) {
				adapter.setList(list);
				adapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}
	
	
}
