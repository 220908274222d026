/*
 * Indoor map screen, started in normal, treasure or location mode by the static starters, which
 * put a type extra and, for location, a guid and a numeric object id string. onCreate binds
 * LocationService, reads the extras into an IndoorMapStateMachine, starts it and then asks for
 * Bluetooth to be enabled. While the screen is resumed, orientation events and indoor-location
 * broadcasts are forwarded to the state machine; onPause unregisters both. The back key is offered
 * to the state machine first.
 */
package com.velverio.mapdemo.em;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velverio.emei.R;
import com.velverio.map.MapViewPlus;
import com.velverio.mapdemo.em.service.LocationService;
import com.velverio.mapdemo.em.statemachine.IndoorMapStateMachine;
import com.velverio.mapdemo.em.statemachine.NaLStateMachine;

public class ActivityEMIndoor extends Activity implements SensorEventListener {

	/**
	 * Extra keys and type values written by the starters and read back in _initWork.
	 */
	private static final String KEY_TYPE = "type";
    private static final String VALUE_NORMAL = "normal";
    private static final String VALUE_TREASURE = "treasure";
    private static final String VALUE_LOCATION = "location";
    private static final String KEY_GUID = "guid";
    private static final String KEY_OBJID = "objid";

    private MapViewPlus _mapView;
	private IndoorMapStateMachine _indoorStateMachine;
	private SensorManager _sensorManager; 
	private Sensor _sensor;
	private BluetoothAdapter mBluetoothAdapter;
	private BroadcastReceiver _receiver;
	private IntentFilter _intentFilterLocation;
	
	/**
	 * Its callbacks are empty, so the binding only keeps LocationService created while this screen
	 * stays bound to it.
	 */
	private ServiceConn _serviceConn = new ServiceConn();

    public static void startNormal(Context context){
        Intent i = new Intent(context, ActivityEMIndoor.class);
        i.putExtra(KEY_TYPE, VALUE_NORMAL);
        context.startActivity(i);
    }

    public static void startTreasure(Context context){
        Intent i = new Intent(context, ActivityEMIndoor.class);
        i.putExtra(KEY_TYPE, VALUE_TREASURE);
        context.startActivity(i);
    }

    public static void startLocation(Context context, String guid, String objId){
        Intent i = new Intent(context, ActivityEMIndoor.class);
        i.putExtra(KEY_TYPE, VALUE_LOCATION);
        i.putExtra(KEY_GUID, guid);
        i.putExtra(KEY_OBJID, objId);
        context.startActivity(i);
    }
	
	private class ServiceConn implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	}

	public void exitActivity(){
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		_mapView.onResume();
		_registerSensorListener();
		// The receiver is registered only between onResume and onPause, so location broadcasts
		// sent while paused are not seen.
		registerReceiver(_receiver, _intentFilterLocation);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		_mapView.onPause();
		_unRegisterSensorListener();
		unregisterReceiver(_receiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_em_indoor_map);
		
		// Created here because onResume, which runs after onCreate, registers them.
		_receiver = new LocationReceiver();
		_intentFilterLocation = new IntentFilter(IIndoorMap.ACTION_INDOOR_LOCATION);
		
		_initWork();
		
		bluetoothOpen();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the bindService call made from onCreate through _initWork.
		unbindService(_serviceConn);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// The default back handling runs only if backStack() returns true; otherwise false is
			// returned without calling super.
			return _indoorStateMachine.backStack() && super.onKeyDown(keyCode, event);
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void _initWork(){
		bindService(new Intent(this, LocationService.class), _serviceConn, BIND_AUTO_CREATE);
		
		_mapView = (MapViewPlus) findViewById(R.id.mapview);
		
		Intent intent = getIntent();
        String type = intent.getStringExtra(KEY_TYPE);
        String guid = intent.getStringExtra(KEY_GUID);
        String objIdStr = intent.getStringExtra(KEY_OBJID);

        long objId = 0;
        IndoorMapStateMachine.INIT_TYPE mapType;
        // A missing or unknown type falls back to NORMAL.
        if(VALUE_TREASURE.equals(type)){
            mapType = IndoorMapStateMachine.INIT_TYPE.TREASURE;
        }else if(VALUE_LOCATION.equals(type)){
            mapType = IndoorMapStateMachine.INIT_TYPE.LOCATION;
            // objId stays 0 for the other modes; here a null or non-numeric string makes parseLong
            // throw.
            objId = Long.parseLong(objIdStr);
        }else{
            mapType = IndoorMapStateMachine.INIT_TYPE.NORMAL;
        }
		
		// guid is passed as read, so it is null unless the location starter was used.
		_indoorStateMachine = new IndoorMapStateMachine(this, _mapView, getFragmentManager(), mapType, guid, objId);
		_indoorStateMachine.start();
		
		_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);  
		_sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Every event from the registered orientation sensor is passed on unfiltered.
		_indoorStateMachine.onSensorChanged(event);
	}
	
	private void _registerSensorListener(){
		_sensorManager.registerListener(this, _sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	private void _unRegisterSensorListener(){
		_sensorManager.unregisterListener(this, _sensor);
	}
	
	private void bluetoothOpen() {
		// A missing BLE feature only shows a toast; the adapter check below still runs.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "该设备不支持蓝牙.", Toast.LENGTH_SHORT)
					.show();
		}
		
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter != null) {
			// A disabled adapter triggers the system enable prompt with request code 1, while a
			// null adapter only gets the toast.
			if(!mBluetoothAdapter.isEnabled()){
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1);
			}
		} else {
			Toast.makeText(this, "该设备不支持蓝牙.", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	private class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(IIndoorMap.ACTION_INDOOR_LOCATION.equals(action)) {
				String state = intent.getStringExtra(IIndoorMap.KEY_STATE);
				// Only broadcasts in the session-active state move the map; absent extras give map
				// id -1 and coordinates 0.
				if(NaLStateMachine.VALUE_STATE_SESSION_ACTIVE.equals(state)) {
					long mapId = intent.getLongExtra(IIndoorMap.KEY_MAPID, -1);
					double x = intent.getDoubleExtra(IIndoorMap.KEY_X, 0);
					double y = intent.getDoubleExtra(IIndoorMap.KEY_Y, 0);
					
					_indoorStateMachine.updateLocation(mapId, x, y);
				}
			}
		}
		
	}
}
