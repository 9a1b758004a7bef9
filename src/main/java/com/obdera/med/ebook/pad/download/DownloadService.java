/*
 * Keeps per-item download records in the download table, matching every row on CwareID and _id
 * together. Downloader inserts a row when a download starts. The update methods record size,
 * progress and completion, and the select methods report whether an item is finished and where its
 * files are.
 */
package com.obdera.med.ebook.pad.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.cwarepackage.download.db.DownloadBaseService;
import com.obdera.lib.utils.FileUtil;

/**
 * 表download的数据库操作：每个方法的前两个参数为(CwareID, _id)
 */
public class DownloadService extends DownloadBaseService {
	private static final String WHERE = "CwareID = ? and _id = ?";

	public DownloadService(Context context) {
		super(context);
	}

	private SQLiteDatabase db() {
		return dbHelper.getDatabase();
	}

	@Override
	public void insert(String cwareID, String id, String ware_name,
			int type_id, String file_url, String down_path) {
		ContentValues values = new ContentValues();
		values.put("CwareID", cwareID);
		values.put("_id", id);
		values.put("ware_name", ware_name);
		values.put("type_id", type_id);
		values.put("file_url", file_url);
		values.put("down_path", down_path);
		// Replace on conflict rewrites the row instead of failing; columns not set here, such as
		// isDownload and downloaded_size, go back to their table defaults.
		db().insertWithOnConflict("download", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public void insert(String cwareID, String id, int type_id,
			String file_url, String down_path) {
		// Same as the full insert, with no name.
		insert(cwareID, id, null, type_id, file_url, down_path);
	}

	@Override
	public void updateDownloadFinished(String cwareID, String id) {
		ContentValues values = new ContentValues();
		// Stored as the text "1", which selectDownloadOpen and the shelf query compare against.
		values.put("isDownload", "1");
		db().update("download", values, WHERE, new String[] { cwareID, id });
	}

	@Override
	public void updateSize(String cwareID, String id, int file_size) {
		ContentValues values = new ContentValues();
		values.put("file_size", file_size);
		db().update("download", values, WHERE, new String[] { cwareID, id });
	}

	@Override
	public void updateDownloadedSize(String cwareID, String id,
			int downloaded_size) {
		ContentValues values = new ContentValues();
		values.put("downloaded_size", downloaded_size);
		db().update("download", values, WHERE, new String[] { cwareID, id });
	}

	@Override
	public void delete(String cwareID, String id) {
		db().delete("download", WHERE, new String[] { cwareID, id });
	}

	/**
	 * @return 1已下载，0未下载完，-1无记录
	 */
	@Override
	public int selectDownloadOpen(String cwareID, String id) {
		String value = select("isDownload", cwareID, id);
		// A row whose isDownload is null also gives -1, since select cannot tell it from a missing
		// row.
		return value == null ? -1 : ("1".equals(value) ? 1 : 0);
	}

	@Override
	public String selectDownloadPath(String cwareID, String id) {
		String path = select("down_path", cwareID, id);
		return path == null ? "" : path;
	}

	@Override
	public void delete(String cwareID, String id, String path) {
		// Removes the files at path first, then the row.
		FileUtil.delete(path);
		delete(cwareID, id);
	}

	private String select(String column, String cwareID, String id) {
		Cursor cursor = db().query("download", new String[] { column }, WHERE,
				new String[] { cwareID, id }, null, null, null);
		try {
			// Only the first matching row is read; no match gives null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
