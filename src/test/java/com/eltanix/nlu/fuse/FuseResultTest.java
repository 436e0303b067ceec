/*
 * Drives FuseResult by hand: each test opens a session under a fresh id, then feeds SRResult
 * objects straight to onResult, and the Sessions listener records each delivered callback as
 * "type|sid|text". Results that are held back are released by advancing the main looper's clock,
 * so the timing rules are checked without real waits.
 */
package com.eltanix.nlu.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltanix.nlu.HybridSR;
import com.eltanix.nlu.Sessions;
import com.eltanix.nlu.anaylis.NLpHelper;
import com.eltanix.nlu.sr.LocalSR;
import com.eltanix.nlu.sr.SRResult;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The fusion rules of CommonFuseFilter, SceneFuseFilter and OnlineFirstFuseFilter, through FuseResult. */
@RunWith(RobolectricTestRunner.class)
public class FuseResultTest {
	private Sessions listener = new Sessions();
	private FuseResult fuse;
	private LocalSR local;
	private int sid;

	@Before
	public void setUp() {
		fuse = new FuseResult(RuntimeEnvironment.getApplication(), listener, 2);
		fuse.setOnlineListener((mode, error) -> { });
		fuse.setNLP(new NLpHelper(Sessions.RES));
		local = new LocalSR(fuse, RuntimeEnvironment.getApplication());
	}

	private void session() {
		// Pre-incrementing gives each session its own id, so the "206|sid|" prefix checks cannot
		// match a callback left over from an earlier session.
		fuse.applyAdvanceSR(local, 2, "ALL", ++sid);
	}

	private void result(int decoder, String text, int error, float rt) {
		SRResult r = new SRResult();
		r.setDecoderType(decoder);
		r.setSessionID(sid);
		r.setText(text);
		r.setError(error);
		r.setRt(rt);
		r.setVoiceDuration(2000);
		fuse.onResult(r);
	}

	private void idle() {
		// Five seconds of looper time runs every delayed posting that is due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private String last() {
		// An empty string rather than an exception lets the assertTrue calls report what was
		// actually delivered.
		return listener.results.isEmpty() ? "" : listener.results.get(listener.results.size() - 1);
	}

	@Test
	public void commonFilterUsesWhicheverSucceeded() {
		session();
		// A failure from decoder 1 alone delivers nothing; only once decoder 0 succeeds does its
		// result go out, tagged dt 0.
		result(1, null, 502, 0);
		assertTrue(listener.results.isEmpty());
		result(0, "导航到天安门", 0, 0.1f);
		assertTrue(last(), last().startsWith("206|" + sid + "|") && last().contains("<dt>0</dt>"));

		session();
		result(0, null, 2070, 0);
		result(1, "导航到西单", 0, 0.1f);
		assertTrue(last(), last().contains("<name>西单</name>") && last().contains("<dt>1</dt>"));

		session();
		result(0, null, 2070, 0);
		result(1, null, 502, 0);
		// When both decoders fail, the session ends with a single 2070 callback.
		assertEquals("2070|" + sid + "|没听清，请重说", last());
	}

	@Test
	public void deliveredTextKeepsNullInWordsAndJson() throws Exception {
		session();
		result(1, "导航到Nullarbor", 0, 0.1f);
		assertTrue(last(), last().contains("<rawtext> 导航到nullarbor </rawtext>"));
		// result_type is static, so the finally block restores xml for every later test.
		HybridSR.result_type = "json";
		try {
			session();
			result(1, "火星天气", 0, 0.1f);
			JSONObject json = new JSONObject(last().substring(last().indexOf('{')));
			assertEquals(JSONObject.NULL, json.getJSONObject("eltanix").getJSONObject("slots").get("city"));
		} finally {
			HybridSR.result_type = "xml";
		}
	}

	@Test
	public void sceneFilterPrefersPhone() {
		session();
		result(0, "打电话给张三", 0, 0.1f);
		assertTrue(last(), last().startsWith("206|" + sid + "|") && last().contains("<name>张三</name>"));

		session();
		result(1, "打电话给李四", 0, 0.1f);
		// Decoder 1's call result is held; only the first session's callback exists until idle()
		// releases it.
		assertEquals(1, listener.results.size());
		idle();
		assertTrue(last(), last().startsWith("206|" + sid + "|") && last().contains("<name>李四</name>"));
	}

	@Test
	public void onlineFirstWaitsForTheCloudWithinMaxRt() {
		session();
		result(1, "导航到西单", 0, 0.1f);
		assertTrue(last(), last().startsWith("206|" + sid + "|") && last().contains("<dt>1</dt>"));

		session();
		result(0, "导航到天安门", 0, 0.1f);
		// Decoder 0's result waits; decoder 1's then goes out at once, and the held one is
		// discarded when its delay runs out.
		assertEquals(1, listener.results.size());
		result(1, "导航到西单", 0, 0.1f);
		assertTrue(last(), last().startsWith("206|" + sid + "|") && last().contains("<dt>1</dt>"));
		idle();
		assertEquals("the delayed local result of a delivered session is dropped", 2, listener.results.size());

		session();
		result(0, "导航到天安门", 0, 0.1f);
		idle();
		assertTrue(last(), last().startsWith("206|" + sid + "|") && last().contains("<dt>0</dt>"));

		session();
		// With rt 2.0 instead of 0.1, decoder 0's result is delivered without waiting for decoder
		// 1.
		result(0, "打开空调", 0, 2.0f);
		assertTrue("a slow local result goes out at once", last().startsWith("206|" + sid + "|"));
	}
}
