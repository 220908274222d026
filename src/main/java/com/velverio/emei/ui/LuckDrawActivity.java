/*
 * Shows a prize wheel, loads the draw cost and the three prize names, and on each tap of the start
 * button asks the server for a draw result and spins the wheel to a sector that matches it. Both
 * requests run as AsyncTasks that share the loading dialog field. GetPrizeAsyncTask stores the
 * result kind in type and then posts message 1 to the main handler, which maps that kind to a
 * sector index and an angle. ScannerThread turns the wheel in small steps on its own looper and
 * posts each new angle back to the main thread, and onDestroy shuts that looper down.
 */
package com.velverio.emei.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velverio.emei.JCApplication;
import com.velverio.emei.R;
import com.velverio.emei.config.UrlConfig;
import com.velverio.emei.entity.RouletteBean;
import com.velverio.emei.https.HttpUtils;
import com.velverio.emei.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * 抽奖的activity
 */
public class LuckDrawActivity extends Activity {
	
	private ImageView back;
	private TextView luck_unm;
	private TextView luck_prize_first;
	private TextView luck_prize_two;
	private TextView luck_prize_three;
	private ImageView luck_runner_bg_layout;
	private ImageView luck_runner_start;
	
	/**
	 * Created and started in onCreate and stopped in onDestroy, so it outlives every spin in
	 * between.
	 */
	private ScannerThread scannerThread;
	private JCApplication jcApplication;
	/**
	 * Result kind of the last successful draw, compared by the handler against no, first, second
	 * and third; written on the task's background thread and read on the main thread after message
	 * 1 arrives.
	 */
	private String type;
	private RouletteBean rouletteBean;
	/**
	 * Loading dialog of whichever request started last; each task's onPreExecute replaces it and
	 * its onPostExecute dismisses it.
	 */
	private LoadingDialog dialog;
	
	/**
	 * Twelve 30-degree sectors, indices 0 to 11: first prize sits at 5 and 11, second at 3 and 9,
	 * third at 7, and noPrize holds the other seven, so every index appears exactly once.
	 */
	private int first[] = {5,11};
	private int second[] = {3,9};
	private int three = 7;
	private int noPrize[] = {0,1,2,4,6,8,10};
	
	/**
	 * Toast text for a failed draw: it keeps this value when the request or parse throws before
	 * the response's msg is read, and holds that msg otherwise.
	 */
	private String errorMsg = "连接失败";
	/**
	 * Created on the main thread, so a spin is always started from the UI thread after
	 * GetPrizeAsyncTask succeeds.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: 
				// type is written by GetPrizeAsyncTask before this message is sent; a value that
				// matches no branch leaves the wheel where it is.
				if(type.equals("no")){
					// Math.random()*7 truncates to 0 to 6, always a valid index into noPrize; the
					// *2 below likewise picks one of the two entries.
					int noLap = (int)(Math.random()*7);
					int _angleIndex = noPrize[noLap];
					float _angleNo = makeAngle(_angleIndex);
					// Every spin restarts from 0 and advances 15 degrees every 10 ms; for index 5
					// the end is 195, so it takes 13 steps, at least 130 ms.
					scannerThread.rotate(0.0f,_angleNo,15f,10);
				}else if(type.equals("first")){
					int firstLap = (int)(Math.random()*2);
					int _angleIndexFirst = first[firstLap];
					float _angleFirst = makeAngle(_angleIndexFirst);
					scannerThread.rotate(0.0f,_angleFirst,15f,10);
				}else if(type.equals("second")){
					int secondLap = (int)(Math.random()*2);
					int _angleIndexSecond = second[secondLap];
					float _angleSecond = makeAngle(_angleIndexSecond);
					scannerThread.rotate(0.0f,_angleSecond,15f,10);
				}else if (type.equals("third")) {
					float _angleThree = makeAngle(three);
					scannerThread.rotate(0.0f,_angleThree,15f,10);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	// Rotation angle pointing at the centre of the sector with the given index (30 degrees per sector)
	private float makeAngle(int index){
		// Clockwise turn that brings the sector centre to the top: index 0 gives 345, index 5 gives
		// 195, index 11 gives 15.
		return 360 - ((index + 1) * 30 - 15); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck);
		jcApplication = (JCApplication) getApplication();
		initControl();
		
		scannerThread = new ScannerThread();
		scannerThread.start();
		
		new RouletteAsyncTask().execute();
	}

	private void initControl() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(backClickListener);
		
		luck_unm = (TextView) findViewById(R.id.luck_unm);
		luck_prize_first = (TextView) findViewById(R.id.luck_prize_first);
		luck_prize_two = (TextView) findViewById(R.id.luck_prize_two);
		luck_prize_three = (TextView) findViewById(R.id.luck_prize_three);
		luck_runner_bg_layout = (ImageView) findViewById(R.id.luck_runner_bg_layout);
		luck_runner_start = (ImageView) findViewById(R.id.luck_runner_start);
		luck_runner_start.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each tap runs a new task, and each one overwrites type and errorMsg.
			new GetPrizeAsyncTask().execute();
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		scannerThread.stopScan();
		super.onDestroy();
	}

	/**
	 * Keeps the step timing on a background looper, so the main thread only receives setRotation
	 * calls.
	 */
	private class ScannerThread extends HandlerThread {
		private static final int ACTION_CLOSE = 0;
		private static final int ACTION_ROTATE = 1;

