/*
 * Opens the system app-details settings screen for the given package.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppUtils {

	/**
	 * 打开系统的应用详情页
	 */
	public static void gotoAppInfoActivity(Context context, String packageName) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", packageName, null));
		// Needed when the context is not an Activity, such as the application context or a
		// service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
