// Stand-in for the AndBase library's AbHttpUtil (com.ab), written from this app's callers:
// GET (params as query) and POST (params as form body) with extra request headers, run off the
// main thread; the listener hears onStart, onSuccess/onFailure and onFinish on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AbHttpUtil {

	private int timeout = 10000;

	public static AbHttpUtil getInstance(Context context) {
		return new AbHttpUtil();
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AbRequestParams params, AbRequestParams header,
			AbStringHttpResponseListener listener) {
		String query = params == null ? "" : params.encode();
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		new Request(url, null, header, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void post(String url, AbRequestParams params, AbRequestParams header,
			AbStringHttpResponseListener listener) {
		String body = params == null ? "" : params.encode();
		new Request(url, body, header, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class Request extends AsyncTask<Void, Void, Void> {
		private final String url, body;
		private final AbRequestParams header;
		private final AbStringHttpResponseListener listener;
		private int status;
		private String content;
		private Throwable error;

		Request(String url, String body, AbRequestParams header, AbStringHttpResponseListener listener) {
			this.url = url;
			this.body = body;
			this.header = header;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			listener.onStart();
		}

		@Override
		protected Void doInBackground(Void... v) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				if (header != null) {
					for (Map.Entry<String, String> e : header.values.entrySet()) {
						conn.setRequestProperty(e.getKey(), e.getValue());
					}
				}
				if (body != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				status = conn.getResponseCode();
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				content = in == null ? "" : read(in);
			} catch (IOException e) {
				error = e;
				content = e.toString();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (error == null && status >= 200 && status < 300) {
				listener.onSuccess(status, content);
			} else {
				listener.onFailure(status, content, error);
			}
			listener.onFinish();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
