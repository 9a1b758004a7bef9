/*
 * Generic base for downloaders. Subclasses implement start, pause, continue, delete and broadcast.
 * The base keeps the download root and a list, without duplicates, of the ids being downloaded or
 * queued.
 */
package com.obdera.frame.download1;

import android.content.Context;

import com.obdera.frame.cwarepackage.download.DownloadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载器的基类：I 为下载项的标识，V 为下载项
 */
public abstract class BaseDownloader<I, V> {
	protected Context context;
	/** 下载根目录 */
	protected String downloadPath = DownloadUtil.getAvalilableDownloadPath();
	/** 正在下载（含排队）的标识 */
	private final List<I> downloadings = new ArrayList<I>();

	/**
	 * Returns the live list; callers that iterate it should lock it as add and remove do.
	 */
	public List<I> getDownloadings() {
		return downloadings;
	}

	public void addDownloadings(I index) {
		synchronized (downloadings) {
			// Uses equals, so an equal id is added only once.
			if (!downloadings.contains(index)) {
				downloadings.add(index);
			}
		}
	}

	public void removeDownloadings(I index) {
		synchronized (downloadings) {
			downloadings.remove(index);
		}
	}

	public abstract void deleteDownloadFile(V video);

	protected abstract void broadcastDownload(I index, V video);

	public abstract void startDownload(I index, V video, int mediaType);

	public abstract void pauseDownload(I index, V video);

	public abstract void continueDownload(I index, V video, int mediaType);
}
