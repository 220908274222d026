/*
 * Runs indoor location as a started service: onCreate starts a NaLStateMachine and registers a
 * connectivity receiver. The receiver turns each network change into a connected or disconnected
 * event for the machine, and onDestroy unregisters it and asks the machine to exit.
 */
package com.velverio.mapdemo.em.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.velverio.map.utils.LogManager;
import com.velverio.mapdemo.em.statemachine.NaLStateMachine;

public class LocationService extends Service {
	private ConnectivityManager _connMgr = null;
	private NaLStateMachine _nlStateMachine =new NaLStateMachine(this);
	private NetStatusReceiver _nsReceiver = new NetStatusReceiver();
	public LocationService() {
		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_startLocation();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		_stopLocation();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is only started and stopped.
		return null;
	}
	
	private void _startLocation(){
		LogManager.amLog("----------Start location");
		// This is set before the receiver is registered, because onReceive reads it.
		_connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		_nlStateMachine.start();
		
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		_nsReceiver = new NetStatusReceiver();
		registerReceiver(_nsReceiver, filter);
	}
	private void _stopLocation(){
		unregisterReceiver(_nsReceiver);
		
		// Sends the exit event. From Disconnected the machine quits at once; when connected, it
		// closes its session and quits through SessionExit.
		_nlStateMachine.onExit();
		LogManager.amLog("----------Stop location");
	}
	
	private class NetStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = _connMgr.getActiveNetworkInfo();
			// A missing active network counts as disconnected, and so does any state other than
			// CONNECTED.
			if (info != null && (NetworkInfo.State.CONNECTED == info.getState())) {
				_nlStateMachine.onConnected();
			}else {
				_nlStateMachine.onDisconnected();
			}
		}
	}
}