		/**
		 * Bound to the main looper because the view's rotation has to be set on the UI thread.
		 */
		private Handler _handlerMain = new Handler(Looper.getMainLooper());
		/**
		 * Null until onLooperPrepared runs, so rotate and stopScan depend on the thread having
		 * started and prepared its looper.
		 */
		private Handler _handlerThread;

		private ScannerThread() {
			super("jcble");
		}

		/**
		 * Spin state written by rotate on the caller's thread and read by the looper's handler and
		 * by the posted runnables.
		 */
		private float _start;
		private float _end;
		private float _angle;
		private float _step;
		private int _interval;

		public void rotate(float start, float end, float step, int interval) {

			_start = start;
			_end = end;
			_step = step;
			_interval = interval;

			// Resetting _angle here makes the first frame jump the wheel back to the start angle
			// before it turns.
			_angle = _start;
			_handlerThread.sendEmptyMessage(ACTION_ROTATE);
		}

		public void _rotate() {
			// The runnable reads _angle when it runs on the main thread, not when it is posted.
			_handlerMain.post(new Runnable() {

				@Override
				public void run() {
					luck_runner_bg_layout.setRotation(_angle);
				}
			});
		}

		public void stopScan() {
			// Put at the front of the queue so the close is handled before any pending rotate
			// step.
			_handlerThread.sendMessageAtFrontOfQueue(_handlerThread
					.obtainMessage(ACTION_CLOSE));
		}

		@Override
		protected void onLooperPrepared() {

			_handlerThread = new Handler(getLooper()) {

				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {

					case ACTION_ROTATE:
						// Each step re-queues itself until _angle reaches _end. makeAngle always
						// returns 15 plus a multiple of 30, so with a step of 15 the last step
						// lands exactly on _end, for example 0, 15, … 195.
						if (_angle < _end) {
							_angle += _step;
							_rotate();
							_handlerThread.sendMessageDelayed(
									_handlerThread.obtainMessage(ACTION_ROTATE),
									_interval);
						}
						break;

					case ACTION_CLOSE:
						_close();
						break;
					}
				}
			};
		}

		private void _close() {

			// Drops pending rotate steps before quitting; Looper.myLooper() is this thread's
			// looper because _close only runs inside its handler.
			_handlerThread.removeCallbacksAndMessages(null);
			Looper.myLooper().quit();
		}

	}
	
	class RouletteAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(LuckDrawActivity.this, "正在加载");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				// Any exception, including unparseable JSON, falls to the catch below and yields
				// false.
				String result = HttpUtils.getByHttpClient(LuckDrawActivity.this, UrlConfig.roulette, null,jcApplication.getToken());
				System.out.println("抽奖："+result);
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				// True only when status is 0 and data parses to a non-null bean; on false the four
				// labels keep whatever they showed.
				if(code ==0){
					String data = jsonObject.getString("data");
					rouletteBean =  RouletteBean.parse(data);
					if(rouletteBean !=null)
						return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(result){
				luck_unm.setText(new StringBuilder().append(rouletteBean.getCost()).append("颗舍利可以抽奖一次").toString());
				luck_prize_first.setText("一等奖  "+rouletteBean.getFirstPrizeTypeName());
				luck_prize_two.setText("二等奖  "+rouletteBean.getSecondPrizeTypeName());
				luck_prize_three.setText("三等奖  "+rouletteBean.getThirdPrizeTypeName());
			}
			
			super.onPostExecute(result);
		}
	}
	
	class GetPrizeAsyncTask extends AsyncTask<JSONObject, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			dialog = new LoadingDialog(LuckDrawActivity.this, "正在加载");
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(JSONObject... params) {
			try {
				String result = HttpUtils.getByHttpClient(LuckDrawActivity.this, UrlConfig.luckdraw, null,jcApplication.getToken());
				System.out.println(result);
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("status");
				// msg is read before the status check, so a refusal from the server is what the
				// toast shows.
				errorMsg = jsonObject.getString("msg");
				if(code ==0){
					int win = jsonObject.getInt("win");
					// A win value other than 1 is a losing draw that still counts as success, so
					// the wheel stops on a no-prize sector.
					if(win == 1){
						JSONObject prize = jsonObject.getJSONObject("data");
						type = prize.optString("type");
					}else{
						type = "no";
					}
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if(result){
				handler.sendEmptyMessage(1);
			}else {
				Toast.makeText(LuckDrawActivity.this,errorMsg, Toast.LENGTH_LONG).show();
			}
			
			super.onPostExecute(result);
		}
	}
}
