/*
 * Contract of one state: enter and exit bracket the time it is active, and processMessage handles
 * messages while it is.
 */
package com.velverio.map.utils;

import android.os.Message;

/**
 * A state of a {@link StateMachine}.
 */
public interface IState {

	void enter();

	void exit();

	/**
	 * @return true if handled; false passes the message to the parent state
	 */
	boolean processMessage(Message message);
}
