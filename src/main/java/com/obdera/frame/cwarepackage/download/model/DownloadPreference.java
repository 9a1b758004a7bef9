/*
 * Reads the download settings from the shared AppPreference file through a singleton created on
 * first use; this class only reads them.
 */
package com.obdera.frame.cwarepackage.download.model;

import com.obdera.frame.db.AppPreference;

/**
 * 下载设置
 */
public class DownloadPreference extends AppPreference {
	private static final String DOWNLOAD_CHECK = "download_check";
	private static final String DOWNLOAD_PATH = "download_path";
	private static final String DOWNLOAD_MEDIA = "download_media";
	/**
	 * Key prefix; the definition argument is appended, so each definition has its own stored
	 * value.
	 */
	private static final String DOWNLOAD_VIDEO_TYPE = "download_video_type_";
	private static DownloadPreference instance;

	public static DownloadPreference getInstance() {
		// First use must come after BaseApplication.onCreate, because the AppPreference
		// constructor reads BaseApplication.mContext.
		if (instance == null) {
			instance = new DownloadPreference();
		}
		return instance;
	}

	/** 仅wifi下载 */
	public boolean readDownLoadCheck() {
		// False when never stored.
		return mSP.getBoolean(DOWNLOAD_CHECK, false);
	}

	public String readDownloadPath(String defaultDir) {
		// Returns defaultDir when nothing is stored.
		return mSP.getString(DOWNLOAD_PATH, defaultDir);
	}

	public int readDownloadMediaCheck() {
		// 0 when never stored.
		return mSP.getInt(DOWNLOAD_MEDIA, 0);
	}

	/** "1"为高清 */
	public String readDownloadVideoType(String definition) {
		// "0" when never stored.
		return mSP.getString(DOWNLOAD_VIDEO_TYPE + definition, "0");
	}
}
