/*
 * Checks external storage: the mount state, whether its root is writable, whether a given folder
 * exists and is writable, and the free space at a path.
 */
package com.obdera.lib.utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储卡工具
 */
public class SDCardUtil {

	public static boolean detectEXTSDMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static boolean detectAvailable() {
		// Available means mounted and the root folder writable; getAvailableSD returns null
		// otherwise.
		return detectEXTSDMounted()
				&& Environment.getExternalStorageDirectory().canWrite();
	}

	/**
	 * 文件夹存在且可写
	 */
	public static boolean detectAvailableDirectory(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		return dir.exists() && dir.isDirectory() && dir.canWrite();
	}

	/**
	 * 可用的存储卡根目录
	 */
	public static String getAvailableSD() {
		if (detectAvailable()) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * 剩余空间是否不少于mb兆
	 */
	public static boolean detectStorage(int mb, String path) {
		File dir = new File(path);
		// Walks up to the nearest existing ancestor, because getUsableSpace returns 0 for a path
		// that does not exist yet. A folder not yet created is therefore measured on its parent's
		// volume.
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		// The long cast prevents int overflow: 2048 MB is 2147483648 bytes, one past
		// Integer.MAX_VALUE. A path with no existing ancestor returns false.
		return dir != null && dir.getUsableSpace() >= (long) mb * 1024 * 1024;
	}
}
