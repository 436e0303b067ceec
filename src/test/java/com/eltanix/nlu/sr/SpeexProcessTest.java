/*
 * Checks SpeexProcess's buffering: 1000 bytes encode one frame and carry 360, +200 encode none,
 * +80 complete a frame, and 1280 encode two, which fits 640-byte frames.
 */
package com.eltanix.nlu.sr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeexProcessTest {
	@Test
	public void encodesWholeFramesAndCarriesTheRest() {
		SpeexProcess speex = new SpeexProcess();
		speex.init();
		speex.ready();
		int frame = speex.processData(new byte[1000], 1000);
		assertTrue(frame > 0);
		assertEquals(0, speex.processData(new byte[200], 200));
		assertEquals(frame, speex.processData(new byte[80], 80));
		assertEquals(2 * frame, speex.processData(new byte[1280], 1280));
		speex.processData(new byte[600], 600);
		// ready() drops the 600 carried bytes; without that, another 600 would complete a frame.
		speex.ready();
		assertEquals(0, speex.processData(new byte[600], 600));
		assertEquals(-1, speex.processData(null, 0));
	}
}
