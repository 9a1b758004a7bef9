/*
 * Runs the download queue in the background. onCreate registers three broadcast receivers and
 * starts a worker thread. The thread repeatedly takes the head of the queue from
 * DownloadQueueManager, marks it current and builds and starts a CwareFileDownloader for it. It
 * then removes that entry and its downloader, and stops the service once the queue is empty.
 * Downloaders report back through EventHandler on the main thread, which updates the notification,
 * saves progress to the database and rebroadcasts DOWNLOAD_UPDATE with a numeric cmd. Lost
 * connectivity, a pause broadcast or unusable storage all go through cancelAllDownload, which
 * pauses the downloaders and clears the queue.
 */
package com.obdera.frame.cwarepackage.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.R;
import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.Index;
import com.obdera.frame.cwarepackage.download.model.Queue;
import com.obdera.frame.player.paper.DownloadPaper;
import com.obdera.lib.utils.FileUtil;
import com.obdera.lib.utils.KeyUtil;
import com.obdera.lib.utils.StringUtil;
import com.obdera.lib.widget.NotifyProgressBar;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * DownloadService onCreate后开启线程遍历下载队列, 从0面开始下载完毕后会从下载队列
 * 中移除它, 直到下载队列中的文件都成功下载
 */
public class DownloadService extends Service {

