/*
 * Base for the app's screens. onCreate runs a fixed setup sequence that subclasses fill in, and
 * each screen acts as its own click listener with an empty default.
 */
package com.obdera.med.ebook.pad.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 应用界面的基类：onCreate中依次调用setContentView、init、findViews、setListeners、handleMessage
 */
public abstract class AppBaseActivity extends Activity implements View.OnClickListener {
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is set before the hooks run so they can use it.
		mContext = this;
		setContentView();
		init();
		findViews();
		setListeners();
		// Runs last, after the layout is set, views are found and listeners are attached.
		handleMessage();
	}

	protected abstract void setContentView();

	protected abstract void init();

	protected abstract void findViews();

	protected abstract void setListeners();

	/** 界面建好后的处理，默认无 */
	protected void handleMessage() {
	}

	@Override
	public void onClick(View v) {
	}
}
