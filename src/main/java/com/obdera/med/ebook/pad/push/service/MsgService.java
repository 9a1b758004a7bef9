/*
 * Counts the stored push messages with one query on push_msg.
 */
package com.obdera.med.ebook.pad.push.service;

import android.content.Context;
import android.database.Cursor;

import com.obdera.frame.db.BaseDBService;

/**
 * 表push_msg：收到的推送消息
 */
public class MsgService extends BaseDBService {

	public MsgService(Context context) {
		super(context);
	}

	public int selectPushMsgsCount() {
		Cursor c = dbHelper.getDatabase().rawQuery("select count(*) from push_msg", null);
		try {
			// count(*) yields one row, read as an int; 0 covers a cursor with no row.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
