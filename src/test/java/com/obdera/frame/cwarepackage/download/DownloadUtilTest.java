/*
 * Tests DownloadUtil's download folder and its checks on network type, the Wi-Fi-only setting and
 * folder existence.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import com.obdera.test.Sandbox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Sandbox.reset();
	}

	@Test
	public void downloadPathIsMadeUnderExternalStorage() {
		String path = DownloadUtil.getAvalilableDownloadPath();
		// The folder is "obdera/medebook/download" under external storage, and asking for the path
		// creates it.
		File expected = new File(Environment.getExternalStorageDirectory(), "obdera/medebook/download");
		assertEquals(expected.getPath(), path);
		assertTrue(expected.isDirectory());
	}

	@Test
	public void downloadNeedsNetworkWifiWhenAskedAndAFolder() {
		String path = DownloadUtil.getAvalilableDownloadPath();
		// With network type -1 a download is refused.
		Sandbox.network(-1);
		assertFalse(DownloadUtil.checkAvalilableDownload(context, path));

		Sandbox.network(ConnectivityManager.TYPE_MOBILE);
		// Mobile data is allowed until download_check is set, then refused.
		assertTrue(DownloadUtil.checkAvalilableDownload(context, path));
		context.getSharedPreferences("app_preference", Context.MODE_PRIVATE).edit()
				.putBoolean("download_check", true).commit();
		assertFalse(DownloadUtil.checkAvalilableDownload(context, path));

		Sandbox.network(ConnectivityManager.TYPE_WIFI);
		// Wi-Fi is allowed even with download_check set, but a folder that does not exist is
		// refused.
		assertTrue(DownloadUtil.checkAvalilableDownload(context, path));
		assertFalse(DownloadUtil.checkAvalilableDownload(context, path + "/missing"));
	}
}
