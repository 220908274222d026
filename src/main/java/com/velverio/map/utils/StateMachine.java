/*
 * Runs a tree of State objects on one HandlerThread, where _handle deals with every message, the
 * internal init and quit commands included. A normal message moves up the parent chain until a
 * state accepts it, and any transition requested meanwhile is then applied. After start, _parents,
 * _dest and _deferred are touched only on the machine's thread, while _current and _quitted are
 * volatile for callers elsewhere.
 */
package com.velverio.map.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

/**
 * Hierarchical state machine running on its own HandlerThread. A message not handled by the
 * current state goes to its parent, up to the root. transitionTo takes effect after the current
 * processMessage or enter returns: the states from the current one up to the common ancestor are
 * exited, then the states down to the target are entered (the target is always exited and
 * re-entered). Deferred messages go back to the front of the queue after the next transition.
 */
public class StateMachine {

	/**
	 * Private sentinel objects compared by identity in _handle, so no user message can be mistaken
	 * for a command.
	 */
	private static final Object CMD_INIT = new Object();
	private static final Object CMD_QUIT = new Object();

	private final String _name;
	private final HandlerThread _thread;
	private final Handler _handler;
	/**
	 * State itself does not override equals, so states are keyed by identity; a null parent marks
	 * a root, and adding a state again replaces its parent.
	 */
	private final HashMap<State, State> _parents = new HashMap<State, State>();
	private final List<Message> _deferred = new ArrayList<Message>();
	private State _initial;
	private State _dest;
	private volatile State _current;
	private volatile boolean _quitted;

	protected StateMachine(String name) {
		_name = name;
		_thread = new HandlerThread(name);
		_thread.start();
		_handler = new Handler(_thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				_handle(msg);
			}
		};
	}

	protected void addState(State state) {
		addState(state, null);
	}

	protected void addState(State state, State parent) {
		_parents.put(state, parent);
	}

	protected void setInitialState(State state) {
		_initial = state;
	}

	public void start() {
		_current = _initial;
		// Putting init at the front makes it run before any message sent earlier.
		_handler.sendMessageAtFrontOfQueue(_handler.obtainMessage(0, CMD_INIT));
	}

	public IState getCurrentState() {
		return _current;
	}

	public Message obtainMessage(int what) {
		return _handler.obtainMessage(what);
	}

	public Message obtainMessage(int what, Object obj) {
		return _handler.obtainMessage(what, obj);
	}

	public void sendMessage(int what) {
		_send(obtainMessage(what), 0);
	}

	public void sendMessage(int what, Object obj) {
		_send(obtainMessage(what, obj), 0);
	}

	public void sendMessageDelayed(int what, long delayMillis) {
		_send(obtainMessage(what), delayMillis);
	}

	/** Keeps a copy of msg until the next transition; call on the machine's thread. */
	protected void deferMessage(Message msg) {
		// A copy is needed because the Looper recycles the original once handleMessage returns.
		_deferred.add(Message.obtain(msg));
	}

	protected void transitionTo(IState dest) {
		_dest = (State) dest;
	}

	/** Exits every state after the messages already queued. */
	public void quit() {
		_send(_handler.obtainMessage(0, CMD_QUIT), 0);
	}

	/** Exits every state ahead of the messages already queued. */
	public void quitNow() {
		// A second quit that reaches _handle returns at the _quitted check.
		if (!_quitted)
			_handler.sendMessageAtFrontOfQueue(_handler.obtainMessage(0, CMD_QUIT));
	}

	protected void log(String s) {
		Log.d(_name, s);
	}

	private void _send(Message msg, long delayMillis) {
		if (!_quitted)
			_handler.sendMessageDelayed(msg, delayMillis);
	}

	private void _handle(Message msg) {
		if (_quitted)
			return;
		if (msg.obj == CMD_INIT) {
			List<State> chain = _chain(_initial);
			// Enters from the root down to the initial state, so parents are entered before their
			// children.
			for (int i = chain.size() - 1; i >= 0; i--) {
				_current = chain.get(i);
				_current.enter();
			}
		} else if (msg.obj == CMD_QUIT) {
			// Exits from the current state up to the root, children before parents.
			for (State s = _current; s != null; s = _parents.get(s)) {
				_current = s;
				s.exit();
			}
			_quitted = true;
			_deferred.clear();
			_thread.quit();
			return;
		} else {
			State s = _current;
			while (s != null && !s.processMessage(msg))
				s = _parents.get(s);
			if (s == null)
				log("unhandled message what=" + msg.what);
		}
		_performTransitions();
	}

	private void _performTransitions() {
		boolean moved = false;
		// Loops because enter or exit may call transitionTo again, and each new target is applied
		// from the state reached so far.
		while (_dest != null) {
			State dest = _dest;
			_dest = null;
			moved = true;
			List<State> active = _chain(_current);
			// states to enter: the target and its ancestors up to the first active one
			List<State> enter = new ArrayList<State>();
			State common = dest;
			// With root R, children A and B, and A1 under A: going from A1 to B gives active [A1,
			// A, R], enter [B] and common R, so A1 and A exit and B enters; going from A1 to A1
			// stops at common A, so A1 alone exits and re-enters.
			do {
				enter.add(common);
				common = _parents.get(common);
			} while (common != null && !active.contains(common));
			for (State s : active) {
				if (s == common)
					break;
				s.exit();
				_current = _parents.get(s);
			}
			for (int i = enter.size() - 1; i >= 0; i--) {
				_current = enter.get(i);
				_current.enter();
			}
		}
		if (moved) {
			// Pushing from the last one to the front keeps their order: deferred m1, m2 end up as
			// m1, m2 ahead of the rest of the queue.
			for (int i = _deferred.size() - 1; i >= 0; i--)
				_handler.sendMessageAtFrontOfQueue(_deferred.get(i));
			_deferred.clear();
		}
	}

	/** state, its parent, ... up to the root */
	private List<State> _chain(State s) {
		List<State> l = new ArrayList<State>();
		for (; s != null; s = _parents.get(s))
			l.add(s);
		return l;
	}
}
