// Stand-in for the AndBase library's AbStringHttpResponseListener (com.ab), written from this
// app's callers: AbHttpUtil calls onStart, then onSuccess or onFailure, then onFinish, all on the
// main thread.
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	public abstract void onSuccess(int statusCode, String content);

	public abstract void onStart();

	public abstract void onFinish();

	public abstract void onFailure(int statusCode, String content, Throwable error);
}
