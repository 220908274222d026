package com.velverio.stubs.backend;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules the screens alone can't show: wrong password, second loot of a chest, exchange without enough relics. */
public class BackendServerTest {
	private static final String PHONE = "13800000001";
	private static final String CHEST = "{\"uuid\":\"6B3F1C2A-8D4E-4F5B-9A7C-1E2D3F4A5B6C\",\"major\":10001,\"minor\":11}";
	private BackendServer server;

	@Before
	public void setUp() {
		server = BackendServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private JsonObject call(String method, String path, String json, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
		c.setRequestMethod(method);
		if (token != null)
			c.setRequestProperty("Authorization", "Bearer " + token);
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			for (int b; (b = in.read()) >= 0;)
				body.write(b);
		}
		return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
	}

	private String login(String password) throws Exception {
		JsonObject r = call("POST", "/auth.app/token", "{\"username\":\"" + PHONE + "\",\"password\":\"" + password + "\"}", null);
		return r.get("status").getAsInt() == 0 ? r.get("data").getAsString() : r.get("msg").getAsString();
	}

	private String register() throws Exception {
		call("POST", "/tourists.app/verificationCode", "{\"phone\":\"" + PHONE + "\"}", null);
		call("POST", "/tourists.app/verify", "{\"phone\":\"" + PHONE + "\",\"code\":\"" + server.lastCode(PHONE) + "\"}", null);
		assertEquals(0, call("POST", "/tourists.app", "{\"phone\":\"" + PHONE + "\",\"password\":\"secret1\"}", null)
				.get("status").getAsInt());
		return login("secret1");
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		register();
		assertEquals("用户名或密码错误", login("secret2"));
		assertEquals("尚未登录", call("GET", "/auth.app/profile", null, "not-a-token").get("msg").getAsString());
	}

	@Test
	public void secondLootOfAChestIsRefused() throws Exception {
		String token = register();
		assertEquals(0, call("POST", "/treasure_games.app/tg1/loot", CHEST, token).get("status").getAsInt());
		JsonObject again = call("POST", "/treasure_games.app/tg1/loot", CHEST, token);
		assertEquals("该宝箱已经打开过了", again.get("msg").getAsString());
		assertEquals(1, call("GET", "/treasures.app", null, token).getAsJsonArray("data").size());
	}

	@Test
	public void exchangeWithoutEnoughRelicsIsRefused() throws Exception {
		String token = register();
		call("POST", "/treasure_games.app/tg1/loot", CHEST, token);
		JsonObject refused = call("GET", "/prize-types.app/pt2/exchange", null, token);
		assertEquals(1, refused.get("status").getAsInt());
		assertEquals(0, call("GET", "/prizes.app", null, token).getAsJsonArray("data").size());
		assertEquals(0, call("GET", "/prize-types.app/pt1/exchange", null, token).get("status").getAsInt());
		assertEquals(0, call("GET", "/treasures.app", null, token).getAsJsonArray("data").size());
		assertEquals(1, call("GET", "/prizes.app", null, token).getAsJsonArray("data").size());
	}
}
