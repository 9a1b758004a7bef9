/*
 * Reads and writes the cart table through the inherited dbHelper. selectBook checks whether a book
 * id has a row, selectBookNames builds the row texts shown by the cart screen, and addBook inserts
 * or replaces a row.
 */
package com.obdera.med.ebook.pad.shopping.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdera.frame.db.BaseDBService;

import java.util.ArrayList;
import java.util.List;

/**
 * 表cart：放入购物车的图书
 */
public class HasSelectedService extends BaseDBService {

	public HasSelectedService(Context context) {
		super(context);
	}

	/** 图书是否已在购物车中 */
	public boolean selectBook(String bookId) {
		Cursor cursor = dbHelper.getDatabase().rawQuery(
				"select bookId from cart where bookId = ?", new String[] { bookId });
		try {
			// moveToFirst is true only if at least one row matched; the finally block closes the
			// cursor after this value is taken.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** 购物车中的图书名（按加入顺序） */
	public List<String> selectBookNames() {
		List<String> names = new ArrayList<String>();
		Cursor cursor = dbHelper.getDatabase().rawQuery(
				"select bookName, bookPrice from cart order by rowid", null);
		try {
			while (cursor.moveToNext()) {
				// Each text is name, two spaces, yuan sign and price, for example "Anatomy  ￥30".
				names.add(cursor.getString(0) + "  ￥" + cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return names;
	}

	public void addBook(String bookId, String bookName, String bookPrice, String bookUrl) {
		ContentValues values = new ContentValues();
		values.put("bookId", bookId);
		values.put("bookName", bookName);
		values.put("bookPrice", bookPrice);
		values.put("bookUrl", bookUrl);
		// CONFLICT_REPLACE deletes any row that clashes with a unique constraint of cart before
		// inserting, so a clash replaces the row instead of failing.
		dbHelper.getDatabase().insertWithOnConflict("cart", null, values,
				android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}
}
