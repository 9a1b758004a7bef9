/*
 * A download queue entry for one book. The constructor fills the inherited Queue fields, using the
 * book id both as courseware id and as video id at index (0, 0). The fields added here hold the
 * load state, the downloaded size and the file size.
 */
package com.obdera.med.ebook.pad.shopping.entity;

import com.obdera.frame.cwarepackage.download.model.Index;
import com.obdera.frame.cwarepackage.download.model.Queue;

/**
 * 图书的下载项：课件ID与视频ID都是图书ID；loadState 0未下载、1已下载、2下载中、4暂停
 */
public class DownLoadBook extends Queue {
	private static final long serialVersionUID = 1L;
	private int loadState;
	private int downLoadSize;
	private int fileSize;

	public DownLoadBook(String bookId, String bookName, String downloadUrl, int fileSize) {
		// Setting both ids to the book id lets a book go through a queue built for courseware
		// videos.
		setCwareID(bookId);
		setVID(bookId);
		setName(bookName);
		setDownloadUrl(downloadUrl);
		// A book has a single item, so its index is fixed at (0, 0).
		setIndex(new Index(0, 0));
		this.fileSize = fileSize;
	}

	public int getLoadState() {
		return loadState;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	public int getDownLoadSize() {
		return downLoadSize;
	}

	public void setDownLoadSize(int downLoadSize) {
		this.downLoadSize = downLoadSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
}
