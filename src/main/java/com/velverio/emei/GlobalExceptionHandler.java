/*
 * Logs an uncaught throwable, then hands it to the default handler captured at construction.
 */
package com.velverio.emei;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then lets the platform's handler end the process (a plain JVM host has none).
 */
public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler defaultHandler;

	public GlobalExceptionHandler(Context ctx) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Unwrapping an existing instance keeps two of these from chaining into each other, so the
		// exception reaches the real default handler once.
		defaultHandler = current instanceof GlobalExceptionHandler
				? ((GlobalExceptionHandler) current).defaultHandler : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("GlobalException", "uncaught in " + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
