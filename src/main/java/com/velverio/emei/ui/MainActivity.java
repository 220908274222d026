/*
 * Drives the home screen: it wires two auto-scrolling news galleries, six feature tiles and the
 * side buttons, then starts background tasks that fetch two news lists, check the saved login
 * token and extract the app's assets. Each news task hands its parsed list to the UI-thread
 * handler as message 1 or 2, which replaces listNews or listNewsInfo and rebuilds that gallery's
 * adapter; message 1 also rebuilds the row of indicator dots, whose view ids are list indices.
 * Features that need a login read the token held by the application object, which the profile task
 * clears when the server reports no login. Every resume after a pause refetches all three, and the
 * gallery timers run only between resume and pause.
 */
package com.velverio.emei.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.GlobalExceptionHandler;
import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.adapter.GalleryAdapter;
import com.velverio.emei.adapter.GalleryNewsInfoAdapter;
import com.velverio.emei.ar.JcActivity;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.NewsEntity;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.widget.MyGallery;
import com.velverio.emei.widget.MyInfoGallery;
import com.velverio.emei.widget.SystemBarTintManager;
import com.velverio.mapdemo.em.ActivityEMIndoor;
import com.velverio.mapdemo.em.ActivityEMOutdoor;
import com.velverio.slidingmenu.lib.SlidingMenu;
import com.metaio.tools.io.AssetsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends SlidingBaseActivity {

	private SlidingMenu sm;
	private RelativeLayout main_person_sliding,main_gallery_more;
	private LinearLayout main_venue_layout, main_guide_layout,
			main_surround_layout, main_navigation_layout, main_hunt_layout,
			main_news_layout;
	private TextView main_gallery_title;
	private MyGallery gallery;
	private MyInfoGallery gallery_info;
	private LinearLayout ll_focus_indicator_container;
	private GalleryAdapter galleryAdapter;
	private GalleryNewsInfoAdapter infoAdapter;
	private ImageView main_scanning_ar;

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Index, and thus view id, of the dot now highlighted; the selection listener un-highlights it
	 * before lighting the new one, and rebuilding the dots resets it to 0.
	 */
	private int preSelImgIndex = 0;

	private List<NewsEntity> listNews;
	private List<NewsEntity> listNewsInfo;
	private JCApplication jcApplication ;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime;
	/**
	 * Lets onResume tell the first resume, whose fetches onCreate already started, from later ones
	 * that must refetch.
	 */
	private boolean wasPaused=false;
	
	private AssetsExtracter task ;

	/**
	 * Built on the main thread with no looper given, so it binds to the UI looper and every list
	 * swap and adapter change runs on the thread that reads the lists.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The whole list is replaced, not merged, so a refetch shows exactly what the
				// server last returned.
				listNews = (List<NewsEntity>) msg.obj;
				// Dots are rebuilt before the adapter is set, since setting the adapter can fire a
				// selection that looks up the dot for index 0.
				InitFocusIndicatorContainer();
				galleryAdapter = new GalleryAdapter(MainActivity.this, listNews);
				gallery.setAdapter(galleryAdapter);
				gallery.setFocusable(true);
				break;
			case 2:
				listNewsInfo = (List<NewsEntity>) msg.obj;
				infoAdapter = new GalleryNewsInfoAdapter(MainActivity.this,
						listNewsInfo);
				gallery_info.setAdapter(infoAdapter);
				gallery_info.setFocusable(true);

				break;
			}
			super.handleMessage(msg);
		}
	};

	private OnItemSelectedListener selectedListener = new OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Guards the modulo and the dot lookups, which fail on an empty list.
			if (listNews.size() > 0) {
				// Gallery positions can exceed the list size, so they wrap: with 3 news items,
				// position 7 gives 7 % 3 = 1, the second item and the dot with id 1.
				int i = position % listNews.size();
				main_gallery_title
						.setText(listNews.get(i).getSubject().toString());
				// Dot ids are list indices assigned when the dots were built, so findViewById on
				// the container returns the dot for that index.
				ImageView preSelImg = (ImageView) ll_focus_indicator_container
						.findViewById(preSelImgIndex);
				preSelImg.setImageDrawable((MainActivity.this.getResources()
						.getDrawable(R.drawable.ic_focus)));
				ImageView curSelImg = (ImageView) ll_focus_indicator_container
						.findViewById(i);
				curSelImg.setImageDrawable((MainActivity.this.getResources()
						.getDrawable(R.drawable.ic_focus_select)));
				preSelImgIndex = i;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Same wrapping as the selection listener, so a click on position 7 of a 3-item list
			// opens item 1.
			NewsEntity newsEntity = listNews.get(position % listNews.size());

			Intent intent = new Intent();
			intent.setClass(MainActivity.this, NewsDetailsActivity.class);
			intent.putExtra("entity", newsEntity);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
	
	private OnItemClickListener itemInfoClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Wraps the position by the second list's own size, which is independent of listNews.
			NewsEntity newsEntity = listNewsInfo.get(position % listNewsInfo.size());
			
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, NewsDetailsActivity.class);
			intent.putExtra("entity", newsEntity);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	private OnClickListener menuClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			switch (v.getId()) {
			case R.id.main_venue_layout:
				intent.setClass(MainActivity.this, VenueActivity.class);
				break;
			case R.id.main_guide_layout:
				intent.setClass(MainActivity.this, ExhibiGuideActivity.class);
				break;
			case R.id.main_surround_layout:
				intent.setClass(MainActivity.this, ActivityEMOutdoor.class);
				break;
			case R.id.main_navigation_layout:
				intent.setClass(MainActivity.this, ActivityEMIndoor.class);
				intent.putExtra("type", "normal");
				break;
			case R.id.main_hunt_layout:
				
				// A null token means no login, so the hunt feature sends the user to registration;
				// the profile task can set it to null at any time after startup.
				if(jcApplication.getToken() == null){
					intent.setClass(MainActivity.this, RegisterActivity.class);
				}else{
					intent.setClass(MainActivity.this, ActivityEMIndoor.class);
					intent.putExtra("type", "treasure");
				}
				break;
			case R.id.main_news_layout:
				
				// Same login gate as the hunt tile, but a logged-in user reaches the info centre.
				if(jcApplication.getToken() == null){
					intent.setClass(MainActivity.this, RegisterActivity.class);
				}else{
					intent.setClass(MainActivity.this, InfoCentreActivity.class);	
				}
				
				break;
			default:
				break;
			}
			// Starts whatever class the matched case set.
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	private OnClickListener sideClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.main_person_sliding:
				
				// The side menu opens only with a token; without one the user goes to registration
				// and the menu stays shut.
				if(jcApplication.getToken() == null){
					intent.setClass(MainActivity.this, RegisterActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					sm.showMenu();
				}
				break;
			case R.id.main_scanning_ar:
				intent.setClass(MainActivity.this, JcActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.main_gallery_more:
				
				intent.setClass(MainActivity.this, NewsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Replaces the process-wide default handler each time this activity is created, so
		// uncaught exceptions on any thread go to GlobalExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(
				this));

		// The translucent status flag exists from KitKat (API 19) on, matching the method's
		// TargetApi.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.black);

		// The application object holds the login token shared by the click listeners and the
		// profile task.
		jcApplication = (JCApplication) getApplication();
		
		// Both lists exist before any listener or onResume reads them, so size() calls are valid
		// before the first fetch completes.
		listNews = new ArrayList<NewsEntity>();
		listNewsInfo = new ArrayList<NewsEntity>();
		initControl();
		bluetoothOpen();

		
		// Three independent tasks; their results arrive in no fixed order, and each news task only
		// touches its own gallery.
		new GetNewsAsyncTask().execute();
		new GetNewsInfoAsyncTask().execute();
		new GetProfileAsyncTask().execute();
		
		// Kept in a field; its result is never read here.
		task =new AssetsExtracter();
		task.execute(0);
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// OR sets the translucent bit without disturbing the other window flags.
			winParams.flags |= bits;
		} else {
			// AND with the complement clears only that bit.
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/** 初始化控件 */
	private void initControl() {

		sm = getSlidingMenu();
		main_person_sliding = (RelativeLayout) findViewById(R.id.main_person_sliding);
		main_person_sliding.setOnClickListener(sideClickListener);

		main_gallery_title = (TextView) findViewById(R.id.main_gallery_title);
		main_gallery_more = (RelativeLayout) findViewById(R.id.main_gallery_more);
		main_gallery_more.setOnClickListener(sideClickListener);
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		gallery = (MyGallery) findViewById(R.id.main_gallery);
		gallery.setOnItemSelectedListener(selectedListener);
		gallery.setOnItemClickListener(itemClickListener);
		
		gallery_info = (MyInfoGallery) findViewById(R.id.main_gallery_info);
		gallery_info.setOnItemClickListener(itemInfoClickListener);

		// 菜单项
		main_venue_layout = (LinearLayout) findViewById(R.id.main_venue_layout);
		main_guide_layout = (LinearLayout) findViewById(R.id.main_guide_layout);
		main_surround_layout = (LinearLayout) findViewById(R.id.main_surround_layout);
		main_navigation_layout = (LinearLayout) findViewById(R.id.main_navigation_layout);
		main_hunt_layout = (LinearLayout) findViewById(R.id.main_hunt_layout);
		main_news_layout = (LinearLayout) findViewById(R.id.main_news_layout);

		main_venue_layout.setOnClickListener(menuClickListener);
		main_guide_layout.setOnClickListener(menuClickListener);
		main_surround_layout.setOnClickListener(menuClickListener);
		main_navigation_layout.setOnClickListener(menuClickListener);
		main_hunt_layout.setOnClickListener(menuClickListener);
		main_news_layout.setOnClickListener(menuClickListener);

		main_scanning_ar = (ImageView) findViewById(R.id.main_scanning_ar);
		main_scanning_ar.setOnClickListener(sideClickListener);
	}

	/** 初始化图标索引点 */
	private void InitFocusIndicatorContainer() {
		// Old dots are dropped so the count always equals the new list's size.
		ll_focus_indicator_container.removeAllViews();
		// the dots are new: the previous selection's dot may no longer exist
		preSelImgIndex = 0;
		for (int i = 0; i < listNews.size(); i++) {
			ImageView dot = new ImageView(this);
			// The id equals the list index, which is how the selection listener finds this dot
			// again.
			dot.setId(i);
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			// A fixed 24 by 24 size in raw pixels, with 4 of padding on each side.
			dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
			dot.setPadding(4, 4, 4, 4);
			dot.setImageResource(R.drawable.ic_focus);
			ll_focus_indicator_container.addView(dot);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume after the first pause, picking up server changes and token
		// expiry made while the screen was hidden.
		if(wasPaused){
			new GetNewsAsyncTask().execute();
			new GetNewsInfoAsyncTask().execute();
			new GetProfileAsyncTask().execute();
		}
		// Timers start only for non-empty lists; onPause stops both, so they never run while the
		// screen is hidden.
		if (listNews.size() > 0) {
			gallery.startTimer();
		}
		if (listNewsInfo.size() > 0) {
			gallery_info.startTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		wasPaused = true;
		gallery.stopTimer();
		gallery_info.stopTimer();
	}
	
	/**
	 * 蓝牙
	 */
	private void bluetoothOpen() {
		// 检查设备是否支持BLE
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Only warns; the code still goes on to ask for the Bluetooth adapter.
			Toast.makeText(this, "该设备不支持蓝牙.", Toast.LENGTH_SHORT).show();
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 判断蓝牙是否开启
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 1 is matched in onActivityResult to report a refusal.
				startActivityForResult(enableBtIntent, 1);
			}
		} else {
			Toast.makeText(this, "该设备不支持蓝牙.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the Bluetooth request uses code 1; other results pass straight to the superclass.
		if (requestCode == 1) {
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, "设备蓝牙未打开", Toast.LENGTH_LONG).show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit: a press at t shows the hint and stores t; a
			// second at t+1500 gives 1500, not over 2000, so the app closes.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process after finishing, not just this activity.
				System.exit(0);
			}
			// Consuming the press keeps the default back action from closing the screen on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提取安卓本地assets资源
	 */
	private class AssetsExtracter extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				AssetsManager.extractAllAssets(getApplicationContext(), true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// True is returned even when extraction threw, so the result does not report success.
			return true;
		}
	}

	class GetNewsAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		/** The news read, taken into listNews by message 1, on the UI thread that reads it. */
		private List<NewsEntity> news;

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils.getByHttpClient(MainActivity.this,
						UrlConfig.newses, null, null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// A missing status field throws into the catch and the task reports false,
					// leaving the current list on screen.
					int code = jsonObject.getInt("status");
					if (code == 0) {
						String data = jsonObject.getString("data");
						// Stored in the task's field rather than returned, since doInBackground
						// may only return a Boolean; a null parse counts as failure.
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

		protected void onPostExecute(Boolean result) {
			if(result){
				// Failed fetches send nothing, so the gallery keeps its previous content.
				handler.obtainMessage(1, news).sendToTarget();
			}
			super.onPostExecute(result);
		}
	};
	
	class GetNewsInfoAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		/** The orations read, taken into listNewsInfo by message 2, on the UI thread that reads it. */
		private List<NewsEntity> news;

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils.getByHttpClient(MainActivity.this,
						UrlConfig.orations, null, null);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("status");
					if (code == 0) {
							String data = jsonObject.getString("data");
							news = NewsEntity.parse(data);
							if (news != null) {
								return true;
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			return false;
		}
		
		protected void onPostExecute(Boolean result) {
			if(result){
				// Message 2 updates only the second gallery and its list.
				handler.obtainMessage(2, news).sendToTarget();
			}
			super.onPostExecute(result);
		}
	};
	
	class GetProfileAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils.getByHttpClient(MainActivity.this,
						UrlConfig.profile, null, jcApplication.getToken());
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// Only a response whose msg contains the not-logged-in phrase gives true; a
					// missing msg field throws and leaves the token alone.
					if(jsonObject.getString("msg").contains("尚未登录")){
						return true;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so clearing the token takes effect for the next tile or
			// side-button click.
			if(result){
				// 登录已失效，清除本地token
				jcApplication.setToken(null);
			}
			super.onPostExecute(result);
		}
	};

}
