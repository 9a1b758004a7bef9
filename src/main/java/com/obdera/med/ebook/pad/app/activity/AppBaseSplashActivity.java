/*
 * Splash base that gives subclasses a helper to run UpdateService's schema upgrade, which returns
 * at once when the stored version is already current.
 */
package com.obdera.med.ebook.pad.app.activity;

import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.med.ebook.pad.app.service.UpdateService;

/**
 * 应用的启动界面基类：启动时升级数据库
 */
public abstract class AppBaseSplashActivity extends BaseSplashActivity {

	protected void updateDB(UpdateService updateService) {
		updateService.updateDatabase();
	}
}
