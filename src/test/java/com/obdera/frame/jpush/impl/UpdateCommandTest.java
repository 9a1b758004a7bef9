/*
 * Drives the app-update flow end to end. An UpdateCommand given push JSON with url, title and msg
 * starts DownLoadDailog, whose cancel button finishes it and whose download button starts
 * UpdateDownAppService with the URL and TITLE extras. The service enqueues one Wi-Fi-only
 * DownloadManager request ending in temp.apk and posts a notification. The download-complete
 * broadcast then clears the notification and opens the package installer. Further tests cover the
 * service stopping itself on a restart without an intent or on a second start while the download
 * runs, and pushes that lack a field or are not JSON.
 */
package com.obdera.frame.jpush.impl;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.jpush.update.DownLoadDailog;
import com.obdera.frame.jpush.update.UpdateDownAppService;
import com.obdera.test.CursorDownloadManager;
import com.obdera.test.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CursorDownloadManager.class)
public class UpdateCommandTest {
	private static final String URL = "http://www.apps.example/android/med.apk";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
	}

	/**
	 * Runs one command against the application and returns the next activity it started, or null
	 * when it started none; that null is how the tests see a push leading nowhere.
	 */
	private Intent push(String json) {
		UpdateCommand command = new UpdateCommand();
		command.setData(json);
		command.exe(app);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void updateRunsFromTheDialogToTheInstaller() {
		Intent dialog = push("{\"url\":\"" + URL + "\",\"title\":\"新版本\",\"msg\":\"修复了问题\"}");
		assertEquals(DownLoadDailog.class.getName(), dialog.getComponent().getClassName());

		// Two dialog activities are built from the same intent, so cancel and download are each
		// checked on a fresh instance.
		Activity cancelled = Robolectric.buildActivity(DownLoadDailog.class, dialog).setup().get();
		assertEquals("新版本", ((TextView) cancelled.findViewById(R.id.activity_dailog_title)).getText().toString());
		assertEquals("修复了问题", ((TextView) cancelled.findViewById(R.id.activity_dailog_msg)).getText().toString());
		cancelled.findViewById(R.id.activity_dailog_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		// Cancelling must start no service; a null next service shows no download was requested.
		assertNull(shadowOf(app).getNextStartedService());

		Activity accepted = Robolectric.buildActivity(DownLoadDailog.class, dialog).setup().get();
		accepted.findViewById(R.id.activity_dailog_download).performClick();
		assertTrue(accepted.isFinishing());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(URL, start.getStringExtra(UpdateDownAppService.URL));
		assertEquals("新版本", start.getStringExtra(UpdateDownAppService.TITLE));

		// startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
		Robolectric.buildService(UpdateDownAppService.class, start).create().startCommand(0, 1);
		DownloadManager dm = app.getSystemService(DownloadManager.class);
		ShadowDownloadManager shadowDm = shadowOf(dm);
		// Exactly one request is expected, so a second enqueue from the same start would fail
		// here.
		assertEquals(1, shadowDm.getRequestCount());
		DownloadManager.Request request = shadowDm.getRequest(0);
		assertEquals(URL, shadowOf(request).getUri().toString());
		assertEquals("新版本", shadowOf(request).getTitle().toString());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/temp.apk"));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertEquals(1, shadowOf(nm).size());

		// The request is marked successful before the broadcast, and the broadcast carries
		// download id 0, the same id that ends the install URI asserted below.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		// The notification and install checks come after Sandbox.idle, because the test expects
		// the receiver's work to show only then.
		Sandbox.idle();
		assertEquals(0, shadowOf(nm).size());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is expected to open the download by its content URI with the
		// package-archive MIME type, not by the temp.apk file path.
		assertEquals("content://downloads/all_downloads/0", install.getDataString());
	}

	@Test
	public void aRestartWithoutIntentOrAStartOfADownloadThatRunsElsewhereStopsTheService() {
		// A service restarted by the system receives a null intent; passing null directly checks
		// that the service stops itself instead of failing.
		UpdateDownAppService restarted = Robolectric.buildService(UpdateDownAppService.class).create().get();
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());

		Intent start = new Intent(app, UpdateDownAppService.class)
				.putExtra(UpdateDownAppService.URL, URL).putExtra(UpdateDownAppService.TITLE, "新版本");
		// The first start enqueues request 0; marking that request running makes a second start
		// with the same intent find a download in progress.
		Robolectric.buildService(UpdateDownAppService.class, start).create().startCommand(0, 1);
		shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0))
				.setStatus(DownloadManager.STATUS_RUNNING);
		UpdateDownAppService second = Robolectric.buildService(UpdateDownAppService.class, start).create()
				.startCommand(0, 1).get();
		// That second start is expected to show this toast and stop itself, leaving the running
		// download alone.
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(second).isStoppedBySelf());
	}

	@Test
	public void aMessageMissingAFieldOrNotJsonOpensNothing() {
		// The first push lacks msg, the second lacks url and the third is not JSON; none of them
		// may start an activity.
		assertNull(push("{\"url\":\"" + URL + "\",\"title\":\"新版本\"}"));
		assertNull(push("{\"title\":\"新版本\",\"msg\":\"m\"}"));
		assertNull(push("not json"));
	}
}
