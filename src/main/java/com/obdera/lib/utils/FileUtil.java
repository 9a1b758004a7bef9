/*
 * Creates, recursively deletes and media-scans folders, and rejects null or blank paths through
 * StringUtil.isEmpty before touching the disk.
 */
package com.obdera.lib.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	public static boolean createFolder(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		File folder = new File(path);
		// An existing directory counts as success. Otherwise mkdirs also creates any missing
		// parents, and it returns false if a plain file already sits at the path.
		return folder.isDirectory() || folder.mkdirs();
	}

	/**
	 * 删除文件或文件夹(含子文件)
	 */
	public static boolean delete(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		// listFiles returns null for a plain file or an unreadable folder, so those go straight to
		// delete. Children are removed first because a non-empty folder cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Only the top item's result is reported. A child that fails to delete leaves its folder
		// non-empty, so this then returns false.
		return file.delete();
	}

	/**
	 * 扫描文件夹，使媒体库可见
	 */
	public static void scanFolder(Context context, String path) {
		// Only direct children are passed to the scanner, and a missing path or a non-folder path
		// does nothing.
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			paths[i] = files[i].getAbsolutePath();
		}
		MediaScannerConnection.scanFile(context, paths, null, null);
	}
}
