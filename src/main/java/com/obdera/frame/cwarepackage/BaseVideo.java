/*
 * Holds one courseware video. Its id, title and source URLs are fixed at construction. Its
 * download state (path, chosen URL, media type, status, HD flag) changes through setters.
 */
package com.obdera.frame.cwarepackage;

/**
 * 课件中的一个视频：地址与下载状态（0未下载、3下载中、4暂停）
 */
public class BaseVideo {
	/** 下载类型：视频 */
	public static final int MEDIA_VIDEO = 0;
	/** 下载类型：压缩包 */
	public static final int MEDIA_ZIP = 1;

	private final String VID;
	private final String title;
	private final String videoUrl;
	/**
	 * May be empty; DownloadUrlUtil then falls back to videoUrl.
	 */
	private final String videoHDUrl;
	private final String zipUrl;
	/**
	 * Null until set.
	 */
	private String path;
	/**
	 * Null until set.
	 */
	private String downloadUrl;
	/**
	 * MEDIA_VIDEO or MEDIA_ZIP; the default 0 is MEDIA_VIDEO.
	 */
	private int mediaType;
	/**
	 * Status code from the class comment; defaults to 0.
	 */
	private int downloadStatus;
	/**
	 * Has no setter, so it stays 0 here.
	 */
	private int downloadSize;
	/**
	 * Makes DownloadUrlUtil choose videoHDUrl when that URL is non-empty.
	 */
	private boolean HD;

	public BaseVideo(String VID, String title, String videoUrl,
			String videoHDUrl, String zipUrl) {
		this.VID = VID;
		this.title = title;
		this.videoUrl = videoUrl;
		this.videoHDUrl = videoHDUrl;
		this.zipUrl = zipUrl;
	}

	public String getVID() {
		return VID;
	}

	public String getTitle() {
		return title;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getVideoHDUrl() {
		return videoHDUrl;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isHD() {
		return HD;
	}

	public void setHD(boolean HD) {
		this.HD = HD;
	}
}
