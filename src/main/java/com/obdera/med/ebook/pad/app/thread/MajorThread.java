/*
 * Runnable that replaces the stored majors with the given list, then sends MAJOR_SAVE_SUCCESS to
 * the handler so the follow-up runs on the handler's thread.
 */
package com.obdera.med.ebook.pad.app.thread;

import android.content.Context;
import android.os.Handler;

import com.obdera.med.ebook.pad.app.config.Config;
import com.obdera.med.ebook.pad.app.entity.LeadMajor;
import com.obdera.med.ebook.pad.app.service.MajorService;

import java.util.List;

/**
 * 保存专业分类，完成后发送MAJOR_SAVE_SUCCESS(3)
 */
public class MajorThread implements Runnable {
	private final Context context;
	private final Handler handler;
	private final List<LeadMajor> majors;

	public MajorThread(Context context, Handler handler, List<LeadMajor> majors) {
		this.context = context;
		this.handler = handler;
		this.majors = majors;
	}

	@Override
	public void run() {
		new MajorService(context).saveMajors(majors);
		// Sent only after saveMajors returns. An exception ends the run with no message.
		handler.sendEmptyMessage(Config.MAJOR_SAVE_SUCCESS);
	}
}
