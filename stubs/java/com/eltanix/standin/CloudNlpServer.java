package com.eltanix.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud NLP service that FuseResult.getNLPJsonResult posts to: POST
 * /NLPService/parser answers a JSON object made from the request (status 0, its sessionId and
 * text, and the text's length).
 */
public class CloudNlpServer {
	public static void start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/NLPService/parser", exchange -> {
			int status = 200;
			byte[] body;
			try {
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String text = request.getString("text");
				body = new JSONObject().put("status", 0).put("sessionId", request.getString("sessionId"))
						.put("text", text).put("length", text.length()).toString().getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				status = 400;
				body = new byte[0];
			}
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}
}
