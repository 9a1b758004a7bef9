/*
 * Serializable bean for one download queue entry, with no logic. DownloadQueueManager treats
 * entries as duplicates by cwareID with VID and removes them by cwareID with Index. Queue does not
 * override equals, so List.remove(Object) matches only the same object.
 */
package com.obdera.frame.cwarepackage.download.model;

import java.io.Serializable;

/**
 * 下载队列中的一项
 */
public class Queue implements Serializable {
	/**
	 * Fixed, so serialized entries stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String cwareUrl;
	private String cwId;
	/**
	 * With VID, the duplicate key in DownloadQueueManager.addQueue.
	 */
	private String cwareID;
	/**
	 * Compared by value through Index.equals when entries are removed or collected.
	 */
	private Index index;
	private int mediaType;
	/**
	 * Second half of the duplicate key, compared by equals and with null equal to null.
	 */
	private String VID;
	private String name;
	private String downloadUrl;
	/**
	 * Plain stored value with no link to the downloader's own counter.
	 */
	private int downloadSize;

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getCwareID() {
		return cwareID;
	}

	public void setCwareID(String cwareID) {
		this.cwareID = cwareID;
	}

	public Index getIndex() {
		return index;
	}

	public void setIndex(Index index) {
		this.index = index;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getVID() {
		return VID;
	}

	public void setVID(String VID) {
		this.VID = VID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}
}
