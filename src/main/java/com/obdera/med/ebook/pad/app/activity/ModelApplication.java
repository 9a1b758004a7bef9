package com.obdera.med.ebook.pad.app.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DBHelper;
import com.obdera.med.ebook.pad.app.config.Constants;

/**
 * 应用的Application
 */
public class ModelApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		Constants.ANDROID_ID = android_id;
		DBHelper.getInstance().init(this);
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}
}
