/*
 * Tests the courseware download path end to end. Each test clears the static download queue, sets
 * the network type and records every "cmd" value that DownloadService broadcasts, then asks a
 * Downloader to queue items. runServiceUntil starts the service and waits until a given cmd has
 * arrived a given number of times and the service has stopped itself. The tests cover a video with
 * its paper and an unpacked zip, resuming from a partial file, a broken zip, an empty address and
 * the Wi-Fi-only setting.
 */
package com.obdera.frame.cwarepackage.download;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.obdera.frame.cwarepackage.BaseVideo;
import com.obdera.frame.cwarepackage.download.model.Index;
import com.obdera.frame.cwarepackage.download.model.Queue;
import com.obdera.test.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
	private static final String CWARE = "http://downloads.example/files/cware/1";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because broadcasts may add values while Sandbox.await reads the list from
	 * another thread.
	 */
	private final List<Integer> cmds = Collections.synchronizedList(new ArrayList<Integer>());
	/**
	 * Fully qualified because this package has its own DownloadService, the service started in
	 * runServiceUntil.
	 */
	private com.obdera.med.ebook.pad.download.DownloadService rows;
	private Downloader downloader;

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
		Sandbox.shop();
		Sandbox.network(ConnectivityManager.TYPE_WIFI);
		DownloadQueueManager.clearDownloadQueue();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 99 is recorded when a broadcast has no "cmd" extra.
				cmds.add(intent.getIntExtra("cmd", 99));
			}
		}, new IntentFilter(DownloadService.DOWNLOAD_UPDATE));
		rows = new com.obdera.med.ebook.pad.download.DownloadService(app);
		downloader = new Downloader(app, "1001", "cw1", "1", CWARE, "sid1", rows);
	}

	private BaseVideo video(String vid) {
		// Both addresses are set, and the media type passed to startDownload decides which one is
		// fetched.
		return new BaseVideo(vid, "第一讲", CWARE + "/v1.mp4", null, CWARE + "/v2.zip");
	}

	private void runServiceUntil(int cmd, int times) throws Exception {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// until the worker has emptied the queue and stopped the service
		Sandbox.await(() -> Collections.frequency(cmds, cmd) >= times && shadowOf(service).isStoppedBySelf());
		// On failure the message shows the full list of cmds received.
		assertEquals(cmds.toString(), times, Collections.frequency(cmds, cmd));
	}

	private File folder(String vid) {
		return new File(DownloadUtil.getAvalilableDownloadPath() + "/1/" + vid);
	}

	@Test
	public void downloadsAVideoWithItsPaperAndUnzipsAPackage() throws Exception {
		BaseVideo mp4 = video("v1"), zip = video("v2");
		downloader.startDownload(new Index(0, 0), mp4, BaseVideo.MEDIA_VIDEO);
		downloader.startDownload(new Index(0, 1), zip, BaseVideo.MEDIA_ZIP);
		// Queuing sets the item's status to 3 before the service runs.
		assertEquals(3, mp4.getDownloadStatus());
		assertEquals(2, DownloadQueueManager.getDownloadQueue().size());
		assertEquals(DownloadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// One cmd 8 per item: the video and the zip.
		runServiceUntil(8, 2);
		assertTrue(cmds.contains(5));
		// cmd 6 must come before the last cmd 8.
		assertTrue(cmds.indexOf(6) < cmds.lastIndexOf(8));
		// The saved video must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/cware/1/v1.mp4").toPath()),
				Files.readAllBytes(new File(folder("v1"), "videofile.mp4").toPath()));
		assertTrue(new File(folder("v1"), "paper.htm").length() > 0);
		assertTrue(new File(folder("v2"), "videofile.mp4").isFile());
		assertTrue(new File(folder("v2"), "index.htm").isFile());
		// Both items report 1 once done; after deleteDownloadFile below, v1 reports -1 and its
		// folder is gone.
		assertEquals(1, rows.selectDownloadOpen("1", "v1"));
		assertEquals(1, rows.selectDownloadOpen("1", "v2"));

		downloader.deleteDownloadFile(mp4);
		assertFalse(folder("v1").exists());
		assertEquals(-1, rows.selectDownloadOpen("1", "v1"));
	}

	@Test
	public void resumesFromTheSavedSize() throws Exception {
		BaseVideo mp4 = video("v1");
		downloader.startDownload(new Index(0, 0), mp4, BaseVideo.MEDIA_VIDEO);
		byte[] source = Files.readAllBytes(new File("stubs/data/cware/1/v1.mp4").toPath());
		// 7000 'X' bytes stand for an earlier partial download.
		byte[] saved = new byte[7000];
		Arrays.fill(saved, (byte) 'X');
		folder("v1").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder("v1"), "videofile.mp4"))) {
			out.write(saved);
		}
		runServiceUntil(8, 1);
		byte[] got = Files.readAllBytes(new File(folder("v1"), "videofile.mp4").toPath());
		// For a source of N bytes the result is the 7000 'X' bytes followed by source bytes 7000
		// to N, so the download went on from the saved size instead of starting over.
		assertEquals(source.length, got.length);
		assertArrayEquals(saved, Arrays.copyOf(got, saved.length));
		assertArrayEquals(Arrays.copyOfRange(source, saved.length, source.length),
				Arrays.copyOfRange(got, saved.length, got.length));
	}

	@Test
	public void aBrokenZipGives7() throws Exception {
		BaseVideo zip = video("v2");
		downloader.startDownload(new Index(0, 1), zip, BaseVideo.MEDIA_ZIP);
		folder("v2").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder("v2"), "videofile.zip"))) {
			// A file as long as the real zip but all zero bytes; the test expects cmd 7 and no cmd
			// 8.
			out.write(new byte[(int) new File("stubs/data/cware/1/v2.zip").length()]);
		}
		runServiceUntil(7, 1);
		assertFalse(cmds.contains(8));
	}

	@Test
	public void anEmptyAddressQueuesNothingAndFailsInTheService() throws Exception {
		// A zip item with a null address.
		BaseVideo noZip = new BaseVideo("v3", "第三讲", CWARE + "/v1.mp4", null, null);
		downloader.startDownload(new Index(0, 2), noZip, BaseVideo.MEDIA_ZIP);
		assertTrue(DownloadQueueManager.getDownloadQueue().isEmpty());
		// Nothing is queued, the status stays 0 and a toast is shown.
		assertEquals(0, noZip.getDownloadStatus());
		assertNotNull(ShadowToast.getTextOfLatestToast());

		// A row and a queue entry made by hand put the same item into the service, which is
		// expected to broadcast cmd -1.
		rows.insert("1", "v3", 0, "1001", folder("v3").getPath());
		Queue q = new Queue();
		q.setCwareID("1");
		q.setVID("v3");
		q.setIndex(new Index(0, 2));
		DownloadQueueManager.addQueue(q);
		runServiceUntil(-1, 1);
	}

	@Test
	public void wifiOnlyWithMobileDataClearsTheQueue() throws Exception {
		// download_check set to true on mobile data: the service broadcasts cmd 0, the queue is
		// emptied and no file is written.
		app.getSharedPreferences("app_preference", Context.MODE_PRIVATE).edit()
				.putBoolean("download_check", true).commit();
		Sandbox.network(ConnectivityManager.TYPE_MOBILE);
		downloader.startDownload(new Index(0, 0), video("v1"), BaseVideo.MEDIA_VIDEO);
		downloader.startDownload(new Index(0, 1), video("v2"), BaseVideo.MEDIA_ZIP);
		runServiceUntil(0, 1);
		assertTrue(DownloadQueueManager.getDownloadQueue().isEmpty());
		assertFalse(new File(folder("v1"), "videofile.mp4").exists());
	}
}
