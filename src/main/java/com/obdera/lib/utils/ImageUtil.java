/*
 * Downloads a URL into a file. The body streams into a temporary file beside the target, which is
 * renamed to the final name only after the whole body has been read.
 */
package com.obdera.lib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

	/**
	 * 下载图片到指定文件：先写入同目录下的临时文件，完整后再改名为目标文件
	 */
	public static boolean download(String url, String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 fails before any folder or file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File file = new File(path);
			FileUtil.createFolder(file.getParent());
			InputStream is = conn.getInputStream();
			// The temp file lives in the target's folder so the rename stays on one file system.
			// Its name starts with the target's name and ends in .tmp.
			File temp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
			OutputStream os = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 at end of stream, and data is copied up to 4096 bytes at a time.
			while ((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
			os.close();
			is.close();
			// If the rename fails, the temp file is removed so no .tmp copy is left, and the
			// download counts as failed.
			if (!temp.renameTo(file)) {
				temp.delete();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
