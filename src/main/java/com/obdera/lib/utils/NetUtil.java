/*
 * Reports on the currently active network from ConnectivityManager: whether one is connected,
 * whether it is Wi-Fi, and whether a mobile link uses a WAP access point. Each check fetches a
 * fresh NetworkInfo through activeInfo, so the result reflects the moment of the call.
 */
package com.obdera.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// When there is no ConnectivityManager or no active network, this yields null, and each
		// public check treats null as false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean detectAvailable(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean detectWifi(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 是否为wap接入
	 */
	public static boolean detectWap(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		String extra = info.getExtraInfo();
		// The extra info is lowercased before the suffix test, so an extra of "CMWAP" matches
		// while "cmnet" does not.
		return extra != null && extra.toLowerCase().endsWith("wap");
	}
}
