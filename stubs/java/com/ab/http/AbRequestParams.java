// Stand-in for the AndBase library's AbRequestParams (com.ab), written from this app's callers:
// ordered name/value pairs used as query, form body or request headers by AbHttpUtil.
package com.ab.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {

	final Map<String, String> values = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			values.put(key, value);
		}
	}

	/** name=value&... URL-encoded in UTF-8. */
	String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : values.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
