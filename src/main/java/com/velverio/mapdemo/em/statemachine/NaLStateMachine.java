/*
 * Drives the indoor-location session as a hierarchical state machine fed by network events. Init
 * checks the network and moves to Disconnected, which rebroadcasts its state every five seconds,
 * or to Connected, which opens a JCSession through SessionPending and asks for a token. After that
 * it enters SessionActive to scan BLE beacons and request location fixes. Connected owns the live
 * session and shares it with SessionActive, and the exit event clears that share. A session
 * exception restarts the session after three seconds, and an exit event closes it and quits the
 * machine.
 */
package com.velverio.mapdemo.em.statemachine;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import com.velverio.map.ble.JCBLEDevice;
import com.velverio.map.ble.JCBLEFilter;
import com.velverio.map.ble.JCBLEListener;
import com.velverio.map.ble.JCBLEScanner;
import com.velverio.map.socket.JCSession;
import com.velverio.map.socket.JCSessionListener;
import com.velverio.map.socket.JCSessionRequest;
import com.velverio.map.socket.JCSessionResult;
import com.velverio.map.solution.SolutionConfig;
import com.velverio.map.utils.LogManager;
import com.velverio.map.utils.State;
import com.velverio.map.utils.StateMachine;
import com.velverio.mapdemo.em.IIndoorMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NaLStateMachine extends StateMachine {
	/**
	 * Message codes run from 1 to 7 in the order listed. A code that a state does not handle
	 * passes to its parent state.
	 */
	private static final int CMD_NET_CONNECT = 0x1;
	private static final int CMD_NET_DISCONNECT = CMD_NET_CONNECT+1;
	private static final int CMD_SESSION_EXIT = CMD_NET_DISCONNECT+1;
	private static final int CMD_SESSION_ACTIVE = CMD_SESSION_EXIT+1;
	private static final int CMD_SESSION_START = CMD_SESSION_ACTIVE+1;
	private static final int CMD_SESSION_RESTART = CMD_SESSION_START+1;
	private static final int CMD_NET_DISCONNECT_BROADCAST = CMD_SESSION_RESTART+1;
	private final Context _context;
	/**
	 * Init is the root, Disconnected and Connected sit under it, and the three session states sit
	 * under Connected. So Init's network handlers apply in every state, and Connected's session
	 * handlers apply in all three session states.
	 */
	public NaLStateMachine(Context context) {
		super("Map State Machine");
		_context = context;
		
		addState(_staInit);
		addState(_staDisconnected,_staInit);
		addState(_staConnected,_staInit);
		addState(_staSessionPending,_staConnected);
		addState(_staSessionActive,_staConnected);
		addState(_staSessionExit,_staConnected);
		
		setInitialState(_staInit);
	}
	/**
	 * Each of these methods only posts a message, so the real work happens in the machine's own
	 * message handling.
	 */
	public void onConnected(){
		sendMessage(CMD_NET_CONNECT);
	}
	public void onDisconnected(){
		sendMessage(CMD_NET_DISCONNECT);
	}
	public void onExit(){
		sendMessage(CMD_SESSION_EXIT);
	}
	/**
	 * Each state's toString returns one of these names, and the state broadcasts send it under
	 * KEY_STATE.
	 */
	public static final String VALUE_STATE_INIT = "Init";
	public static final String VALUE_STATE_SESSION_PENDING = "SessionPending";
	public static final String VALUE_STATE_DISCONNECTED = "Disconnected";
	public static final String VALUE_STATE_CONNECTED = "Connected";
	public static final String VALUE_STATE_SESSION_START = "SessionStart";
	public static final String VALUE_STATE_SESSION_ACTIVE = "SessionActive";
	public static final String VALUE_STATE_SESSION_EXIT = "SessionExit";
	
	private final Init _staInit = new Init();
	private final Disconnected _staDisconnected = new Disconnected();
	private final Connected _staConnected = new Connected();
	private final SessionPending _staSessionPending = new SessionPending();
	private final SessionActive _staSessionActive = new SessionActive();
	private final SessionExit _staSessionExit = new SessionExit();
	
	class Init extends State{
		@Override
		public String toString() {
			return VALUE_STATE_INIT;
		}
		@Override
		public void enter() {
			LogManager.amLog("Init enter");
			// Posts the current network state as the first event, so the machine leaves Init
			// without waiting for a connectivity broadcast.
			_checkConnection();
		}
		@Override
		public void exit() {
			LogManager.amLog("Init exit");
		}
		@Override
		public boolean processMessage(Message message) {
			boolean ret = true;
			log("Init processMessage what="+message.what);
			
			switch (message.what) {
			case CMD_NET_CONNECT:
				// After the move, Connected defers this START again and moves to SessionPending,
				// whose handler calls startSession.
				deferMessage(obtainMessage(CMD_SESSION_START));
				transitionTo(_staConnected);
				break;
			case CMD_NET_DISCONNECT:	
				// Disconnected handles this code by broadcasting and then reposting it, which
				// starts its five-second loop.
				deferMessage(obtainMessage(CMD_NET_DISCONNECT_BROADCAST));
				// A DISCONNECT in any state under Connected also falls through to here, and
				// leaving Connected closes the session.
				transitionTo(_staDisconnected);
				break;
			default:
				ret = false;
			}
			
			return ret;
		}
		private void _checkConnection() {
			ConnectivityManager connMgr = (ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && (NetworkInfo.State.CONNECTED == networkInfo.getState())) {
				NaLStateMachine.this.sendMessage(CMD_NET_CONNECT);
			}else {
				NaLStateMachine.this.sendMessage(CMD_NET_DISCONNECT);
			}
		}
	}
	class Disconnected extends State{
		@Override
		public String toString() {
			return VALUE_STATE_DISCONNECTED;
		}
		@Override
		public void enter() {
			LogManager.amLog("Disconnected enter");
		}
		@Override
		public void exit() {
			LogManager.amLog("Disconnected exit");
		}
		@Override
		public boolean processMessage(Message message) {
			boolean ret = true;
			log("Disconnected processMessage what="+message.what);
			
			switch (message.what) {
			case CMD_NET_DISCONNECT_BROADCAST:
				_disconnectedBroadcast();
				break;
			case CMD_SESSION_EXIT:
				// No session is open here, so the machine ends at once.
				quitNow();
				break;
			default:
				ret = false;
			}
			return ret;
		}
		private void _disconnectedBroadcast(){
			_broadcastLocation();
			// Reposts itself after 5000 ms. No state other than Disconnected handles this code, so
			// the loop stops once the machine moves on.
			NaLStateMachine.this.sendMessageDelayed(CMD_NET_DISCONNECT_BROADCAST, 5000);
		}
		
		private void _broadcastLocation(){
			Intent intent = new Intent(IIndoorMap.ACTION_INDOOR_LOCATION);
			// Only the state name is sent, because there is no position while disconnected.
			intent.putExtra(IIndoorMap.KEY_STATE, toString());
			_context.sendBroadcast(intent);
		}
	}
	class Connected extends State implements JCSessionListener{
		private JCSession _session = null;
		@Override
		public String toString() {
			return VALUE_STATE_CONNECTED;
		}
		@Override
		public void enter() {
			LogManager.amLog("Connected enter");
		}
		@Override
		public void exit() {
			LogManager.amLog("Connected exit");
			// Leaving Connected, e.g. when the network drops, closes the open session.
			if(_session != null){
				_session.closeSession();
			}
		}
		@Override
		public boolean processMessage(Message message) {
			boolean ret = true;
			log("Connected processMessage what="+message.what);
			
			switch (message.what) {
			case CMD_SESSION_EXIT:
				// Clearing SessionActive's reference first keeps onDeviceFind from sending
				// requests on the closed session.
				_staSessionActive.prepareExit();
				if(_session != null){
					_session.closeSession();
				}
				
				// Deferred so that SessionExit receives the EXIT and quits the machine after the
				// session has been closed.
				deferMessage(obtainMessage(CMD_SESSION_EXIT));
				transitionTo(_staSessionExit);
				break;
			case CMD_SESSION_START:
				// This case is reached when START arrives outside SessionPending, for example a
				// restart while in SessionActive. The message is passed on so that SessionPending
				// opens a new session.
				deferMessage(obtainMessage(CMD_SESSION_START));
				transitionTo(_staSessionPending);
				break;
			case CMD_SESSION_ACTIVE:
				// Hands Connected's session to SessionActive before entering it, so that location
				// requests and their replies use that session.
				_staSessionActive.setSession(_session);
				deferMessage(obtainMessage(CMD_SESSION_ACTIVE));
				transitionTo(_staSessionActive);
				break;
			case CMD_SESSION_RESTART:
				// After 3000 ms, START travels the SessionPending path again.
				sendMessageDelayed(CMD_SESSION_START, 3000);
				
				break;
			default:
				ret = false;
			}
			return ret;
		}
		// 失败 执行重新建立会话
		@Override
		public void onException(Exception e) {
			_session.closeSession();
			NaLStateMachine.this.sendMessage(CMD_SESSION_RESTART);
		}
		@Override
		public void onSessionStart() {
			// A token request follows as soon as the session starts, and the verify reply drives
			// the move to SessionActive.
			_session.requestTokenLocation("gggg");
		}
		@Override
		public void onTokenVerify(int result) {
			NaLStateMachine.this.sendMessage(CMD_SESSION_ACTIVE);
		}
		
		public void startSession(){
			// Each call builds a new session and closes the one it replaces.
			if(_session != null){
				_session.closeSession();
			}
			// Host and port come from SolutionConfig. This state is the listener, so the start,
			// token and error callbacks come back here.
			_session = new JCSession("JCStaff",SolutionConfig.getHost(), SolutionConfig.getPort(), this,false);
			_session.start();
		}
	}
	/*
	 * 框架中消息不会转向子状态，如果没有进行处理，会转向父状态进行处理
	 */
	class SessionPending extends State{
		@Override
		public String toString() {
			return VALUE_STATE_SESSION_PENDING;
		}
		@Override
		public void enter() {
			LogManager.amLog("SessionPending enter");
		}
		@Override
		public void exit() {
			LogManager.amLog("SessionPending exit");
		}
		@Override
		public boolean processMessage(Message message) {
			boolean ret = true;
			log("SessionPending processMessage what="+message.what);
			
			switch (message.what) {
			case CMD_SESSION_START:
				_staConnected.startSession();
				break;
			default:
				ret = false;

			}
			return ret;
		}
	}
	
	class SessionActive extends State implements JCBLEListener,JCSessionListener.JCLocationListener{
		private JCSession _session;
		/**
		 * Scans for beacons that match the configured UUID and reports what it finds to
		 * onDeviceFind.
		 */
		private JCBLEScanner _scanner = new JCBLEScanner(this, new JCBLEFilter(SolutionConfig.getBeaconUUID()),2000);
		private JCSessionResult.JCSessionResultLocation _jcLocation;
		private boolean _firstLocation;
		
		public void setSession(JCSession s){
			_session = s;
			// Registers this state for location replies, so they arrive at onLocationResp.
			_session.setLocationListener(this);
		}
		public void prepareExit(){
			_session = null;
		}
		@Override
		public String toString() {
			return VALUE_STATE_SESSION_ACTIVE;
		}
		@Override
		public void enter() {
			LogManager.amLog("SessionActive enter");
			
			
		}
		@Override
		public void exit() {
			LogManager.amLog("SessionActive exit");
			// Stopping the scan here means no device callbacks arrive after a disconnect or exit.
			_scanner.stopScan();
		}
		@Override
		public boolean processMessage(Message message) {
			boolean ret = true;
			log("SessionActive processMessage what="+message.what);
			
			switch (message.what) {
			case CMD_SESSION_ACTIVE:
				// Each entry restarts tracking, so the next scan asks for a first fix without any
				// previous position.
				_firstLocation = true;
				_jcLocation = null;
				_scanner.startScan();
				break;
			default:
				ret = false;
			}
			return ret;
		}
		@Override
		public void onDeviceFind(List<JCBLEDevice> devs) {
			// An empty scan sends no request and no broadcast.
			if (devs.size() >0) {
				// Example: the first scan of three beacons calls requestLocationFirst. Once a
				// reply with JCResult 0 arrives, later scans call requestLocation with that fix. A
				// reply with any other result keeps first-fix mode.
				if (_firstLocation) {
					if(_session != null){
						_session.requestLocationFirst("x", _makeIRA(devs));
					}
				}else {
					if(_session != null){
						_session.requestLocation("x", _makeIRA(devs), _jcLocation);
					}
				}
				
				_broadcastDevs(devs);
			}
		}
		@Override
		public void onLocationResp(JCSessionResult.JCSessionResultLocation loc) {
			// Only a zero result counts as a fix. Any other reply leaves the last position and the
			// flag unchanged.
			if (loc.JCResult == 0) {
				_jcLocation = loc;
				_broadcastLocation();
				_firstLocation = false;
			}
		}
		
		private void _broadcastLocation(){
			Intent intent = new Intent(IIndoorMap.ACTION_INDOOR_LOCATION);
			intent.putExtra(IIndoorMap.KEY_STATE, toString());
			// Before the first good fix, only the state name is sent.
			if(_jcLocation != null){
				intent.putExtra(IIndoorMap.KEY_MAPID, _jcLocation.JCObjId);
				intent.putExtra(IIndoorMap.KEY_X, _jcLocation.JCX);
				intent.putExtra(IIndoorMap.KEY_Y, _jcLocation.JCY);
			}
			_context.sendBroadcast(intent);
		}
		
		private void _broadcastDevs(List<JCBLEDevice> devs){
			Intent intent = new Intent(IIndoorMap.ACTION_INDOOR_BEACONS);
			int count = devs.size();
			intent.putExtra(IIndoorMap.KEY_COUNT, count);
			// The three arrays are parallel, so index i in each describes the i-th device. For
			// example, two devices give three arrays of length 2.
			if(count > 0){
				int[] majors = new int[count];
				int[] minors = new int[count];
				int[] rssis = new int[count];
				for(int i=0;i<count;i++){
					JCBLEDevice dev = devs.get(i);
					majors[i] = dev.getMajor();
					minors[i] = dev.getMinor();
					rssis[i] = dev.getRssi();
				}
				
				intent.putExtra(IIndoorMap.KEY_MAJORS, majors);
				intent.putExtra(IIndoorMap.KEY_MINORS, minors);
				intent.putExtra(IIndoorMap.KEY_RSSIS, rssis);
			}
			_context.sendBroadcast(intent);
		}
		private List<JCSessionRequest.IRA> _makeIRA(Collection<JCBLEDevice> devs){
			List<JCSessionRequest.IRA> ret = new ArrayList<JCSessionRequest.IRA>();
			for(JCBLEDevice dev : devs){
				long major = dev.getMajor();
				long minor = dev.getMinor();
				// Major and minor are widened to long for the request.
				JCSessionRequest.IRA ira = new JCSessionRequest.IRA(major, minor, dev.getRssi(), 0.0);
				
				ret.add(ira);
			}
			return ret;
		}
	}
	class SessionExit extends State{
		@Override
		public String toString() {
			return VALUE_STATE_SESSION_EXIT;
		}
		@Override
		public void enter() {
			LogManager.amLog("SessionExit enter");
		}
		@Override
		public void exit() {
			LogManager.amLog("SessionExit exit");
		}
		@Override
		public boolean processMessage(Message message) {
			boolean ret = true;
			log("SessionExit processMessage what="+message.what);
			
			switch (message.what) {
			// Reached by the EXIT that Connected deferred after closing the session.
			case CMD_SESSION_EXIT:
				quitNow();
				break;
			default:
				ret = false;
			}
			return ret;
		}
	}
}
