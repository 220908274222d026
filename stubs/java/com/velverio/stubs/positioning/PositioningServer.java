/*
 * STAND-IN for the indoor positioning server that com.velverio.map.socket.JCSession talks to (the
 * real server is outside the app). It speaks JCSession's line-delimited JSON: it checks the token
 * request against the tokens in stubs/data/positioning.txt and answers each location request with
 * the RSSI-weighted centre (in metres) of the known beacons heard on the floor of the strongest one.
 * JCResult: 0 OK, 1 token missing or refused, 2 no known beacon heard.
 */
package com.velverio.stubs.positioning;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositioningServer {
	public static final int DEFAULT_PORT = 18090;
	public static final String DATA = "stubs/data/positioning.txt";

	private final ServerSocket _server;
	private final List<String> _tokens = new ArrayList<String>();
	private final Map<String, double[]> _beacons = new HashMap<String, double[]>(); // "major:minor" -> {objId, x, y}

	private PositioningServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
			String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
			if (f[0].equals("token")) {
				_tokens.add(f[1]);
			} else if (f[0].equals("beacon")) {
				_beacons.put(f[1] + ":" + f[2], new double[] { Long.parseLong(f[3]), Double.parseDouble(f[4]), Double.parseDouble(f[5]) });
			}
		}
		_server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				_accept();
			}
		}, "PositioningServer");
		t.setDaemon(true);
		t.start();
	}

	/** Listens on 127.0.0.1:port (0 picks a free port, see getPort). */
	public static PositioningServer start(int port) throws IOException {
		return new PositioningServer(port);
	}

	public static void main(String[] args) throws Exception {
		PositioningServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("positioning stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return _server.getLocalPort();
	}

	public void stop() throws IOException {
		_server.close();
	}

	private void _accept() {
		while (!_server.isClosed()) {
			try {
				final Socket s = _server.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						_serve(s);
					}
				}, "PositioningServer-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void _serve(Socket s) {
		boolean verified = false;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			String line;
			while ((line = in.readLine()) != null) {
				JsonObject req = JsonParser.parseString(line).getAsJsonObject();
				JsonObject resp = new JsonObject();
				String type = req.get("type").getAsString();
				resp.addProperty("type", type);
				if (type.equals("token")) {
					verified = req.has("token") && _tokens.contains(req.get("token").getAsString());
					resp.addProperty("JCResult", verified ? 0 : 1);
				} else if (!verified) {
					resp.addProperty("JCResult", 1);
				} else {
					_locate(req.getAsJsonArray("beacons"), resp);
				}
				out.write(resp.toString() + "\n");
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("positioning stand-in: session ended: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	// Weight = 1 / estimated distance, with distance = 10^((-59 - rssi) / 20) metres.
	private void _locate(JsonArray readings, JsonObject resp) {
		List<double[]> heard = new ArrayList<double[]>(); // {objId, x, y, rssi}
		double[] strongest = null;
		for (JsonElement e : readings) {
			JsonObject r = e.getAsJsonObject();
			double[] b = _beacons.get(r.get("major").getAsLong() + ":" + r.get("minor").getAsLong());
			if (b != null) {
				double[] h = { b[0], b[1], b[2], r.get("rssi").getAsInt() };
				heard.add(h);
				strongest = strongest == null || h[3] > strongest[3] ? h : strongest;
			}
		}
		if (strongest == null) {
			resp.addProperty("JCResult", 2);
			return;
		}
		double sw = 0, sx = 0, sy = 0;
		for (double[] h : heard) {
			if (h[0] == strongest[0]) {
				double w = 1 / Math.pow(10, (-59 - h[3]) / 20);
				sw += w;
				sx += w * h[1];
				sy += w * h[2];
			}
		}
		resp.addProperty("JCResult", 0);
		resp.addProperty("JCObjId", (long) strongest[0]);
		resp.addProperty("JCX", sx / sw);
		resp.addProperty("JCY", sy / sw);
	}
}
