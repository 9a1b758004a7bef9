/*
 * Deletes one user's reading records for one book through the shared DBHelper database.
 */
package com.obdera.med.ebook.pad.read.entity;

import com.obdera.frame.db.DBHelper;

/**
 * 表read_info：阅读记录
 */
public class ReadDBHelper {

	public void deleteReadInfo(String uid, String bookId) {
		DBHelper.getInstance().getDatabase().delete("read_info", "uid = ? and bookId = ?",
				new String[] { uid, bookId });
	}
}
