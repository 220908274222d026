/*
 * Sends a multipart/form-data POST over HttpURLConnection and blocks until the whole response is
 * read. Text fields are written first, then each file part with its stream copied in 8 KB chunks,
 * then the closing boundary. The status and body come back in a Responses, and the connection is
 * disconnected in every case.
 */
package com.velverio.map.ajax.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP: a multipart/form-data POST.
 */
public class HttpManager {

	/** The answer of a request: HTTP status and body text. */
	public static class Responses {
		public int status;
		public String response;
	}

	private static final String BOUNDARY = "----ajax-upload-boundary";

	/** Sends params and files; Authorization carries token ("Bearer " added if missing). */
	public static Responses postMultipart(String url, String token, Map<String, String> params,
			AjaxFormFile[] files) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			if (token != null)
				conn.setRequestProperty("Authorization", token.startsWith("Bearer ") ? token : "Bearer " + token);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> p : params.entrySet()) {
					// Each part opens with a boundary line and its headers, and a blank line
					// separates the headers from the content.
					_write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
							+ "\"\r\n\r\n" + p.getValue() + "\r\n");
				}
			}
			if (files != null) {
				for (AjaxFormFile f : files) {
					_write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.fieldName
							+ "\"; filename=\"" + f.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					byte[] buf = new byte[8192];
					int n;
					try {
						while ((n = f.in.read(buf)) > 0)
							out.write(buf, 0, n);
					} finally {
						// The caller's stream is closed even when copying it fails.
						f.in.close();
					}
					_write(out, "\r\n");
				}
			}
			// The closing boundary ends in two dashes, and the response code is read only after
			// the body is fully written.
			_write(out, "--" + BOUNDARY + "--\r\n");
			out.close();
			Responses r = new Responses();
			r.status = conn.getResponseCode();
			// Statuses of 400 or above are read from the error stream; when that stream is null,
			// the body is empty.
			InputStream in = r.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					body.write(buf, 0, n);
				in.close();
			}
			r.response = body.toString("UTF-8");
			return r;
		} finally {
			conn.disconnect();
		}
	}

	private static void _write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
