/*
 * Shows a shaking indicator when broadcast beacons match entries fetched from a server, and lists
 * the first matches in a popup. onMapSwitch stores the profile and starts PusherAsyncTask, which
 * replaces _approachList with the parsed server reply. BeaconsReceiver is registered from onResume
 * to onPause. It matches each broadcast's major and minor pairs against _approachList, refills
 * beaconList sorted by SortComparator and toggles the indicator. Tapping the indicator copies up
 * to three entries into showWindow, and beaconList is locked on both the receiver path and the
 * click path.
 */
package com.velverio.mapdemo.em.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.velverio.emei.R;
import com.velverio.emei.adapter.ApproachAdapter;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.ApproachEntity;
import com.velverio.emei.entity.SortComparator;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.ui.ExhibitorsDetailsActivity;
import com.velverio.emei.util.ShakeAnimator;
import com.velverio.map.ble.JCBLEDevice;
import com.velverio.mapdemo.em.IIndoorMap;
import com.velverio.mapdemo.em.datawrap.IApproach;
import com.velverio.mapdemo.em.datawrap.dbtables.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FragmentIndoorApproach extends	FragmentIndoorMapAbstract implements IApproach {
	/**
	 * Replaced as a whole by PusherAsyncTask. The receiver only reads it and writes each matched
	 * entry's RSSI.
	 */
	private List<ApproachEntity> _approachList = new ArrayList<ApproachEntity>();
	/**
	 * Created in onCreateView and used as the lock object, so it is null until the view exists.
	 */
	private List<ApproachEntity> beaconList;
	private RelativeLayout fragment_indoor_approach_layout;
	/**
	 * Set in onCreateView; the receiver skips broadcasts until then, because beaconList and the
	 * layout only exist after that point.
	 */
	private boolean isStart = false;
	private ObjectAnimator animator;

	private PopupWindow window;
	private Profile profile;

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			fragment_indoor_approach_layout.setVisibility(View.INVISIBLE);
			List<ApproachEntity> clickList = new ArrayList<ApproachEntity>();
			// Copies under the lock, so a later broadcast that clears beaconList does not change
			// the popup's list. Five matches give the first three; two matches give both.
			synchronized (beaconList) {
				if (beaconList.size() > 3) {
					clickList.add(beaconList.get(0));
					clickList.add(beaconList.get(1));
					clickList.add(beaconList.get(2));
				} else {
					clickList.addAll(beaconList);
				}
			}
			showWindow(v, clickList);
		}
	};
	private BroadcastReceiver _receiver = new BeaconsReceiver();
	private IntentFilter _intentFilterBeacons = new IntentFilter(IIndoorMap.ACTION_INDOOR_BEACONS);

	public FragmentIndoorApproach(IIndoorMap iMap) {
		super(iMap);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_em_indoor_approach, container, false);
		beaconList = new ArrayList<ApproachEntity>();
		fragment_indoor_approach_layout = (RelativeLayout) v.findViewById(R.id.fragment_indoor_approach_layout);
		fragment_indoor_approach_layout.setOnClickListener(clickListener);
		isStart = true;
		return v;
	}
	
	@Override
	public void closeClean() {
	}
	
	@Override
	public void onDeviceFind(List<JCBLEDevice> devs) {
	}

	@Override
	public void onMapSwitch(int floorNum, Profile profile) {
		this.profile = profile;
		// Each floor switch starts a new fetch. beaconList picks up the new entries only at the
		// next beacon broadcast.
		new PusherAsyncTask().execute();
	}

	/**
	 * Sizes the popup to 3/4 of the display width and 2/3 of its height, so a 1080x1920 display
	 * gives 810x1280. While the popup is shown, the activity window is dimmed to alpha 0.7.
	 */
	public void showWindow(View view, final List<ApproachEntity> beacons) {

		View windowview = LayoutInflater.from(_parent).inflate(
				R.layout.treasure_window_getchest, null);

		window = new PopupWindow(_parent);
		window.setWidth(_parent.getWindowManager().getDefaultDisplay().getWidth() * 3 / 4);
		window.setHeight(_parent.getWindowManager().getDefaultDisplay().getHeight() * 2 / 3);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(false);
		window.setContentView(windowview);
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.showAtLocation(view, Gravity.CENTER, 0, 0);
		// 背景顏色
		WindowManager.LayoutParams lp = _parent.getWindow()
				.getAttributes();
		lp.alpha = 0.7f;
		_parent.getWindow().setAttributes(lp);
		// Restores full opacity on any dismissal, including the close button below.
		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = _parent.getWindow()
						.getAttributes();
				lp.alpha = 1f;
				_parent.getWindow().setAttributes(lp);
			}
		});
		windowview.findViewById(R.id.treasure_statu_clone_layout)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						window.dismiss();
					}
				});

		ListView listView = (ListView) windowview.findViewById(R.id.news_list);
		ApproachAdapter adapter = new ApproachAdapter(_parent, beacons);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// beacons is the same list given to the adapter, so the clicked position indexes
				// the row the user saw.
				ApproachEntity approachEntity = beacons.get(position);
				Intent intent = new Intent();
				intent.setClass(_parent, ExhibitorsDetailsActivity.class);
				intent.putExtra("entity", approachEntity.getExhibitorId());
				startActivity(intent);
				_parent.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so the receiver only runs while the fragment is
		// resumed.
		_parent.registerReceiver(_receiver, _intentFilterBeacons);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		_parent.unregisterReceiver(_receiver);
	}

	private class BeaconsReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if( IIndoorMap.ACTION_INDOOR_BEACONS.equals(action) ){
				// A missing count extra reads as 0. A count of zero or less is ignored, leaving
				// the indicator and its animation as they were. The three arrays must hold at
				// least count entries.
				int count = intent.getIntExtra(IIndoorMap.KEY_COUNT, 0);
				if(count>0){
					int[] majors = intent.getIntArrayExtra(IIndoorMap.KEY_MAJORS);
					int[] minors = intent.getIntArrayExtra(IIndoorMap.KEY_MINORS);
					int[] rssis = intent.getIntArrayExtra(IIndoorMap.KEY_RSSIS);
					if(isStart){
						synchronized (beaconList) {
							beaconList.clear();
							// For each reported beacon, every _approachList entry with the same
							// major and minor gets that beacon's RSSI and is appended. An entry
							// matched by two reported beacons therefore appears twice.
							for (int i = 0; i < count; i++) {
								for (int j = 0; j < _approachList.size(); j++) {
									ApproachEntity approachEntity = _approachList.get(j);
									if (approachEntity.getMajor() == majors[i]
											&& approachEntity.getMinor() == minors[i]) {
										approachEntity.setRssi(rssis[i]);
										beaconList.add(approachEntity);
									}
								}
							}
							Collections.sort(beaconList, new SortComparator());
							if (beaconList.size() > 0) {
								fragment_indoor_approach_layout.setVisibility(View.VISIBLE);
								// Repeats until a broadcast without a match cancels it. Broadcasts
								// with a match while it runs start no other one.
								if (animator == null || !animator.isStarted()) {
									animator = ShakeAnimator.tada(fragment_indoor_approach_layout,1.0f);
									animator.setRepeatCount(ValueAnimator.INFINITE);
									animator.start();
								}
							}else {
								// No match hides the layout and cancels any running shake.
								fragment_indoor_approach_layout.setVisibility(View.INVISIBLE);
								fragment_indoor_approach_layout.clearAnimation();
								if (animator != null) {
									animator.cancel();
								}
							}
						}
					}

				}
			}
		}
		
	}

	/**
	 * Ignores its params and queries the pushers endpoint with the current profile's id and
	 * JCObjMask. It replaces _approachList only when the status is 0 and the data parses. Any
	 * other status or any exception returns false and keeps the old list.
	 */
	class PusherAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			String result;
			try {
				// profile is read on the background thread; onMapSwitch sets it before execute.
				result = HttpUtils
						.getByHttpClient(
								_parent,
										UrlConfig.pushers + "?JCObjId="
										+ profile.getId()
												+ "&JCObjMask="
												+ profile.JCObjMask, null, null);
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						// Kept only when it parses, so the receiver never sees a null list.
						List<ApproachEntity> parsed = ApproachEntity.parse(data);
						if (parsed != null) {
							_approachList = parsed;
							return true;
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	
}
