/*
 * Base class that opens the private "app_preference" SharedPreferences file, which subclasses use
 * through mSP; it also stores the app start time.
 */
package com.obdera.frame.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 应用偏好设置的基类
 */
public class AppPreference {
	private static final String SP_NAME = "app_preference";
	private static final String APP_START_TIME = "app_start_time";
	protected SharedPreferences mSP;

	protected AppPreference() {
		// Needs BaseApplication.mContext, which is set only in BaseApplication.onCreate.
		mSP = BaseApplication.mContext.getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
	}

	public long readAppStartTime() {
		// 0 when never written.
		return mSP.getLong(APP_START_TIME, 0);
	}

	public void writeAppStartTime(long value) {
		// commit writes at once, on the calling thread.
		mSP.edit().putLong(APP_START_TIME, value).commit();
	}
}
