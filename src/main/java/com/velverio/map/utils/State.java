/*
 * No-op state for subclasses to extend, overriding only what they need; returning false passes
 * every message to the parent.
 */
package com.velverio.map.utils;

import android.os.Message;

/**
 * Base state: does nothing on enter and exit, and handles no message.
 */
public class State implements IState {

	@Override
	public void enter() {
	}

	@Override
	public void exit() {
	}

	@Override
	public boolean processMessage(Message message) {
		return false;
	}
}
