package com.eltanix.standin;

import com.eltanix.jni.Speex;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-ins for the servers the SDK talks to, once per JVM, on this machine only:
 * the cloud recognizer (a free port, given to the SDK with setParam("SERVERIP_PORT", ...)), the
 * cloud NLP service (nlp.example:8080) and the vendor data and upload service
 * (api.vendor.example:80); stubs/hosts points those names at 127.0.0.1.
 */
public class StandIns {
	private static CloudAsrServer asr;

	/** Starts them if needed and gives the cloud recognizer's "host:port". */
	public static synchronized String start() throws Exception {
		if (asr == null) {
			Speex.init(Speex.SAMPLE_RATE_16k, Speex.COMPRESS_LEVEL_8);
			CloudNlpServer.start(8080);
			VendorServer.start(80);
			asr = new CloudAsrServer(System.getProperty("user.dir") + "/stubs/resource/decoder.conf");
		}
		return "localhost:" + asr.getPort();
	}

	/** The HTTP stand-ins' answer: status and a UTF-8 JSON body, none when empty. */
	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
