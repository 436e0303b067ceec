/*
 * Runs one recognition session end to end under Robolectric. It marks the network connected,
 * starts the StandIns servers and points HybridSR at them, loads resources and uploads a contact
 * list. It then streams a PCM file in 100 ms chunks between startSR and stopSR. The listener
 * stores the first result or failure text in a volatile field, which the test thread polls while
 * it advances the main looper, and an optional testNlp call on the same instance follows.
 */
package com.eltanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.eltanix.nlu.HybridSR;
import com.eltanix.nlu.HybridSRListener;
import com.eltanix.standin.StandIns;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The SDK's example: Robolectric is the Android host, the stand-ins are the servers. One session
 * on -Daudio (raw 16 kHz 16-bit mono PCM) with -Dscene and -Dmode, results as -Dtype; then
 * testNlp(-Dtext, -Dscene) when a text is given.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridSRExample {
	/**
	 * Written by the listener on whatever thread delivers results and read by the polling loop, so
	 * volatile keeps the write visible; null means no result yet.
	 */
	private volatile String finalResult;

	@Test
	public void run() throws Exception {
		String res = System.getProperty("res.dir");
		String scene = System.getProperty("scene", "ALL");
		Context context = RuntimeEnvironment.getApplication();
		setNetwork(context, true);
		String asrServer = StandIns.start();

		HybridSR sr = new HybridSR(context, new HybridSRListener() {
			@Override
			public void onResult(long type, long sessionID, String text) {
				System.out.println("onResult type=" + type + " session=" + sessionID + " text=" + text);
				// Either of these two types ends the wait below; any other type is only printed.
				if (type == 206 || type == 2070)
					finalResult = text;
			}

			@Override
			public void onSpxAudioData(byte[] data, int length) {
				System.out.println("onSpxAudioData length=" + length);
			}
		});
		sr.init(res);
		sr.setParam("SERVERIP_PORT", asrServer);
		sr.setParam("result_type", System.getProperty("type", "xml"));
		sr.uploadDict("{\"grm\":[{\"dictname\":\"contact\",\"dictcontent\":[{\"name\":\"张三\"},{\"name\":\"李四\"}]}]}", 0);

		byte[] pcm = Files.readAllBytes(Paths.get(System.getProperty("audio", res + "/resource/navi.pcm")));
		sr.startSR(1, scene, Integer.parseInt(System.getProperty("mode", "2")), "");
		// 3200 bytes are 1600 16-bit samples, which is 100 ms at 16 kHz; a 33000-byte file gives
		// ten full chunks and a 1000-byte tail from Math.min.
		for (int pos = 0; pos < pcm.length; pos += 3200) {
			byte[] chunk = Arrays.copyOfRange(pcm, pos, Math.min(pcm.length, pos + 3200));
			sr.processData(chunk, chunk.length);
		}
		sr.stopSR();
		// Waits at most 800 × 25 ms, about 20 s, and advances the main looper in each round so
		// that tasks posted to it run.
		for (int i = 0; i < 800 && finalResult == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		System.out.println("result: " + finalResult);

		String text = System.getProperty("text");
		if (text != null)
			System.out.println("testNlp: " + sr.testNlp(text, scene));
	}

	/** The device's network state (the host's part): Robolectric's default has no connected network. */
	public static void setNetwork(Context context, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}
