package com.skplanet.dodo;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for T store's receipt verify server: a small HTTP server on the loopback address. It answers
 * a POSTed {appid, txid, signdata} with status 0 and detail "0000" only for a receipt that the IapPlugin
 * stand-in issued, else with status 9.
 */
public class ReceiptVerifyServer {
	private static String url;

	/** Starts the server once, on a free port, and gives its verify URL. */
	public static synchronized String start() throws IOException {
		if (url != null) return url;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/digitalsignconfirm.iap", exchange -> {
			String answer;
			try {
				JSONObject req = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				boolean known = (req.optString("appid") + ":" + req.optString("signdata")).equals(IapPlugin.issued.get(req.optString("txid")));
				answer = new JSONObject().put("status", known ? 0 : 9).put("detail", known ? "0000" : "9100")
						.put("message", known ? "receipt verified" : "unknown receipt").toString();
			} catch (JSONException e) {
				answer = "{\"status\":9,\"detail\":\"1000\",\"message\":\"bad request\"}";
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/digitalsignconfirm.iap";
		return url;
	}
}
