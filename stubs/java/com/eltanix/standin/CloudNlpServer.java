package com.eltanix.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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
			try {
				JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String text = request.getString("text");
				StandIns.answer(exchange, 200, new JSONObject().put("status", 0).put("sessionId", request.getString("sessionId"))
						.put("text", text).put("length", text.length()).toString());
			} catch (JSONException e) {
				StandIns.answer(exchange, 400, "");
			}
		});
		server.start();
	}
}
