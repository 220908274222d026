package com.velverio.emei.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

public class HttpUtilsTest {

	@Test
	public void bodyWhateverTheStatusTokenHeaderAndNullOnFailure() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != -1) {
					body.write(b);
				}
				String reply = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Authorization")
						+ " " + body.toString("UTF-8");
				byte[] bytes = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/bad") ? 401 : 200, bytes.length);
				ex.getResponseBody().write(bytes);
				ex.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("GET null ", HttpUtils.getByHttpClient(null, base + "/ok", null, null));
			assertEquals("GET Bearer t1 ", HttpUtils.getByHttpClient(null, base + "/bad", null, "t1"));
			assertEquals("POST Bearer t2 {\"nickname\":\"峨眉\"}", HttpUtils.postByHttpClient(null, base + "/ok",
					new JSONObject().put("nickname", "峨眉"), "t2"));
		} finally {
			server.stop(0);
		}
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		assertNull(HttpUtils.getByHttpClient(null, "http://127.0.0.1:" + port + "/x", null, null));
	}
}
