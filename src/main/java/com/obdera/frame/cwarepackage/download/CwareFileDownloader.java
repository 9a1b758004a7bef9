/*
 * Downloads one courseware file over HTTP with Range requests and reports progress to a Handler.
 * download first asks for the total size with a one-byte range and stores it through
 * DownloadBaseService. It then resumes from the current file length and fetches the missing bytes
 * block by block into a RandomAccessFile. The volatile pause flag, set from another thread, stops
 * both loops. A finished .zip file is unpacked next to itself before the completion message, and
 * every message carries ids, index, byte counts and percent.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.frame.cwarepackage.download.model.Index;
import com.obdera.frame.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 课件文件下载器：文件分为blockNum段依次按Range下载，从已保存的大小续传，
 * 进度(5)、解压中(6)、解压失败(7)、完成(8)、出错(-1)发给下载服务的handler
 */
public class CwareFileDownloader {
	private static final String TAG = "CwareFileDownloader";
	private final Index index;
	private final String cwareID;
	public final String videoId;
	private final String url;
	private final File file;
	private final int blockNum;
	/**
	 * Receives the status messages on the thread that owns it.
	 */
	private final Handler handler;
	private final DownloadBaseService downloadDBService;
	/**
	 * Set by setPause from other threads and read inside the copy loops, hence volatile.
	 */
	private volatile boolean pause;
	/**
	 * Becomes true only after a completed download and, for a zip, a successful unpack.
	 */
	private volatile boolean importSuccess;
	/**
	 * Total size from fetchSize, set at the start of download.
	 */
	private int size;
	/**
	 * Bytes on disk so far; the resume point and the base for percent.
	 */
	private int downloadSize;

	public CwareFileDownloader(Index index, String cwId, String cwareID,
			String videoId, String url, String path, String fileName,
			int blockNum, Handler handler, Context context, String android_id,
			DownloadBaseService downloadDBService) {
		this.index = index;
		this.cwareID = cwareID;
		this.videoId = videoId;
		this.url = url;
		if (fileName == null || fileName.length() == 0) {
			// Without a file name, the last path segment before any query is used: "a/b.mp4?sid=1"
			// gives "b.mp4".
			String p = url.split("\\?")[0];
			fileName = p.substring(p.lastIndexOf('/') + 1);
		}
		this.file = new File(path, fileName);
		// Values below 1 become 1, so the block calculation never divides by zero.
		this.blockNum = Math.max(1, blockNum);
		this.handler = handler;
		this.downloadDBService = downloadDBService;
	}

	public String getCwareID() {
		return cwareID;
	}

	public Index getIndex() {
		return index;
	}

	public void setPause(boolean pause) {
		this.pause = pause;
	}

	public boolean isImportSuccess() {
		return importSuccess;
	}

	/** 下载器没有长期打开的资源，连接在每段结束时关闭 */
	public void closeFileService() {
	}

