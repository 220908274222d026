/*
 * Sends blocking GET or POST requests with JSON headers and an optional bearer token, reads the
 * whole reply as UTF-8 text, and always disconnects afterwards.
 */
package com.velverio.emei.https;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking JSON requests, called from AsyncTask.doInBackground. Returns the response body whatever
 * the HTTP status (the screens read "status" and "msg" from it), or null when the request fails.
 */
public class HttpUtils {

	/**
	 * Milliseconds, used for both connecting and each read, so either can wait 15 s before
	 * failing.
	 */
	private static final int TIMEOUT = 15000;

	public static String getByHttpClient(Context ctx, String url, JSONObject params, String token) {
		return request("GET", url, null, token);
	}

	public static String postByHttpClient(Context ctx, String url, JSONObject body, String token) {
		return request("POST", url, body.toString(), token);
	}

	private static String request(String method, String url, String body, String token) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Accept", "application/json");
			// A null token sends no Authorization header at all.
			if (token != null) {
				conn.setRequestProperty("Authorization", "Bearer " + token);
			}
			if (body != null) {
				// setDoOutput must come before getOutputStream; for a GET the body is null and
				// nothing is written.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Statuses of 400 and above are read from the error stream so the server's JSON error
			// still comes back; e.g. a 401 returns its body, not null.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in == null) {
				// An error status with no body gives "", unlike the null of a failed request.
				return "";
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Any connection, timeout or read failure returns null.
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
