package com.eltanix.nlu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** Test helper: the caller's listener, the device's network state and a whole session. */
public class Sessions implements HybridSRListener {
	public static final String RES = System.getProperty("res.dir");

	public final List<String> results = new ArrayList<>();
	public int spxBlocks;

	@Override
	public synchronized void onResult(long type, long sessionID, String text) {
		results.add(type + "|" + sessionID + "|" + text);
	}

	@Override
	public synchronized void onSpxAudioData(byte[] data, int length) {
		spxBlocks++;
	}

	/**
	 * The first callback "type|sid|text" of one of these types, waiting up to 20 s while the main
	 * looper's clock keeps pace with real time (as on a device, so delayed fusion waits really wait).
	 */
	public String await(long sid, long... types) throws InterruptedException {
		for (int i = 0; i < 800; i++) {
			synchronized (this) {
				for (String r : results) {
					for (long type : types) {
						if (r.startsWith(type + "|" + sid + "|"))
							return r;
					}
				}
			}
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		throw new AssertionError("no result for session " + sid + " in " + results);
	}

	/** One session on a raw 16 kHz recording, fed in 100 ms chunks; gives the final result. */
	public String run(HybridSR sr, int sid, String scene, int mode, String pcmFile) throws Exception {
		byte[] pcm = Files.readAllBytes(Paths.get(pcmFile));
		sr.startSR(sid, scene, mode, "");
		for (int pos = 0; pos < pcm.length; pos += 3200) {
			byte[] chunk = java.util.Arrays.copyOfRange(pcm, pos, Math.min(pcm.length, pos + 3200));
			sr.processData(chunk, chunk.length);
		}
		sr.stopSR();
		return await(sid, 206, 2070);
	}
}