	/**
	 * 下载（在调用线程中阻塞到完成、暂停或出错）
	 */
	public void download() {
		try {
			size = fetchSize();
			downloadDBService.updateSize(cwareID, videoId, size);
			// Resume point: a missing file starts at 0, and an existing file longer than size
			// counts as size bytes.
			downloadSize = file.exists() ? (int) Math.min(file.length(), size) : 0;
			// Block length rounded up: size 10 with blockNum 3 gives 4, so the blocks are 0-3, 4-7
			// and 8-9.
			int block = (size + blockNum - 1) / blockNum;
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			try {
				// Cuts off anything beyond the resume point, so the file holds exactly
				// downloadSize bytes before writing resumes.
				out.setLength(downloadSize);
				for (int i = 0; i < blockNum && !pause; i++) {
					int end = Math.min(size, (i + 1) * block) - 1;
					// Blocks already on disk are skipped and a partly written block continues.
					// With the blocks above and 6 bytes on disk, block 0 is skipped, block 1
					// requests 6-7 and block 2 requests 8-9.
					if (downloadSize <= end) {
						fetchRange(out, downloadSize, end);
					}
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Any network, HTTP or file error ends with message -1; nothing is retried here.
			Logger.e(TAG, "下载失败: " + e);
			send(-1);
			return;
		}
		// Paused, or the server sent fewer bytes than expected: returns without a message and
		// keeps the partial file for a later resume.
		if (pause || downloadSize < size) {
			return;
		}
		// Only files whose name ends in .zip are unpacked, into their own folder; message 6 comes
		// before the work and 7 reports failure.
		if (file.getName().endsWith(".zip")) {
			send(6);
			if (!unzip(file, file.getParentFile())) {
				send(7);
				return;
			}
		}
		// Set before the final message, so a handler that reads isImportSuccess on message 8 sees
		// true.
		importSuccess = true;
		send(8);
	}

	/** 文件总大小：Range 0-0 的 Content-Range，或不支持Range时的长度 */
	private int fetchSize() throws Exception {
		// Requests a single byte; a server that supports ranges answers 206 with a Content-Range
		// such as "bytes 0-0/total".
		HttpURLConnection conn = open("bytes=0-0");
		try {
			int code = conn.getResponseCode();
			String range = conn.getHeaderField("Content-Range");
			if (code == HttpURLConnection.HTTP_PARTIAL && range != null) {
				// "bytes 0-0/1048576" gives 1048576.
				return Integer.parseInt(range.substring(range.lastIndexOf('/') + 1).trim());
			}
			// A 200 reply means the range was ignored, so the full Content-Length is used; -1
			// (unknown) falls through to the exception.
			if (code == HttpURLConnection.HTTP_OK && conn.getContentLength() >= 0) {
				return conn.getContentLength();
			}
			throw new IllegalStateException("HTTP " + code);
		} finally {
			conn.disconnect();
		}
	}

	private void fetchRange(RandomAccessFile out, int start, int end) throws Exception {
		HttpURLConnection conn = open("bytes=" + start + "-" + end);
		try {
			// Only 206 is accepted, because a full 200 body written at offset start would put the
			// wrong bytes there.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IllegalStateException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			// start equals the current downloadSize, so new bytes follow directly after those
			// already written.
			out.seek(start);
			byte[] buffer = new byte[4096];
			int count;
			// pause is checked before each read, so pausing stops after the buffer in progress is
			// written.
			while (!pause && (count = is.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				downloadSize += count;
				// Progress message 5 goes out per buffer except for the one that completes the
				// file; download reports that state itself.
				if (downloadSize < size) {
					send(5);
				}
			}
			is.close();
		} finally {
			conn.disconnect();
		}
	}

	private HttpURLConnection open(String range) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 15 seconds each for connecting and for every read.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestProperty("Range", range);
		return conn;
	}

	/** 解压到所在文件夹，条目不得越出该文件夹 */
	static boolean unzip(File zip, File dir) {
		try {
			// The trailing separator makes the prefix test match only paths inside dir, not a
			// sibling folder such as "dir2".
			String root = dir.getCanonicalPath() + File.separator;
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
			int entries = 0;
			try {
				ZipEntry entry;
				byte[] buffer = new byte[4096];
				while ((entry = zis.getNextEntry()) != null) {
					File target = new File(dir, entry.getName());
					// An entry whose canonical path leaves dir, such as "../x", ends the whole
					// extraction with false; files written before it remain.
					if (!target.getCanonicalPath().startsWith(root)) {
						return false;
					}
					entries++;
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					// Creates parent folders for file entries whose directories are not listed
					// separately.
					target.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(target);
					int count;
					while ((count = zis.read(buffer)) > 0) {
						os.write(buffer, 0, count);
					}
					os.close();
				}
			} finally {
				zis.close();
			}
			// An archive without any entries counts as a failure.
			return entries > 0;
		} catch (Exception e) {
			Logger.e(TAG, "解压失败: " + e);
			return false;
		}
	}

	private void send(int what) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cwareID", cwareID);
		map.put("videoId", videoId);
		map.put("index", index);
		map.put("downloadSize", downloadSize);
		map.put("size", size);
		// Computed in long so large files do not overflow: 30,000,000 of 60,000,000 bytes gives
		// 3,000,000,000 / 60,000,000 = 50; size 0 gives 0.
		map.put("percent", size > 0 ? (int) (downloadSize * 100L / size) : 0);
		// The message targets handler, so sendToTarget queues it on that handler's thread.
		Message.obtain(handler, what, map).sendToTarget();
	}
}
