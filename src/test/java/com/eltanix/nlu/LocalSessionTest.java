/*
 * Drives local sessions (mode 1) through one lazily created HybridSR on the full resource folder.
 * It checks the load status, the focus and slots of each recording, silence, the json and plain
 * result types, and dictionary upload into OnlineSocket.contactMatch. The instance and the
 * listener are both static, so results pile up across tests in whatever order JUnit runs them.
 */
package com.eltanix.nlu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltanix.nlu.sr.OnlineSocket;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalSessionTest {
	/** SR keeps its decoder handles static: one HybridSR serves every test of this JVM. */
	private static HybridSR sr;
	private static Sessions listener = new Sessions();
	private static int sid;

	/**
	 * The first caller creates and initializes the instance and fails if init does; later calls
	 * reuse it.
	 */
	private static HybridSR hybrid() throws Exception {
		if (sr == null) {
			sr = new HybridSR(RuntimeEnvironment.getApplication(), listener);
			assertTrue(sr.init(Sessions.RES));
		}
		return sr;
	}

	@After
	public void resetType() {
		HybridSR.result_type = "xml";
	}

	@Test
	public void initLoadsResources() throws Exception {
		hybrid();
		// Passes whichever test created the instance, because the shared listener keeps the load
		// status that init reported.
		assertTrue(listener.results.contains("2030|0|资源加载完成"));
	}

	@Test
	public void localSessionsRecognizeEachRecording() throws Exception {
		String navi = listener.run(hybrid(), ++sid, "ALL", 1, Sessions.RES + "/resource/navi.pcm");
		assertTrue(listener.spxBlocks > 0);
		assertTrue(navi, navi.startsWith("206|" + sid + "|"));
		assertTrue(navi, navi.contains("<focus> NAVI </focus>") && navi.contains("<name>天安门</name>"));
		assertTrue(navi, navi.contains("<operation>route</operation>"));

		String ac = listener.run(hybrid(), ++sid, "ALL", 1, Sessions.RES + "/resource/ac.pcm");
		assertTrue(ac, ac.startsWith("206|" + sid + "|") && ac.contains("<focus> AC </focus>"));
		assertTrue(ac, ac.contains("<slots><type>open</type></slots>"));
		assertEquals(sid, hybrid().getSessionID());
		assertEquals(HybridConstant.STATE_SUCCESS, hybrid().cancelSR());
	}

	@Test
	public void silenceIsNotHeard() throws Exception {
		java.io.File silence = java.io.File.createTempFile("silence", ".pcm");
		// 32000 zero bytes are one second of silence at 16 kHz 16-bit.
		java.nio.file.Files.write(silence.toPath(), new byte[32000]);
		// The expected string is built before ++sid runs, so it uses sid + 1 to name the session
		// started in the same call.
		assertEquals("2070|" + (sid + 1) + "|没听清，请重说", listener.run(hybrid(), ++sid, "ALL", 1, silence.getPath()));
	}

	@Test
	public void resultTypesJsonAndPlain() throws Exception {
		hybrid().setParam("result_type", "json");
		String json = listener.run(hybrid(), ++sid, "ALL", 1, Sessions.RES + "/resource/weather.pcm");
		// The result is "type|session|text", so the JSON starts at the first brace.
		JSONObject eltanix = new JSONObject(json.substring(json.indexOf('{'))).getJSONObject("eltanix");
		assertEquals("WEATHER", eltanix.getString("focus"));
		assertEquals("北京", eltanix.getJSONObject("slots").getString("city"));

		hybrid().setParam("result_type", "plain");
		assertEquals("206|" + (sid + 1) + "|播放音乐",
				listener.run(hybrid(), ++sid, "ALL", 1, Sessions.RES + "/resource/music.pcm"));
	}

	@Test
	public void uploadDictFeedsContactMatch() throws Exception {
		// Input that is not JSON still returns 0.
		assertEquals(0, hybrid().uploadDict("not json", 0));
		assertEquals(0, hybrid().uploadDict("{\"grm\":[{\"dictname\":\"contact\",\"dictcontent\":[{\"name\":\"张三\"}]},"
				+ "{\"dictname\":\"songs\",\"dictcontent\":[{\"name\":\"青花瓷\"}]},"
				+ "{\"dictname\":\"singers\",\"dictcontent\":[{\"name\":\"周杰伦\"}]},"
				+ "{\"dictname\":\"apps\",\"dictcontent\":[{\"name\":\"导航\"},{\"name\":\"地图\"}]}]}", 0));
		// A near miss in the text is replaced by an uploaded name or song, while 李四 comes back as
		// given.
		assertEquals("打电话给张三", OnlineSocket.contactMatch.update("打电话给张山", 1));
		assertEquals("张三", OnlineSocket.contactMatch.update("张山", 4));
		assertEquals("青花瓷", OnlineSocket.contactMatch.update("青花词", 2));
		assertEquals("李四", OnlineSocket.contactMatch.update("李四", 4));

		// a second HybridSR shares the loaded decoder (its create answers -3) and uploads to it too
		HybridSR second = new HybridSR(RuntimeEnvironment.getApplication(), new Sessions());
		assertTrue(second.init(Sessions.RES));
		// Runs off the test thread with a 10 s limit, so a hang fails the test instead of stalling
		// it.
		assertEquals(0, (int) CompletableFuture.supplyAsync(() -> second.uploadDict("{\"grm\":[]}", 0)).get(10, TimeUnit.SECONDS));
	}
}
