/*
 * Template splash activity: onCreate runs the subclass hooks in a fixed order and then schedules
 * launchCompleteDoNext on the main thread after DELAY_TIME milliseconds.
 */
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 启动界面的基类：onCreate中依次调用setContentView、init、findViews、setListeners、handleMessage，
 * DELAY_TIME毫秒后调用launchCompleteDoNext
 */
public abstract class BaseSplashActivity extends Activity {
	/**
	 * Milliseconds; static and not final, so changing it affects every later splash screen.
	 */
	public static int DELAY_TIME = 2000;
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The layout is set first, so that findViews and setListeners run against it.
		setContentView();
		init();
		findViews();
		setListeners();
		handleMessage();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// Skips the next step if the activity was finished during the delay, for example
				// by pressing back.
				if (!isFinishing()) {
					launchCompleteDoNext();
				}
			}
		}, DELAY_TIME);
	}

	protected abstract void setContentView();

	/**
	 * Optional hook, empty by default.
	 */
	protected void init() {
	}

	protected abstract void findViews();

	protected abstract void setListeners();

	protected void handleMessage() {
	}

	/** 启动画面结束后的下一步 */
	protected abstract void launchCompleteDoNext();
}
