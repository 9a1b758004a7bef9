/*
 * Reads and writes the user table, which holds the accounts that have logged in on this device,
 * keyed by uid. readUser fills a User from the uid, name and psw columns. The update methods
 * change only the password or the last-login time of the matching row.
 */
package com.obdera.med.ebook.pad.app.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdera.frame.db.BaseDBService;
import com.obdera.med.ebook.pad.app.entity.User;

/**
 * 表user：本机登录过的用户
 */
public class UserService extends BaseDBService {

	public UserService(Context context) {
		super(context);
	}

	public User readUser(String uid) {
		Cursor cursor = dbHelper.getDatabase().rawQuery(
				"select uid, name, psw from user where uid = ?", new String[] { uid });
		try {
			// Only the first matching row is used. No match returns null, which hasUser turns into
			// false.
			return cursor.moveToFirst() ? new User(cursor.getString(0),
					cursor.getString(1), cursor.getString(2)) : null;
		} finally {
			cursor.close();
		}
	}

	public boolean hasUser(String uid) {
		return readUser(uid) != null;
	}

	public void insertUser(String uid, String name, String psw) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("name", name);
		values.put("psw", psw);
		// Adds a new row; for a uid already present, updateUser changes the stored password
		// instead.
		dbHelper.getDatabase().insert("user", null, values);
	}

	public void updateUser(String uid, String psw) {
		ContentValues values = new ContentValues();
		values.put("psw", psw);
		// Matches zero rows when the uid is absent, which changes nothing and raises no error.
		dbHelper.getDatabase().update("user", values, "uid = ?", new String[] { uid });
	}

	public void updateUserLastLoginTime(String uid, String time) {
		ContentValues values = new ContentValues();
		values.put("lastLoginTime", time);
		// The time string is stored as given, and an unknown uid updates nothing.
		dbHelper.getDatabase().update("user", values, "uid = ?", new String[] { uid });
	}
}
