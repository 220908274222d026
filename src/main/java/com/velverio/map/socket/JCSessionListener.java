/*
 * Callbacks that a JCSession posts to the main thread; location replies go to the separate
 * JCLocationListener set on the session.
 */
package com.velverio.map.socket;

/**
 * Callbacks of a JCSession, delivered on the main thread.
 */
public interface JCSessionListener {
	void onException(Exception e);

	void onSessionStart();

	void onTokenVerify(int result);

	interface JCLocationListener {
		void onLocationResp(JCSessionResult.JCSessionResultLocation loc);
	}
}