	/** 上下文 */
	private Context context;
	/** 数据库操作 */
	private DownloadBaseService downloadDBService;
	/** 通知工具 */
	private NotifyProgressBar notifyProgressBar;
	/** 文件下载器List 包括暂停的下载器 */
	private List<CwareFileDownloader> fileDownloaders;
	/** 设备ANDROID_ID */
	private String android_id;
	/** 计数器 */
	private int count = 4;
	/** 接收控制命令信息 */
	private CMDReceiver cmdReceiver;
	/** 判断网络状态的的广播接收器 */
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every connectivity change: with no network, or with the Wi-Fi-only
			// preference set while off Wi-Fi, the whole queue is cancelled and the check shows a
			// toast.
			if (!DownloadUtil.checkAvalilableDownloadByNetwork(context)) {
				cancelAllDownload();
			}
		}
	};

	/**
	 * Registered for the "pauseFileDownloader" action; any such broadcast cancels the whole queue,
	 * not a single file.
	 */
	private PauseFileDownloaderReceiver pauseFileDownloaderReceiver;

	/**
	 * Set from the current entry in startDownloadFile and shown by the handler in the progress
	 * notification.
	 */
	private String queueTitle;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by startService and broadcasts.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		cmdReceiver = new CMDReceiver();
		pauseFileDownloaderReceiver = new PauseFileDownloaderReceiver();
		// Created on the thread running onCreate, the main thread, so messages that downloaders
		// send to it are handled there.
		handler = new EventHandler();
		// The worker thread and the main thread (handler, receivers) both change and walk it.
		fileDownloaders = new CopyOnWriteArrayList<CwareFileDownloader>();
		android_id = KeyUtil.getKeyAndroidId(context);
		downloadDBService = DownloadQueueManager.getBaseService();
		notifyProgressBar = NotifyProgressBar.getInstance(context, "下载",
				R.drawable.ic_launcher);
		// Receivers are registered before the worker starts, so a cancel that arrives during the
		// first download is still seen.
		registerReceiver();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The queue is read again after each item, so entries that Downloader adds while
				// this runs are picked up, and an emptied queue ends the loop.
				List<Queue> list = DownloadQueueManager.getDownloadQueue();
				while (list.size() > 0) {
					Queue queue = list.get(0);
					DownloadQueueManager.setCurrentQueue(queue);
					startDownloadFile();
					// The entry is removed whether startDownloadFile succeeded, reported an error
					// or returned early.
					DownloadQueueManager.removeQueue(queue);
					if (fileDownloaders != null) {
						try {
							for (CwareFileDownloader fileDownloader : fileDownloaders) {
								// Matches on both cware ID and video ID, and only the first match
								// is removed.
								if (fileDownloader.getCwareID().equals(
										queue.getCwareID())
										&& fileDownloader.videoId.equals(queue
												.getVID())) {
									// The for-each walks a snapshot of the copy-on-write list.
									fileDownloaders.remove(fileDownloader);
									break;
								}
							}
							// Waits one second between queue items.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					list = DownloadQueueManager.getDownloadQueue();
				}
				// Once the queue is empty the service stops itself, and onDestroy unregisters the
				// receivers.
				stopSelf();
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		// With the queue already empty this does nothing, because cancelAllDownload acts only on a
		// non-empty queue.
		this.cancelAllDownload();
		unregisterReceiver(cmdReceiver);
		unregisterReceiver(pauseFileDownloaderReceiver);
		unregisterReceiver(networkStateReceiver);
		cmdReceiver = null;
		networkStateReceiver = null;
		notifyProgressBar.cancelNotify();
		super.onDestroy();
	}

	/** Broadcast Action: 下载或则更新 */
	public static final String DOWNLOAD_UPDATE = "com.obdera.frame.downloadUpdate";

	private void registerReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(DOWNLOAD_UPDATE);
		registerReceiver(cmdReceiver, mFilter);
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, networkFilter);
		IntentFilter pauseFileDownLoaderFilter = new IntentFilter();
		pauseFileDownLoaderFilter.addAction("pauseFileDownloader");
		registerReceiver(pauseFileDownloaderReceiver,
				pauseFileDownLoaderFilter);
	}

	/**
	 * 开始下载一个课件
	 */
	private void startDownloadFile() {
		// Reads the entry that the worker thread marked current just before this call.
		Queue q = DownloadQueueManager.getCurrentQueue();
		if (q != null) {
			// 下载信息
			Index index = q.getIndex();
			String videoUrl = q.getDownloadUrl();
			queueTitle = q.getName();
			// 保存路径
			String path = downloadDBService.selectDownloadPath(
					q.getCwareID(), q.getVID());
			// The stored path may name the file itself; it is cut back to the folder, so
			// ".../cw1/v2/videofile.dat" becomes ".../cw1/v2".
			if (path != null && path.contains("videofile.dat")) {
				path = path.substring(0, path.lastIndexOf("/"));
			}
			FileUtil.createFolder(path);
			// An empty path or URL is reported with a cmd -1 broadcast, and no downloader is
			// created.
			if (StringUtil.isEmpty(path) || StringUtil.isEmpty(videoUrl)) {
				downloadError(q.getCwareID(), q.getVID(), index);
				return;
			}
			// If the network or the storage is unusable, the whole queue is cancelled, not just
			// this item.
			if (!DownloadUtil.checkAvalilableDownload(context, path)) {
				cancelAllDownload();
				return;
			}
			// Stays empty when the URL contains neither ".mp4" nor ".zip".
			String fileName = "";
			// An mp4 download also requests the paper data into the same folder.
			if (videoUrl.contains(".mp4")) {
				DownloadPaper paperDownload = new DownloadPaper(context, q
						.getCwareID(), q.getCwareUrl(), q.getVID(), path,
						android_id);
				paperDownload.requestNewPaper();
				fileName = VIDEOFILE;
			} else if (videoUrl.contains(".zip")) {
				// A URL without a scheme is treated as relative and gets a fixed host prefixed.
				if (!videoUrl.contains("://")) {
					videoUrl = "http://downloads.example" + videoUrl;
				}
				fileName = VIDEOZIPFILE;
			}
			// 文件下载器
			CwareFileDownloader fileDownloader = new CwareFileDownloader(index,
					q.getCwId(), q.getCwareID(), q.getVID(), videoUrl, path,
					fileName, BLOCK_NUM, handler, context, android_id,
					downloadDBService);
			// It is added before download starts, so pause and cancel broadcasts can reach it
			// while the file is downloading.
			fileDownloaders.add(fileDownloader);
			try {
				fileDownloader.download();
			} catch (Exception e1) {
				e1.printStackTrace();
				fileDownloader.closeFileService();
				downloadError(q.getCwareID(), q.getVID(), index);
			}
		}
	}

	/**
	 * 清空所有的队列以取消所有的下载，并发送广播通知
	 */
	private void cancelAllDownload() {
		// Does nothing when the queue is null or empty, so an idle service sends no broadcast.
		List<Queue> queue = DownloadQueueManager.getDownloadQueue();
		if (queue != null && queue.size() > 0) {
			Queue q = DownloadQueueManager.getCurrentQueue(); // 当前下载的课件
			// Every downloader in the list is paused, including those already paused, but only
			// while a current entry exists.
			if (q != null && fileDownloaders != null) {
				for (CwareFileDownloader fileDownloader : fileDownloaders) {
					fileDownloader.setPause(true);
				}
			}
			DownloadQueueManager.clearDownloadQueue();
			Intent intent = new Intent();
			intent.setAction(DOWNLOAD_UPDATE);
			// cmd 0 tells listeners that all downloads were cancelled.
			intent.putExtra("cmd", 0);
			context.sendBroadcast(intent);
		}

	}

	/**
	 * 下载出错后
	 * 
	 * @param cwareID
	 *            课件ID
	 */
	private void downloadError(String cwareID, String videoId, Index index) {
		// Pauses every downloader matching both IDs; the loop does not stop at the first match.
		if (fileDownloaders != null) {
			for (CwareFileDownloader fileDownloader : fileDownloaders) {
				if (fileDownloader.getCwareID().equals(cwareID)
						&& fileDownloader.videoId.equals(videoId)) {
					fileDownloader.setPause(true);
				}
			}
		}
		notifyProgressBar.cancelNotify();
		Intent intent = new Intent();
		intent.setAction(DOWNLOAD_UPDATE);
		// The error broadcast carries the cware ID and the index but not the video ID.
		intent.putExtra("cmd", -1);
		intent.putExtra("cwareID", cwareID);
		intent.putExtra("index", index);
		sendBroadcast(intent);
	}

	/** 接收一个用于控制课件下载的Broadcast */
	final class CMDReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing cmd defaults to -1; only cmd 4 (pause one item) is acted on here.
			int cmd = intent.getIntExtra("cmd", -1);
			if (cmd == 4) {
				String cwareID = intent.getStringExtra("cwareID");
				Index index = (Index) intent.getSerializableExtra("index");
				if (fileDownloaders != null) {
					for (CwareFileDownloader fileDownloader : fileDownloaders) {
						// Matches on cware ID and Index equality and skips downloaders already
						// imported; only the first match is paused.
						if (fileDownloader.getCwareID().equals(cwareID)
								&& fileDownloader.getIndex().equals(index)
								&& !fileDownloader.isImportSuccess()) {
							fileDownloader.setPause(true);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * The same file name that DownloadUtil.CheckFileState looks for in a courseware folder.
	 */
	private final static String VIDEOFILE = "videofile.mp4";
	private final static String VIDEOZIPFILE = "videofile.zip";

	/** 文件块个数 */
	private static final int BLOCK_NUM = 4;

	/** 下载线程的消息处理器对象 */
	private EventHandler handler;

	private class EventHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a Map holding cwareID, index and videoId, and for what 5 also
			// downloadSize, size and percent as Integer.
			Intent intent = new Intent();
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			String cwareID = (String) map.get("cwareID");
			Index index = (Index) map.get("index");
			String videoId = (String) map.get("videoId");
			switch (msg.what) {
			case 5: // 下载进度
				int downloadSize = (Integer) map.get("downloadSize");
				int size = (Integer) map.get("size");
				int percent = (Integer) map.get("percent");
				notifyProgressBar.updateProgressBar(percent, queueTitle);
				// A progress report with downloadSize at or above size counts as finished: it is
				// saved and broadcast as cmd 8 instead of 5.
				if (downloadSize >= size) {
					downloadDBService
							.updateDownloadFinished(cwareID, videoId);
					intent.setAction(DOWNLOAD_UPDATE);
					intent.putExtra("cmd", 8);
					intent.putExtra("cwareID", cwareID);
					intent.putExtra("index", index);
					sendBroadcast(intent);
					break;
				}
				DownloadQueueManager.getCurrentQueue()
						.setDownloadSize(downloadSize);
				// Throttles database writes. count starts at 4, so the first report goes from 4 to
				// 5 and is written, then count resets to 0; reports 2 to 5 raise it to 4, and
				// report 6 is written again.
				count++;
				if (count > 4) {
					downloadDBService.updateDownloadedSize(cwareID, videoId,
							downloadSize);
					count = 0;
				}
				// 发送消息出去
				intent.setAction(DOWNLOAD_UPDATE);
				intent.putExtra("cmd", 5);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				intent.putExtra("downloadSize", downloadSize);
				intent.putExtra("size", size);
				intent.putExtra("percent", percent);
				sendBroadcast(intent);
				break;
			case -1: // 下载出错
				downloadError(cwareID, videoId, index);
				break;
			// cmd 6 is relayed with only the cware ID and the index.
			case 6:
				intent.setAction(DOWNLOAD_UPDATE);
				intent.putExtra("cmd", 6);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			case 7: // 移除
				// The copy-on-write iterator walks a snapshot, so removing from the list inside
				// the loop is allowed, and every match is removed.
				if (fileDownloaders != null) {
					Iterator<CwareFileDownloader> iterator = fileDownloaders.iterator();
					while (iterator.hasNext()) {
						CwareFileDownloader fileDownloader = iterator.next();
						if (fileDownloader.getCwareID().equals(cwareID)
								&& fileDownloader.videoId.equals(videoId)) {
							fileDownloaders.remove(fileDownloader);
						}
					}
				}
				intent.setAction(DOWNLOAD_UPDATE);
				intent.putExtra("cmd", 7);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			case 8:
				// Finished: saves the completed state, clears the notification and relays cmd 8.
				downloadDBService.updateDownloadFinished(cwareID, videoId);
				notifyProgressBar.cancelNotify();
				intent.setAction(DOWNLOAD_UPDATE);
				intent.putExtra("cmd", 8);
				intent.putExtra("cwareID", cwareID);
				intent.putExtra("index", index);
				sendBroadcast(intent);
				break;
			}
		}
	}

	class PauseFileDownloaderReceiver extends BroadcastReceiver {

		public PauseFileDownloaderReceiver() {

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any pause broadcast cancels the whole queue.
			cancelAllDownload();
		}
	}
}
