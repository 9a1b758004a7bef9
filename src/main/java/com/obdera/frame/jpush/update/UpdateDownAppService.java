/*
 * Downloads an APK through the system DownloadManager, shows its own progress notification, and
 * opens the package installer when the download finishes. onCreate registers a broadcast receiver
 * and a content observer on download rows. onStart enqueues a Wi-Fi-only request unless the same
 * URL is already running, keeps its ID in questId, and posts the notification. The observer
 * refreshes progress on each row change. The completion broadcast for questId cancels the
 * notification and then either launches the installer or stops the service. onDestroy unregisters
 * both listeners.
 */
package com.obdera.frame.jpush.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.obdera.R;
import com.obdera.frame.jpush.util.AppUtils;

/**
 * 显示下载进度的Service
 */
public class UpdateDownAppService extends Service {
	/**
	 * Extra keys shared with DownLoadDailog, which fills them.
	 */
	public static final String URL = "url", TITLE = "title";// 文件下载地址,标题
	/**
	 * Action of the broadcast sent when the user dismisses the progress notification.
	 */
	public static final String DELETE_ACTION = "com.obdera.frame.action.CancleUpdate";// 广播Action
	/**
	 * Fixed ID, so every progress update replaces one notification and a single cancel removes it.
	 */
	private static final int NOTIFICATION_ID = 123123120;// 更新通知ID，用来取消
	private static final int PROGRESS_MAX = 100;// 进度条最大值
	/**
	 * Always the same file name, saved in the public Downloads directory.
	 */
	private static String TEMPAPK = "temp.apk";// 默认下载的APK安装包名称
	private DownloadManager mDownloadManager;// 下载管理器
	private NotificationCompat.Builder mBuilder;// 用户展示进度的通知
	private NotificationManager mNotificationManager;// 管理器
	/**
	 * Zero until enqueue returns; the receiver and the observer both filter on it.
	 */
	private long questId;// 下载文件的ID

	/**
	 * 通知点击和下载监听.
	 */
	@SuppressLint("NewApi")
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// A missing extra yields 0, which matches no enqueued download.
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if (downId != questId) {// 其他下载完成，与本更新无关
					return;
				}
				mNotificationManager.cancel(NOTIFICATION_ID);
				// Returns null when the download did not succeed, which is treated as failure.
				Uri uri = mDownloadManager.getUriForDownloadedFile(downId);
				if (uri != null) {
					startUpdate(uri);
				} else {// 下载失败
					stopSelf();
				}
			} else if (intent
					.getAction()
					.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
				intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
			}
		}
	};
	/**
	 * 进度通知的监听.
	 */
	ContentObserver downloadObserver = new ContentObserver(new Handler()) {
		@Override
		@SuppressLint("NewApi")
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Fires for changes to any download row, so it queries only questId. It relies on
			// mDownloadManager, mBuilder and mNotificationManager, which onStart sets.
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(questId);
			Cursor cursor = mDownloadManager.query(query);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					long currentBytes = cursor.getLong(cursor
							.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					long totalBytes = cursor.getLong(cursor
							.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					// Example: 512000 of 1024000 bytes gives 0.5 × 100 = 50.
					int progress = (int) (((float) currentBytes / totalBytes) * PROGRESS_MAX);
					mBuilder.setProgress(PROGRESS_MAX, progress, false);
					mNotificationManager.notify(NOTIFICATION_ID,
							mBuilder.build());
				}
			}
			cursor.close();
		}
	};

	@Override
	public void onCreate() {
		// Runs once per service instance, while onStart can run again for each start request.
		super.onCreate();
		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		registerReceiver(mReceiver, intentFilter);
		// 注册内容监听器
		getContentResolver().registerContentObserver(
				Uri.parse("content://downloads/my_downloads"), true,
				downloadObserver);
	}

	@Override
	@SuppressLint("NewApi")
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {// 进程被杀后系统重启服务：没有要下载的地址
			stopSelf();
			return;
		}
		// 执行下载操作
		String title = intent.getStringExtra(TITLE);
		String url = intent.getStringExtra(URL);
		// Fetched here, before isDownloading and the listeners use it.
		mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// 下载请求
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// 仅允许通过WiFi进行下载
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		// 在漫游的适合不允许下载
		request.setAllowedOverRoaming(false);
		// 标记这是一个APK文件
		request.setMimeType("application/vnd.android.package-archive");
		// 通知栏中通知隐藏
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		// 将文件显示在系统下载列表
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, TEMPAPK);
		// 通知栏中文字
		request.setTitle(title);
		// 查询是否正在下载
		if (!isDownloading(uri)) {
			try {
				// If enqueue throws, the handler assumes the system download provider is off, so
				// it opens that provider's app-info screen and stops.
				questId = mDownloadManager.enqueue(request);
				// 设定通知被删除后发送的广播.
				Intent deleteitent = new Intent(DELETE_ACTION);
				deleteitent.putExtra("notification_id", NOTIFICATION_ID);
				deleteitent.putExtra("download_id", questId);
				// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
				// its extras on each start.
				PendingIntent deleteIntent = PendingIntent.getBroadcast(
						getApplicationContext(), 1, deleteitent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder = new NotificationCompat.Builder(UpdateDownAppService.this);
				// Starts as indeterminate until the observer posts the first real percentage.
				mBuilder.setAutoCancel(true)
						.setContentTitle(title).setProgress(PROGRESS_MAX, 0, true)
						.setDeleteIntent(deleteIntent).setSmallIcon(R.drawable.ic_launcher);
				Notification notification = mBuilder.build();
				mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(NOTIFICATION_ID, notification);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"请在[程序管理器]中开启[下载管理器]!", Toast.LENGTH_SHORT).show();
				AppUtils.gotoAppInfoActivity(getApplicationContext(),
						"com.android.providers.downloads");
				stopSelf();
			}
		} else {
			Toast.makeText(getApplicationContext(), "正在下载", Toast.LENGTH_SHORT)
					.show();
			if (mBuilder == null) {// 下载不是本服务发起的，无进度可显示
				stopSelf();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			// Both listeners are field initializers, so these checks always pass and each
			// unregister matches the registration in onCreate.
			unregisterReceiver(mReceiver);
		}
		if (downloadObserver != null) {
			getContentResolver().unregisterContentObserver(downloadObserver);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 安装更新
	 * 
	 * @param uri
	 */
	private void startUpdate(Uri uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// ACTION_VIEW with the APK MIME type hands the file to the installer; if this throws,
			// the error is only printed and the service keeps running.
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			startActivity(intent);
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private boolean isDownloading(Uri uri) {
		boolean result = false;
		DownloadManager.Query q = new DownloadManager.Query();
		q.setFilterByStatus(DownloadManager.STATUS_RUNNING);
		Cursor c = mDownloadManager.query(q);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String url = c
						.getString(c
								.getColumnIndex(DownloadManager.COLUMN_URI));
				if (Uri.parse(url).equals(uri)) {
					result = true;
					break;
				}
				c.moveToNext();
			}
			c.close();
			Log.v("DOWN", String.format("%s is downloading.return %s.",
					uri.toString(), String.valueOf(result)));
		}
		return result;
	}
}
