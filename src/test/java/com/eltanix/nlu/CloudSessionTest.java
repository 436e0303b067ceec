/*
 * Runs cloud (mode 0) and hybrid (mode 2) sessions through one static HybridSR against the
 * StandIns servers. Each check covers the result type, the session id, the focus and the dt flag,
 * which these tests expect as 1 for cloud results and 0 for local ones. The tests also check which
 * sessions leave their audio in the offline folder, and how results fall back when the server port
 * is closed or the network is off.
 */
package com.eltanix.nlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltanix.example.HybridSRExample;
import com.eltanix.netclient.EventHandler;
import com.eltanix.standin.StandIns;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cloud and hybrid sessions against the stand-in servers, through HybridSR. */
@RunWith(RobolectricTestRunner.class)
public class CloudSessionTest {
	private static final File OFFLINE = new File("/mnt/sdcard/eltanix/offline/");
	private static HybridSR sr;
	private static Sessions listener = new Sessions();
	private static String asrServer;
	/**
	 * Incremented before each session so that each result is checked against its own session id.
	 */
	private static int sid;

	@Before
	public void setUp() throws Exception {
		if (sr == null) {
			asrServer = StandIns.start();
			// the uploader works elsewhere, so that only SaveLocalVoice removes the session's audio
			EventHandler.setAidAndPath(null, Files.createTempDirectory("upload").toString() + "/");
			sr = new HybridSR(RuntimeEnvironment.getApplication(), listener);
			assertTrue(sr.init(Sessions.RES));
		}
		// Each test restores the network and the server address, because the fallback test turns
		// off the network and points at a closed port.
		HybridSRExample.setNetwork(RuntimeEnvironment.getApplication(), true);
		sr.setParam("SERVERIP_PORT", asrServer);
	}

	@After
	public void resetType() {
		// result_type is static on HybridSR, so a type set by one test would otherwise leak into
		// later ones.
		HybridSR.result_type = "xml";
	}

	private static Set<String> savedAudio() {
		String[] names = OFFLINE.list();
		return names == null ? new HashSet<>() : new HashSet<>(Arrays.asList(names));
	}

	private String session(int mode, String recording) throws Exception {
		return listener.run(sr, ++sid, "ALL", mode, Sessions.RES + "/resource/" + recording);
	}

	@Test
	public void cloudSessionRecognizesAndDropsTheSavedAudio() throws Exception {
		Set<String> before = savedAudio();
		String result = session(0, "weather.pcm");
		assertTrue(result, result.startsWith("206|" + sid + "|"));
		assertTrue(result, result.contains("<focus> WEATHER </focus>") && result.contains("<dt>1</dt>"));
		// Gives the removal of the session's saved audio time to finish before the folder is
		// compared.
		Thread.sleep(200);
		assertEquals(before, savedAudio());
	}

	@Test
	public void hybridSessionGivesOneFusedResult() throws Exception {
		String result = session(2, "navi.pcm");
		assertTrue(result, result.contains("<focus> NAVI </focus>") && result.contains("<dt>1</dt>"));
		Thread.sleep(300);
		// Runs main-looper tasks for 10 s of looper time, so a late second result from the other
		// path would show up in the count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, listener.results.stream().filter(r -> r.startsWith("206|" + sid + "|")).count());
	}

	@Test
	public void hybridSessionFallsBackToLocal() throws Exception {
		int closedPort;
		// Port 0 takes a free port, and closing the socket leaves nothing listening, so connects
		// to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		sr.setParam("SERVERIP_PORT", "localhost:" + closedPort);
		Set<String> before = savedAudio();
		String down = session(2, "music.pcm");
		assertTrue(down, down.startsWith("206|" + sid + "|") && down.contains("<dt>0</dt>"));
		assertEquals("the audio of a failed cloud session stays", before.size() + 1, savedAudio().size());

		sr.setParam("SERVERIP_PORT", asrServer);
		HybridSRExample.setNetwork(RuntimeEnvironment.getApplication(), false);
		String offline = session(2, "ac.pcm");
		assertTrue(offline, offline.contains("<focus> AC </focus>") && offline.contains("<dt>0</dt>"));
		// With the network off, mode 0 has no local result and ends in the 2070 failure.
		assertTrue(session(0, "ac.pcm").startsWith("2070|" + sid + "|"));
	}

	@Test
	public void uploadedContactCorrectsCloudText() throws Exception {
		sr.uploadDict("{\"grm\":[{\"dictname\":\"contact\",\"dictcontent\":[{\"name\":\"张三\"}]}]}", 0);
		String result = session(0, "phone.pcm");
		assertTrue(result, result.contains("<name>张三</name>") && result.contains("<dt>1</dt>"));
	}

	@Test
	public void cloudJsonComesFromTheNlpService() throws Exception {
		sr.setParam("result_type", "cloud_json");
		String nlp = sr.testNlp("导航到天安门", "poi");
		assertTrue(nlp, nlp.contains("\"text\":\"导航到天安门\"") && nlp.contains("\"status\":0"));
		String result = session(0, "navi.pcm");
		assertTrue(result, result.startsWith("206|" + sid + "|") && result.contains("\"text\":\"导航到天安门\""));
	}
}
