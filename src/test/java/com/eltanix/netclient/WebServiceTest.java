/*
 * Checks WebServiceClient and EventHandler against the StandIns vendor service. Data queries come
 * back with the JSON body the service received, and a file upload lands in VendorServer.UPLOADS.
 * EventHandler uploads saved audio, deletes it and keeps a per-day size counter that stops it at
 * the cap; the shared size file is saved before that test and restored after it.
 */
package com.eltanix.netclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltanix.standin.StandIns;
import com.eltanix.standin.VendorServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WebServiceClient and EventHandler against the vendor service's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@Test
	public void dataServicesAnswerTheEncryptedQuery() throws Exception {
		WebServiceClient.setProjectName("demo");
		WebServiceClient.setAPPID("app");
		String[] weather = WebServiceClient.getWeatherInfo("北京", 10, 7);
		// The second element is expected to be the last argument as text, and the first is the
		// JSON body the service received.
		assertEquals("7", weather[1]);
		JSONObject body = new JSONObject(weather[0]);
		assertEquals("weather", body.getString("service"));
		assertEquals("北京", body.getString("city"));
		assertEquals("00:11:22:33:44:55", body.getString("device_id"));
		assertEquals("腾讯", new JSONObject(WebServiceClient.getStockInfo("腾讯", 10, 8)[0]).getString("name"));
		assertEquals("热门新闻", new JSONObject(WebServiceClient.getNews(10, 9)[0]).getString("title"));
	}

	@Test
	public void postContentUploadsAFile() throws Exception {
		Path file = Files.createTempFile("voice", ".spx");
		// nanoTime makes the content unique, so an upload left in UPLOADS by an earlier run cannot
		// satisfy the search.
		String content = "spx-audio-" + System.nanoTime();
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		assertTrue(WebServiceClient.postContent(file.toString()));
		boolean stored = false;
		for (File upload : VendorServer.UPLOADS.toFile().listFiles())
			stored |= new String(Files.readAllBytes(upload.toPath()), StandardCharsets.UTF_8).contains(content);
		assertTrue(stored);
		assertFalse(WebServiceClient.postContent(file + ".missing"));
	}

	@Test
	public void eventHandlerUploadsAndDeletesSavedAudio() throws Exception {
		File sizeFile = new File("/mnt/sdcard/eltanix/upload.siz");
		sizeFile.getParentFile().mkdirs(); // the SDK's folder, which a device already has
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		byte[] saved = sizeFile.exists() ? Files.readAllBytes(sizeFile.toPath()) : new byte[0];
		// today's total 4 KB short of the daily cap, 100 MB
		Files.write(sizeFile.toPath(), (today + ":" + (100 * 1024 - 4)).getBytes(StandardCharsets.UTF_8));
		try {
			Path dir = Files.createTempDirectory("offline");
			Files.write(dir.resolve("1.spx"), new byte[2048]);
			Files.write(dir.resolve("2.spx"), new byte[3072]);
			EventHandler.setAidAndPath("demo", dir + "/");
			assertTrue(EventHandler.onEvent());
			// Uploading runs in the background, so this waits up to 100 × 100 ms for both files to
			// be deleted.
			for (int i = 0; i < 100 && dir.toFile().list().length > 0; i++)
				Thread.sleep(100);
			assertEquals(0, dir.toFile().list().length);
			Thread.sleep(200);
			// 2048 and 3072 bytes are 2 KB and 3 KB, so 102396 + 5 = 102401 KB, one past the
			// 102400 KB cap.
			assertEquals(today + ":" + (100 * 1024 + 1), new String(Files.readAllBytes(sizeFile.toPath()), StandardCharsets.UTF_8));
			assertFalse(EventHandler.onEvent()); // the day's cap is reached
		} finally {
			Files.write(sizeFile.toPath(), saved);
		}
	}
}
