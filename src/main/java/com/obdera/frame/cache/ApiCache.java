/*
 * Decides whether API data is stale by storing, per key, the time of the last fetch in a private
 * SharedPreferences file.
 */
package com.obdera.frame.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 接口数据的缓存标记：记录每个接口最后一次取到数据的时间
 */
public class ApiCache {
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private static SharedPreferences sp() {
		return BaseApplication.mContext.getSharedPreferences("api_cache", Context.MODE_PRIVATE);
	}

	/** 没有记录，或记录已超过days天，需要重新获取 */
	public static boolean isUpdateCache(int days, String key) {
		long time = sp().getLong(key, 0);
		// 0 means never fetched. With days = 1, a stamp 25 hours old gives 90,000,000 >=
		// 86,400,000, so the result is true; days = 0 always gives true.
		return time == 0 || System.currentTimeMillis() - time >= days * DAY;
	}

	public static void setNowCacheFlag(String key) {
		// commit writes to disk at once, on the calling thread.
		sp().edit().putLong(key, System.currentTimeMillis()).commit();
	}
}
