package com.eltanix.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's data and upload service of WebServiceClient. GET
 * /QianYuSrv/news|stock|weather?args=... decrypts args with the stand-in's private key
 * (stubs/vendor-private.key) and answers a JSON object with the service's name and the fields of
 * the decrypted query, each value percent-decoded. POST /QianYuSrv/uploader stores the body under target/uploads/.
 */
public class VendorServer {
	public static final Path UPLOADS = Paths.get(System.getProperty("user.dir"), "target", "uploads");

	public static void start(int port) throws Exception {
		String key = Files.readAllLines(Paths.get(System.getProperty("user.dir"), "stubs", "vendor-private.key")).get(1);
		PrivateKey privateKey = KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/QianYuSrv/", exchange -> {
			String service = exchange.getRequestURI().getPath().substring("/QianYuSrv/".length());
			String query = exchange.getRequestURI().getRawQuery();
			try {
				if (service.equals("uploader")) {
					Files.createDirectories(UPLOADS);
					Files.write(UPLOADS.resolve(System.nanoTime() + ".upload"), exchange.getRequestBody().readAllBytes());
					StandIns.answer(exchange, 200, "");
				} else if (query != null && query.startsWith("args=")) {
					JSONObject body = new JSONObject().put("service", service);
					for (String field : decrypt(privateKey, query.substring(5)).split("&")) {
						int eq = field.indexOf('=');
						body.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
					}
					StandIns.answer(exchange, 200, body.toString());
				} else {
					StandIns.answer(exchange, 404, "");
				}
			} catch (Exception e) {
				StandIns.answer(exchange, 400, "");
			}
		});
		server.start();
	}

	/** URL-safe Base64 of RSA/ECB/PKCS1Padding blocks of the 1024-bit key's size, 128 bytes. */
	private static String decrypt(PrivateKey privateKey, String args) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] data = Base64.getUrlDecoder().decode(args);
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += 128) {
			plain.write(cipher.doFinal(data, i, 128));
		}
		return plain.toString("UTF-8");
	}
}
