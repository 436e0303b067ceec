package com.eltanix.standin;

import com.eltanix.jni.Speex;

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
}
