/*
 * Starts, resumes and pauses book downloads by handing Queue items to the framework's
 * DownloadQueueManager and download service, while tracking the book IDs in progress in the
 * inherited downloadings collection. startDownload writes a row through DownloadService and then
 * queues the book. continueDownload queues without a new row, so stored progress stays. Pausing
 * the running item sends the service a stop broadcast and saves its downloaded size, then removes
 * the item from the queue.
 */
package com.obdera.med.ebook.pad.download;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.obdera.frame.cwarepackage.download.DownloadQueueManager;
import com.obdera.frame.cwarepackage.download.model.Queue;
import com.obdera.frame.download1.BaseDownloader;
import com.obdera.med.ebook.pad.app.uitl.PathUtil;

import java.io.File;

/**
 * 图书下载器：图书包由框架的下载服务下载并解压到 <存储卡>/<已购目录>/<图书ID>；
 * 正在下载的标识为图书ID
 */
public class Downloader extends BaseDownloader<String, Queue> {
	private static Downloader instance;
	private DownloadService downloadService;

	private Downloader() {
	}

	/**
	 * One shared instance. Each call replaces its DownloadService and its context, taking the
	 * application context so no activity is held.
	 */
	public static synchronized Downloader getInstance(Context context, DownloadService downloadService) {
		if (instance == null) {
			instance = new Downloader();
		}
		instance.context = context.getApplicationContext();
		instance.downloadService = downloadService;
		return instance;
	}

	/**
	 * Matches the folder ReadActivity uses for bought books.
	 */
	private static String bookPath(String bookId) {
		return Environment.getExternalStorageDirectory().getPath() + File.separator
				+ PathUtil.getPathBook() + File.separator + bookId;
	}

	@Override
	public void deleteDownloadFile(Queue book) {
		if (book != null) {
			// The folder deleted is the whole book folder, keyed by CwareID.
			downloadService.delete(book.getCwareID(), book.getVID(), bookPath(book.getCwareID()));
		}
	}

	@Override
	protected void broadcastDownload(String index, Queue book) {
		// Gives the queue manager this DownloadService before the book is queued.
		DownloadQueueManager.setBaseService(downloadService);
		DownloadQueueManager.addQueue(book);
		// Tracked by CwareID, the same key findDownloading and pauseDownload use.
		addDownloadings(book.getCwareID());
		context.startService(new Intent(context,
				com.obdera.frame.cwarepackage.download.DownloadService.class));
	}

	@Override
	public void startDownload(String index, Queue book, int mediaType) {
		// The row is written before queuing, so the record exists when downloading begins.
		downloadService.insert(book.getCwareID(), book.getVID(), book.getName(), mediaType,
				book.getDownloadUrl(), bookPath(book.getCwareID()));
		broadcastDownload(index, book);
	}

	@Override
	public void pauseDownload(String index, Queue book) {
		if (book == null) {
			return;
		}
		Queue current = DownloadQueueManager.getCurrentQueue();
		// Only the item now downloading gets the stop broadcast and a saved size; a waiting book
		// is just dropped from the queue.
		if (current != null && current.getCwareID().equals(book.getCwareID())) {
			Intent intent = new Intent(com.obdera.frame.cwarepackage.download.DownloadService.DOWNLOAD_UPDATE);
			// Command 4, with the CwareID and index, tells the download service which item to
			// stop.
			intent.putExtra("cmd", 4);
			intent.putExtra("cwareID", book.getCwareID());
			intent.putExtra("index", book.getIndex());
			context.sendBroadcast(intent);
			downloadService.updateDownloadedSize(book.getCwareID(), book.getVID(), current.getDownloadSize());
		}
		DownloadQueueManager.removeQueue(book.getCwareID(), book.getIndex());
		removeDownloadings(book.getCwareID());
	}

	/** 从已下载的大小继续 */
	@Override
	public void continueDownload(String index, Queue book, int mediaType) {
		// No insert here, so the existing row and its downloaded_size are kept.
		broadcastDownload(index, book);
	}

	/** 取消所有下载，下载服务清空队列后广播cmd 0 */
	public void cancelAllDownload() {
		context.sendBroadcast(new Intent("pauseFileDownloader"));
	}

	public boolean findDownloading(String bookId) {
		return getDownloadings().contains(bookId);
	}

	public void clearDownloading() {
		// Forgets all tracked IDs without touching the queue or the service.
		getDownloadings().clear();
	}
}
