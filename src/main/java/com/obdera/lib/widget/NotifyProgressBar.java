/*
 * Keeps one ongoing, low-importance notification that shows a progress bar out of 100. The
 * singleton holds a NotificationManager and a single reused builder. updateProgressBar replaces
 * the same notification on each call, and cancelNotify removes it.
 */
package com.obdera.lib.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * 通知栏进度条
 */
public class NotifyProgressBar {
	private static final int NOTIFY_ID = 0x1001;
	private static final String CHANNEL = "download";
	/**
	 * Created once, so the title and icon passed to later getInstance calls are ignored.
	 */
	private static NotifyProgressBar instance;
	private final NotificationManager manager;
	private final NotificationCompat.Builder builder;

	private NotifyProgressBar(Context context, String title, int icon) {
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The title also serves as the channel name shown in system settings.
		manager.createNotificationChannel(new NotificationChannel(CHANNEL,
				title, NotificationManager.IMPORTANCE_LOW));
		builder = new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(icon).setContentTitle(title).setOngoing(true);
	}

	public static synchronized NotifyProgressBar getInstance(Context context,
			String title, int icon) {
		if (instance == null) {
			// The application context is kept so the long-lived singleton does not hold on to an
			// activity.
			instance = new NotifyProgressBar(context.getApplicationContext(),
					title, icon);
		}
		return instance;
	}

	public void updateProgressBar(int percent, String title) {
		// percent is out of 100, so 45 fills 45% of the bar. Reusing NOTIFY_ID makes notify update
		// the entry in place instead of adding a new one.
		builder.setContentText(title).setProgress(100, percent, false);
		manager.notify(NOTIFY_ID, builder.build());
	}

	public void cancelNotify() {
		manager.cancel(NOTIFY_ID);
	}
}
