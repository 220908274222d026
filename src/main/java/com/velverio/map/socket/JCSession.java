/*
 * Keeps one TCP connection to the positioning server, turning method calls into JSON request lines
 * and reply lines into listener callbacks. start queues the connect on the single writer thread,
 * which then starts the reader; every _send queues its write on that same thread, so writes go out
 * in call order. Replies are parsed on the reader thread and reach the main looper through _post,
 * which drops them once _closed is set. Any connect, write or read error reaches onException
 * through _fail at most once.
 */
package com.velverio.map.socket;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Client of the indoor positioning server: one TCP connection carrying one JSON object per line
 * (UTF-8, '\n'). The client sends JCSessionRequest objects, the server answers each with one
 * JCSessionResult line of the same "type":
 * <pre>
 * {"type":"token","client":"JCStaff","token":"gggg"}            -> {"type":"token","JCResult":0}
 * {"type":"location","id":"x","first":true,"beacons":[{"major":10001,"minor":1,"rssi":-60,"accuracy":0.0}],
 *  "last":{"JCResult":0,"JCObjId":..,"JCX":..,"JCY":..}}          -> {"type":"location","JCResult":0,"JCObjId":4294959104,"JCX":92.4,"JCY":129.36}
 * </pre>
 * Connecting and writing run on a writer thread, reading on a reader thread; callbacks run on
 * the main thread and stop once closeSession is called.
 */
public class JCSession {
	private final String _clientName;
	private final String _host;
	private final int _port;
	private final JCSessionListener _listener;
	private volatile JCSessionListener.JCLocationListener _locationListener;
	private final Handler _main = new Handler(Looper.getMainLooper());
	// Daemon threads: a session nobody closes does not keep the process alive.
	private final ExecutorService _writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return _daemon(r, "JCSession-writer");
		}
	});
	private final Gson _gson = new Gson();
	/**
	 * Volatile because the writer thread assigns it while closeSession closes it from another
	 * thread.
	 */
	private volatile Socket _socket;
	private volatile boolean _closed;
	/**
	 * Guarded by this object's lock in _fail, so onException fires at most once.
	 */
	private boolean _failed;
	/**
	 * Used only on the writer thread and null until the connect succeeds, so writes queued before
	 * that are skipped.
	 */
	private Writer _out;

	/** unused: both callers pass false */
	public JCSession(String clientName, String host, int port, JCSessionListener listener, boolean unused) {
		_clientName = clientName;
		_host = host;
		_port = port;
		_listener = listener;
	}

	public void setLocationListener(JCSessionListener.JCLocationListener listener) {
		_locationListener = listener;
	}

	public synchronized void start() {
		// Without this check, execute would reach the shut-down executor and throw
		// RejectedExecutionException.
		if (_closed) {
			return;
		}
		_writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Socket s = _socket = new Socket();
					// A refused or timed-out connect, after 5000 ms, becomes an IOException handed
					// to _fail.
					s.connect(new InetSocketAddress(_host, _port), 5000);
					_out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
					// The reader starts only once connected, so _read finds _socket set.
					_daemon(new Runnable() {
						@Override
						public void run() {
							_read();
						}
					}, "JCSession-reader").start();
					_post(new Runnable() {
						@Override
						public void run() {
							_listener.onSessionStart();
						}
					});
				} catch (IOException e) {
					_fail(e);
				}
			}
		});
	}

	public void requestTokenLocation(String token) {
		JCSessionRequest r = new JCSessionRequest();
		r.type = JCSessionRequest.TYPE_TOKEN;
		r.client = _clientName;
		r.token = token;
		_send(r);
	}

	public void requestLocationFirst(String id, List<JCSessionRequest.IRA> beacons) {
		requestLocation(id, beacons, null);
	}

	public void requestLocation(String id, List<JCSessionRequest.IRA> beacons, JCSessionResult.JCSessionResultLocation last) {
		JCSessionRequest r = new JCSessionRequest();
		r.type = JCSessionRequest.TYPE_LOCATION;
		r.id = id;
		// Gson omits null fields, so a first request carries no "last" key.
		r.first = last == null;
		r.beacons = beacons;
		r.last = last;
		_send(r);
	}

	public synchronized void closeSession() {
		_closed = true;
		// Closing the socket makes a blocked read or a queued write fail; _fail ignores those
		// because _closed is already set.
		_writer.shutdown();
		try {
			if (_socket != null) {
				_socket.close();
			}
		} catch (IOException e) {
		}
	}

	private synchronized void _send(JCSessionRequest r) {
		// This check shares the lock with closeSession, so execute never runs on a shut-down
		// executor.
		if (_closed) {
			return;
		}
		final String line = _gson.toJson(r) + "\n";
		_writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// _out is null when the connection was never made; start() has reported that.
					if (_out != null) {
						_out.write(line);
						_out.flush();
					}
				} catch (IOException e) {
					_fail(e);
				}
			}
		});
	}

	private void _read() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(_socket.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				JsonObject o = JsonParser.parseString(line).getAsJsonObject();
				// A line without "type" throws NullPointerException, which the catch below turns
				// into a session failure.
				if (JCSessionRequest.TYPE_TOKEN.equals(o.get("type").getAsString())) {
					final int result = o.get("JCResult").getAsInt();
					_post(new Runnable() {
						@Override
						public void run() {
							_listener.onTokenVerify(result);
						}
					});
				} else {
					final JCSessionResult.JCSessionResultLocation loc = _gson.fromJson(o, JCSessionResult.JCSessionResultLocation.class);
					_post(new Runnable() {
						@Override
						public void run() {
							// The listener is read at delivery time, so a null one simply drops
							// the reply.
							if (_locationListener != null) {
								_locationListener.onLocationResp(loc);
							}
						}
					});
				}
			}
			_fail(new EOFException("positioning server closed the session"));
		} catch (IOException | RuntimeException e) {
			_fail(e);
		}
	}

	private void _fail(final Exception e) {
		synchronized (this) {
			// Errors after closeSession are ignored, and otherwise only the first one is reported.
			if (_closed || _failed) {
				return;
			}
			_failed = true;
		}
		_post(new Runnable() {
			@Override
			public void run() {
				_listener.onException(e);
			}
		});
	}

	private static Thread _daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void _post(final Runnable r) {
		_main.post(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread at run time, so callbacks already queued before
				// closeSession are dropped as well.
				if (!_closed) {
					r.run();
				}
			}
		});
	}
}
