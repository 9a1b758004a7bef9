/*
 * Reads and replaces the major and more_app tables through the database from BaseDBService.
 * HasMajor tests whether any majors are stored. Each save method deletes every row of its table,
 * then inserts the new list one row at a time.
 */
package com.obdera.med.ebook.pad.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.frame.db.BaseDBService;
import com.obdera.med.ebook.pad.app.entity.LeadMajor;
import com.obdera.med.ebook.pad.app.entity.MoreAppInfo;

import java.util.List;

/**
 * 表major（专业分类）与表more_app（推荐应用）
 */
public class MajorService extends BaseDBService {

	public MajorService(Context context) {
		super(context);
	}

	public boolean HasMajor() {
		Cursor c = dbHelper.getDatabase().rawQuery("select count(*) from major", null);
		try {
			// count(*) always yields one row, so this is true only when the table has at least one
			// row. The finally block closes the cursor even if reading throws.
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	/** 以新列表替换专业分类 */
	public void saveMajors(List<LeadMajor> majors) {
		SQLiteDatabase db = dbHelper.getDatabase();
		// The delete and the inserts run as separate statements. An empty list leaves the table
		// empty, and a null list throws after the old rows are already gone.
		db.delete("major", null, null);
		for (LeadMajor major : majors) {
			ContentValues values = new ContentValues();
			values.put("id", major.getId());
			values.put("name", major.getName());
			db.insert("major", null, values);
		}
	}

	/** 以新列表替换推荐应用 */
	public void saveMoreApps(List<MoreAppInfo> apps) {
		SQLiteDatabase db = dbHelper.getDatabase();
		// Same replace-all pattern as saveMajors: old apps are removed before the new ones are
		// written.
		db.delete("more_app", null, null);
		for (MoreAppInfo app : apps) {
			ContentValues values = new ContentValues();
			values.put("name", app.getName());
			values.put("packageName", app.getPackageName());
			values.put("downloadUrl", app.getDownloadUrl());
			values.put("iconUrl", app.getIconUrl());
			db.insert("more_app", null, values);
		}
	}
}
