/*
 * Loads ExhibitorsEntity items, sorts them by the first pinyin letter of each title, and shows
 * them in a ListView with a letter sidebar. GetNewsAsyncTask fetches the exhibitors URL, parses
 * the data, gives each item a sort letter in filledData and sorts with PinyinComparator, all on
 * the background thread; on success the handler passes the list to the adapter. Touching a sidebar
 * letter scrolls to that letter's first row, and tapping a row opens ExhibitorsDetailsActivity
 * with the item's id.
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
import android.widget.TextView;

import com.velverio.emei.R;
import com.velverio.emei.adapter.ExhibiInfoAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.ExhibitorsEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.ui.ExhibitorsDetailsActivity;
import com.velverio.emei.util.CharacterParser;
import com.velverio.emei.util.PinyinComparator;
import com.velverio.emei.widget.LoadingDialog;
import com.velverio.emei.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ExhibiInfoFragment extends Fragment{

	public static final String TAG = "ExhibiInfoFragment";

	private Activity activity;
	private ListView listView;
	private TextView dialogText;
	private ExhibiInfoAdapter adapter;
	
	private SideBar sideBar;
	/**
	 * Obtained through getInstance in initControl; filledData uses it from the background thread
	 * to turn titles into pinyin.
	 */
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	/**
	 * Empty until a fetch succeeds; after that it holds the sorted list that the adapter, the
	 * sidebar jump and the click listener all index into.
	 */
	private List<ExhibitorsEntity> list;

	private LoadingDialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_exhibi_info, null);
		list = new ArrayList<ExhibitorsEntity>();
		initControl(view);
		new GetNewsAsyncTask().execute();
		return view;
	}

	private void initControl(View view) {
		listView = (ListView) view.findViewById(R.id.news_list);
		adapter = new ExhibiInfoAdapter(activity, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		// The sidebar is given the overlay TextView, and its letter-change callback is registered
		// here.
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialogText = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		characterParser= CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar.setOnTouchingLetterChangedListener(changedListener);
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
				String result = HttpUtils.getByHttpClient(activity, UrlConfig.exhibitors, null, null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.optInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						// Parsing into a local keeps the list field unchanged when parse returns
						// null.
						List<ExhibitorsEntity> parsed = ExhibitorsEntity.parse(data);
						if (parsed != null) {
							list = filledData(parsed);
							// Sorting runs only after filledData has set a sort letter on every
							// item, and it reorders the new list in place.
							Collections.sort(list, pinyinComparator);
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
			if (dialog != null) dialog.dismiss();
			if (result) handler.sendEmptyMessage(1);
			super.onPostExecute(result);
		}
	}

	/**
	 * Sets each entity's sort letter in place and copies the references into a new list in the
	 * same order. A title whose pinyin is "beijing" gets "B". One whose pinyin starts with "3"
	 * gets "#", since "3" does not match [A-Z]. If getSelling returns an empty string, substring
	 * throws, and doInBackground's catch makes the whole load report false.
	 */
	private List<ExhibitorsEntity> filledData(List<ExhibitorsEntity> list){
		List<ExhibitorsEntity> mSortList = new ArrayList<ExhibitorsEntity>();

		for(int i=0; i<list.size(); i++){
			ExhibitorsEntity exhibitorsEntity = list.get(i);
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(exhibitorsEntity.getTitle());
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				exhibitorsEntity.setSortLetters(sortString.toUpperCase());
			}else{
				exhibitorsEntity.setSortLetters("#");
			}
			mSortList.add(exhibitorsEntity);
		}
		return mSortList;

	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The adapter gets the same sorted list, so row positions match the list field
				// used by the click listener.
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	private SideBar.OnTouchingLetterChangedListener changedListener = new SideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = adapter.getPositionForSection(s.charAt(0));
			if(position != -1){
				listView.setSelection(position);
			}

		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ExhibitorsEntity exhibitorsEntity = list.get(position);
			Intent intent = new Intent();
			intent.setClass(activity, ExhibitorsDetailsActivity.class);
			// Only the id from get_id is sent as the extra, not the whole entity.
			intent.putExtra("entity", exhibitorsEntity.get_id());
			startActivity(intent);
			// Applied right after startActivity so these slide animations replace the default
			// transition.
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
	};
}
