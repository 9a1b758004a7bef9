/*
 * Application subclass that fills static globals in onCreate, so other code reads the context,
 * domain and device id through static fields. getRequestQueue creates one shared Volley queue on
 * first use.
 */
package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obdera.frame.config.BaseConfig;
import com.obdera.lib.utils.KeyUtil;

/**
 * 框架的Application：全局上下文、域名、设备号和Volley请求队列
 */
public class BaseApplication extends Application {
	/**
	 * Set in onCreate; static readers that run before the Application is created see null.
	 */
	public static Context mContext;
	public static String domain;
	public static String android_id;
	private static BaseApplication instance;
	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mContext = getApplicationContext();
		// Read from config.properties through BaseConfig; null if the key is absent.
		domain = BaseConfig.getInstance().getConfig().getProperty("domain");
		android_id = KeyUtil.getKeyAndroidId(this);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Synchronized so that concurrent first calls create only one queue.
	 */
	public synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		return requestQueue;
	}
}
