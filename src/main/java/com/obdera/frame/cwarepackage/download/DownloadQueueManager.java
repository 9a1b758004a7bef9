/*
 * Keeps one download queue for the whole process in static fields. Every public method is
 * synchronized on the class, so the download worker and the UI can read and change it at the same
 * time. Entries are unique by cwareID and VID. The current entry and the DownloadBaseService are
 * shared references that are only stored and returned.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.Index;
import com.obdera.frame.cwarepackage.download.model.Queue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载队列（下载服务的工作线程与界面共用，方法均同步）
 */
public class DownloadQueueManager {
	/**
	 * Kept in insertion order.
	 */
	private static final List<Queue> queues = new ArrayList<Queue>();
	/**
	 * Only stored and returned here; clearDownloadQueue leaves it unchanged.
	 */
	private static Queue currentQueue;
	private static DownloadBaseService baseService;

	public static synchronized void setBaseService(DownloadBaseService service) {
		baseService = service;
	}

	public static synchronized DownloadBaseService getBaseService() {
		return baseService;
	}

	/**
	 * 把队列中该课件的下载项加入正在下载列表
	 */
	public static synchronized void updateDownloadings(List<Index> downloadings,
			String cwareID) {
		// Changes the caller's list, adding each Index of this courseware not already there,
		// compared with Index.equals.
		for (Queue q : queues) {
			// Entries with a null cwareID never match here, even when the cwareID argument is
			// null.
			if (q.getCwareID() != null && q.getCwareID().equals(cwareID)
					&& !downloadings.contains(q.getIndex())) {
				downloadings.add(q.getIndex());
			}
		}
	}

	/** 队列的快照 */
	public static synchronized List<Queue> getDownloadQueue() {
		// A copy, so callers can iterate while others change the queue; the Queue objects
		// themselves are shared.
		return new ArrayList<Queue>(queues);
	}

	public static synchronized void addQueue(Queue queue) {
		// A new entry with the same cwareID and VID as an existing one, with null equal to null,
		// is silently dropped.
		for (Queue q : queues) {
			if (same(q.getCwareID(), queue.getCwareID())
					&& same(q.getVID(), queue.getVID())) {
				return;
			}
		}
		queues.add(queue);
	}

	public static synchronized void removeQueue(Queue queue) {
		// Queue does not override equals, so only this exact object is removed.
		queues.remove(queue);
	}

	public static synchronized void removeQueue(String cwareID, Index index) {
		Iterator<Queue> it = queues.iterator();
		// Removes every entry that matches both cwareID and Index by value.
		while (it.hasNext()) {
			Queue q = it.next();
			if (same(q.getCwareID(), cwareID) && same(q.getIndex(), index)) {
				it.remove();
			}
		}
	}

	public static synchronized Queue getCurrentQueue() {
		return currentQueue;
	}

	public static synchronized void setCurrentQueue(Queue queue) {
		currentQueue = queue;
	}

	public static synchronized void clearDownloadQueue() {
		queues.clear();
	}

	private static boolean same(Object a, Object b) {
		// Equality that tolerates null: two nulls count as equal.
		return a == null ? b == null : a.equals(b);
	}
}
