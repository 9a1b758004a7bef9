/*
 * Gathers device facts: whether the OS is at least API 19, the device ID from KeyUtil,
 * phone-number validation, and the APPKEY meta-data value from the app's manifest.
 */
package com.obdera.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备信息
 */
public class PhoneUtil {

	public static boolean isKitkat() {
		// API level 19 is Android 4.4.
		return Build.VERSION.SDK_INT >= 19;
	}

	public static String getDeviceID(Context context) {
		return KeyUtil.getKeyAndroidId(context);
	}

	/**
	 * 11位数字，以1开头
	 */
	public static boolean checkPhoneNumber(String phone) {
		// matches requires the whole string to fit, so 13812345678 passes, while 1381234567 (10
		// digits) and 23812345678 fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	/**
	 * 清单中meta-data APPKEY
	 */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data block, a missing key or a failed lookup all return the empty
			// string. A numeric value becomes its decimal text through String.valueOf.
			if (info.metaData != null) {
				Object key = info.metaData.get("APPKEY");
				return key == null ? "" : String.valueOf(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
