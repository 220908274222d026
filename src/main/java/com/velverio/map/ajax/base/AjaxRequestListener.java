/*
 * AjaxAPI calls one of these per request, chosen by the response status or by an I/O failure.
 */
package com.velverio.map.ajax.base;

import java.io.IOException;

/**
 * Outcome of an AjaxAPI request, called on the main thread.
 */
public interface AjaxRequestListener {

	void onComplete(Object tag, HttpManager.Responses responses);

	void onError(Object tag, AjaxException error);

	void onIOException(Object tag, IOException error);
}
