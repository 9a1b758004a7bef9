/*
 * Runnable that replaces the stored recommended apps, then records the current time, formatted by
 * DateUtil, as the fetch time in Preference.
 */
package com.obdera.med.ebook.pad.app.thread;

import android.content.Context;

import com.obdera.lib.utils.DateUtil;
import com.obdera.med.ebook.pad.app.config.Preference;
import com.obdera.med.ebook.pad.app.entity.MoreAppInfo;
import com.obdera.med.ebook.pad.app.service.MajorService;

import java.util.Date;
import java.util.List;

/**
 * 保存推荐应用，并记下获取时间
 */
public class MoreAppThread implements Runnable {
	private final Context context;
	private final List<MoreAppInfo> apps;

	public MoreAppThread(Context context, List<MoreAppInfo> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public void run() {
		new MajorService(context).saveMoreApps(apps);
		// Written after the save, so a save that throws leaves the previous fetch time in place.
		Preference.getInstance().writeMoreAppTime(DateUtil.getString(new Date()));
	}
}
