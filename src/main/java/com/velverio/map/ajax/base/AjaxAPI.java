/*
 * Runs an upload on a new thread and hands the outcome back through a main-looper Handler, so the
 * listener methods always run on the main thread.
 */
package com.velverio.map.ajax.base;

import java.io.IOException;

import android.os.Handler;
import android.os.Looper;

/**
 * Asynchronous requests: the work runs on a background thread, the listener is called on the
 * main thread.
 */
public class AjaxAPI {

	/** Multipart POST of params and files to url with the login token. */
	protected static void upload(final Object tag, final String token, final String url,
			final AjaxParameters params, final AjaxFormFile[] files, final AjaxRequestListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("ajax-upload") {
			@Override
			public void run() {
				try {
					final HttpManager.Responses r = HttpManager.postMultipart(url, token, params, files);
					main.post(new Runnable() {
						@Override
						public void run() {
							// A status of 400 or above becomes an AjaxException whose message
							// holds the status and the body, such as "HTTP 404: " followed by the
							// body; other statuses go to onComplete.
							if (r.status >= 400)
								listener.onError(tag, new AjaxException("HTTP " + r.status + ": " + r.response));
							else
								listener.onComplete(tag, r);
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							listener.onIOException(tag, e);
						}
					});
				}
			}
		}.start();
	}
}
