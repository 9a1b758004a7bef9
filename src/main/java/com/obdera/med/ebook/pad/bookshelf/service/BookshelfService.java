package com.obdera.med.ebook.pad.bookshelf.service;

import android.content.ContentValues;
import android.content.Context;

import com.obdera.frame.db.BaseDBService;
import com.obdera.lib.utils.DateUtil;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;

import java.util.Date;
import java.util.List;

/**
 * 表bookshelf：各用户书架上的图书
 */
public class BookshelfService extends BaseDBService {

	public BookshelfService(Context context) {
		super(context);
	}

	/** 保存用户的图书（已有则更新） */
	public void saveBooks(List<Book> books, String uid) {
		for (Book book : books) {
			ContentValues values = new ContentValues();
			values.put("bookId", book.getBookId());
			values.put("uid", uid);
			values.put("bookName", book.getBookName());
			values.put("bookPrice", book.getBookPrice());
			values.put("bookContent", book.getBookContent());
			values.put("bookUrl", book.getBookUrl());
			values.put("isBuy", book.getIsBuy());
			values.put("listNum", book.getListNum());
			values.put("closeTime", book.getCloseTime());
			if (dbHelper.getDatabase().update("bookshelf", values, "bookId = ? and uid = ?",
					new String[] { book.getBookId(), uid }) == 0) {
				dbHelper.getDatabase().insert("bookshelf", null, values);
			}
		}
	}

	/** 记录图书的最近阅读时间 */
	public void updateTime(String bookId) {
		ContentValues values = new ContentValues();
		values.put("readTime", DateUtil.getString(new Date()));
		dbHelper.getDatabase().update("bookshelf", values, "bookId = ?", new String[] { bookId });
	}
}
