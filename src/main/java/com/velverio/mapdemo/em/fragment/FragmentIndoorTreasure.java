/*
 * Runs an indoor treasure hunt on the map. The search button shows a spinning radar overlay while
 * a background task fetches the treasure list, then the handler replaces the map's treasure
 * markers with one per beacon. While the fragment is resumed, a broadcast receiver compares
 * scanned beacons against that list by major, minor and signal strength, and pops a full-screen
 * found window. That window's open button posts a loot request, whose result shows a chest popup
 * and drops the looted beacon's marker. beaconsList, treasureBean, window and foundBeaconsBean are
 * shared across these steps, so a search must succeed before beacons can match or a loot URL can
 * be built.
 */
package com.velverio.mapdemo.em.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.BeaconsBean;
import com.velverio.emei.entity.TreasureBean;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.popwin.OpenChestPopupWindow;
import com.velverio.emei.ui.PersonPriceActivity;
import com.velverio.map.geometry.Point;
import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.IIndoorMap;
import com.velverio.mapdemo.em.datawrap.BuildingLoc;
import com.velverio.mapdemo.em.datawrap.ITreasure;
import com.velverio.mapdemo.em.datawrap.dbtables.Profile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentIndoorTreasure extends FragmentIndoorMapAbstract implements ITreasure {
	private RelativeLayout backLayout;
	private ImageView top_back;
	private ImageView treasure_prize;
	private ImageView treasure_search;
	private PopupWindow window;
	private RelativeLayout treasure_layout;
	private ImageView anim_radar_pointer;
	private Animation anim;
	private List<BeaconsBean> beaconsList;
	private TreasureBean treasureBean;
	/**
	 * Set to false in onDestroy and checked before redrawing markers and before opening the found
	 * window, so late task results or broadcasts after destruction leave the UI alone.
	 */
	private Boolean isCurrent = true;

	/**
	 * The beacon last shown in the found window; the loot result looks it up by _id in beaconsList
	 * to remove its marker.
	 */
	private BeaconsBean foundBeaconsBean;
	/**
	 * Kept from onAttach because onCreateView, the click handlers and both task callbacks use it
	 * for context, the application and the window.
	 */
	private Activity activity;

	private View view;
	private JCApplication jcApplication;

	public FragmentIndoorTreasure(IIndoorMap iMap) {
		super(iMap);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_em_indoor_treasure, container, false);
		// Relies on activity being set in onAttach, which runs before onCreateView.
		jcApplication = (JCApplication) activity.getApplication();
		// Starts empty, so beacon broadcasts that arrive before a successful search match nothing.
		beaconsList = new ArrayList<BeaconsBean>();
		initControl(view);

		_iMap.mapInvalidate();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Beacon matching runs only between onResume and onPause; this pair must stay balanced,
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		_parent.registerReceiver(_receiver, _intentFilterBeacons);
	}

	@Override
	public void onPause() {
		super.onPause();
		_parent.unregisterReceiver(_receiver);
	}

	private void initControl(View view) {
		backLayout = (RelativeLayout) view.findViewById(R.id.top_back_layout);
		backLayout.setOnClickListener(clickListener);

		top_back = (ImageView) view.findViewById(R.id.top_back);
		top_back.setOnClickListener(clickListener);
		treasure_prize = (ImageView) view.findViewById(R.id.treasure_prize);
		treasure_prize.setOnClickListener(clickListener);
		treasure_search = (ImageView) view.findViewById(R.id.treasure_search);
		treasure_search.setOnClickListener(clickListener);
		treasure_layout = (RelativeLayout) view.findViewById(R.id.treasure_layout);
		anim = AnimationUtils.loadAnimation(activity, R.anim.rotate_anim);
		// A linear interpolator keeps the radar pointer rotating at a constant speed through each
		// cycle.
		anim.setInterpolator(new LinearInterpolator());
		anim_radar_pointer = (ImageView) view.findViewById(R.id.anim_radar_pointer);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_back_layout:
				activity.finish();
				activity.overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.top_back:
				activity.finish();
				activity.overridePendingTransition(0, R.anim.push_right_out);
				break;
			case R.id.treasure_prize:
				Intent intent = new Intent();
				intent.setClass(activity, PersonPriceActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.treasure_search:
				// The overlay and the spinning pointer stay up until TreasureAsyncTask's
				// onPostExecute sends message 1.
				treasure_layout.setVisibility(View.VISIBLE);
				anim_radar_pointer.startAnimation(anim);
				new TreasureAsyncTask().execute();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message 1 hides the radar overlay and stops the spin; message 2 rebuilds all treasure
	 * markers from treasureBean. Both are sent from onPostExecute on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				treasure_layout.setVisibility(View.GONE);
				anim_radar_pointer.clearAnimation();
				break;
			case 2:
				beaconsList.clear();
				_iMap.mapCleanAllTreasureMarker();
				// The list object cleared above is replaced by the beacon list of the freshly
				// parsed bean, which later broadcasts and loot results then read.
				beaconsList = treasureBean.getBeaconsBeans();
				List<Point> markerList = new ArrayList<>();
				// Decoded once and shared by every marker in the loop.
				Bitmap markerIcon = BitmapFactory.decodeResource(_parent.getResources(), R.drawable.treasure_chest_nopoint);
				for (BeaconsBean beaconsBean : beaconsList) {
					// One list is reused: clearing it on each pass makes every marker call carry
					// exactly one point, built with longitude as x and latitude as y.
					markerList.clear();
					markerList.add(new Point(beaconsBean.longitude, beaconsBean.latitude));
					_iMap.mapAddTreasureMarker(beaconsBean.getJCObjId(), markerList, markerIcon);
				}
				// Called once, after all markers have been added.
				_iMap.mapTreasureDataUpdate();

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onTreasureMarkerClick(BuildingLoc loc, int id) {
		LogManager.amLog("&&&&&&&&&&&&&&&&&&&&&& id:" + id + ", floor:" + loc.floorNum + ", x:" + loc.floorX + ", y:" + loc.floorY);
	}

	@Override
	public void onMapSwitch(int floorNum, Profile profile) {

	}

	private IntentFilter _intentFilterBeacons = new IntentFilter(IIndoorMap.ACTION_INDOOR_BEACONS);
	private BroadcastReceiver _receiver = new BeaconsReceiver();

	// Shows the found dialog when a scanned beacon matches a treasure and its signal is strong enough
	private class BeaconsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (IIndoorMap.ACTION_INDOOR_BEACONS.equals(action)) {
				// A missing count extra defaults to 0, so the broadcast is ignored.
				int count = intent.getIntExtra(IIndoorMap.KEY_COUNT, 0);
				if (count > 0) {
					int[] majors = intent.getIntArrayExtra(IIndoorMap.KEY_MAJORS);
					int[] minors = intent.getIntArrayExtra(IIndoorMap.KEY_MINORS);
					int[] rssis = intent.getIntArrayExtra(IIndoorMap.KEY_RSSIS);
					if (majors == null || minors == null || rssis == null) {
						return;
					}
					// Clamps to the shortest array so index i is valid in all three; for example,
					// a count of 5 with a 3-element rssis array loops 3 times.
					count = Math.min(count, Math.min(majors.length, Math.min(minors.length, rssis.length)));
					for (int i = 0; i < count; i++) {
						for (int j = 0; j < beaconsList.size(); j++) {
							BeaconsBean beaconsBean = beaconsList.get(j);
							// A bean matches on equal major and minor when the reading is at least
							// the bean's threshold; with a threshold of -70, a reading of -60
							// passes and -80 fails.
							if (majors[i] == beaconsBean.getMajor() && minors[i] == beaconsBean.getMinor() && rssis[i] >= beaconsBean.getRssi()) {
								if (isCurrent) {
									// Opens a window only if none exists or the existing one is
									// hidden, so repeated scans of the same beacon don't stack
									// windows.
									if (window != null) {
										if (!window.isShowing()) {
											showFound(beaconsBean);
										}
									} else {
										showFound(beaconsBean);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a popup sized to the whole display, dims the activity window to alpha 0.7 while it is
	 * up and restores 1 when it is dismissed.
	 */
	private void showFound(BeaconsBean beacons) {
		foundBeaconsBean = beacons;

		View windowview = LayoutInflater.from(activity).inflate(R.layout.treasure_window_found, null);
		window = new PopupWindow(activity);
		window.setWidth(activity.getWindowManager().getDefaultDisplay().getWidth());
		window.setHeight(activity.getWindowManager().getDefaultDisplay().getHeight());
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(false);
		window.setContentView(windowview);

		window.setAnimationStyle(android.R.style.Animation_Dialog);
		// Anchored to the fragment's root view, so onCreateView must have run first.
		window.showAtLocation(view, Gravity.CENTER, 0, 0);

		android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});

		windowview.findViewById(R.id.treasure_statu_clone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				// Clearing the field lets the receiver open a new found window on the next
				// matching scan.
				window = null;
			}
		});

		windowview.findViewById(R.id.treasure_statu_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					JSONObject params = new JSONObject();
					// Sends the uuid, major and minor of the beacon captured when this window was
					// built; LootAsyncTask handles the reply.
					params.put("uuid", beacons.getUuid());
					params.put("major", beacons.getMajor());
					params.put("minor", beacons.getMinor());
					new LootAsyncTask().execute(params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCurrent = false;
	}

	/**
	 * Its params are ignored. The task returns true only when the response status is 0 and the
	 * data parses to a non-null bean; any network or JSON exception yields false.
	 */
	class TreasureAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils.getByHttpClient(activity, UrlConfig.treasure, null, jcApplication.getToken());
				System.out.println("result: " + result);
				// Runs on the background thread and holds the result for two more seconds, so the
				// radar overlay stays up at least that long after the response.
				Thread.sleep(2000);
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				if (code == 0) {
					String data = jsonObject.getString("data");
					treasureBean = TreasureBean.parse(data);
					if (treasureBean != null) {
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			// The overlay is hidden on both outcomes. Markers are rebuilt only if the fragment is
			// still current, and a failure shows a short toast instead.
			handler.sendEmptyMessage(1);
			if (result) {
				if (isCurrent) {
					handler.sendEmptyMessage(2);
				}
			} else {
				Toast.makeText(activity, "没有搜索到寻宝活动!", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Posts to UrlConfig.loot followed by the treasure id and "/loot", so treasureBean must come
	 * from a successful search; only response status 0 counts as success.
	 */
	class LootAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils.postByHttpClient(activity, UrlConfig.loot + treasureBean.get_id() + "/loot", params[0],
						jcApplication.getToken());

				System.out.println("result: " + result);
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				if (code == 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			// The chest popup is shown on both outcomes, and the found flag tells it which case it
			// is.
			OpenChestPopupWindow openChestPopupWindow = new OpenChestPopupWindow(activity, view);
			if (result) {
				openChestPopupWindow.setFound(true);
				int foundIndex = -1;
				// Keeps the last matching index, or -1 if the looted beacon is no longer in the
				// list, in which case nothing is removed.
				for (int i = 0; i < beaconsList.size(); i++) {
					BeaconsBean beaconsBean = beaconsList.get(i);
					if ((beaconsBean._id).equals(foundBeaconsBean.get_id())) {
						foundIndex = i;
					}
				}
				// Clears every marker and redraws the remaining beacons, the same way the handler
				// does for message 2.
				_iMap.mapCleanAllTreasureMarker();
				if (foundIndex >= 0)
					beaconsList.remove(foundIndex);
				List<Point> markerList = new ArrayList<>();
				Bitmap markerIcon = BitmapFactory.decodeResource(_parent.getResources(), R.drawable.treasure_chest_nopoint);
				for (BeaconsBean beaconsBean : beaconsList) {
					markerList.clear();
					markerList.add(new Point(beaconsBean.longitude, beaconsBean.latitude));
					_iMap.mapAddTreasureMarker(beaconsBean.getJCObjId(), markerList, markerIcon);
				}
				_iMap.mapTreasureDataUpdate();
			} else {
				openChestPopupWindow.setFound(false);
			}
			openChestPopupWindow.showWindow();
			// null when the found window was closed before the result came
			if (window != null)
				window.dismiss();
			super.onPostExecute(result);
		}

	}

	@Override
	public void closeClean() {
		// Markers are cleared before the fragment removes itself, so none stay on the map after it
		// closes.
		_iMap.mapCleanAllTreasureMarker();
		removeSelf();
	}

}
