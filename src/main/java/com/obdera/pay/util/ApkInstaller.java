/*
 * Copies an APK packed as a raw resource into a cache file and opens the system installer on it.
 */
package com.obdera.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 安装打包在raw中的APK
 */
public class ApkInstaller {
	private static final String TAG = "ApkInstaller";

	/**
	 * 把raw中的APK复制到文件，再打开安装界面
	 */
	public static boolean installFromRaw(Activity activity, int rawRes) {
		// The external cache is used when available, else the internal one; the file is named
		// after the resource entry, so raw "plugin" becomes "plugin.apk".
		File apk = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir()
				: activity.getCacheDir(), activity.getResources().getResourceEntryName(rawRes) + ".apk");
		try {
			InputStream is = activity.getResources().openRawResource(rawRes);
			OutputStream os = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int count;
			// read returns -1 at end of stream, which ends the loop.
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
			os.close();
			is.close();
		} catch (Exception e) {
			Log.e(TAG, "复制安装包失败: " + e);
			// false is returned only when the copy fails; once copied, the method always returns
			// true.
			return false;
		}
		// The file is made readable by all so the installer, running as another app, can open it
		// even in the internal cache.
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		return true;
	}
}
