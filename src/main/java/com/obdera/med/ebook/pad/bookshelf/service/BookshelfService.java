/*
 * Reads and writes each user's shelf rows in the bookshelf table, keyed by book ID plus uid. Books
 * from the server are saved with saveBooks, and saveDownLoadBooks then fills in their download URL
 * and size on those rows, so it only has an effect after the rows exist. selectBookShelf joins the
 * download table to give bought books their load state. The other methods set reading time, find
 * books near expiry and reset downloads.
 */
package com.obdera.med.ebook.pad.bookshelf.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdera.frame.db.BaseDBService;
import com.obdera.lib.utils.DateUtil;
import com.obdera.med.ebook.pad.app.entity.BookClose;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;
import com.obdera.med.ebook.pad.shopping.entity.DownLoadBook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 表bookshelf：各用户书架上的图书；图书的下载状态来自表download（CwareID与_id均为图书ID）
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
			// Update first and insert only when no row matched, so repeated saves never duplicate
			// a (bookId, uid) row; downloadUrl, fileSize and readTime keep their stored values.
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
		// Matches by book ID alone, so the reading time changes for that book on every user's
		// shelf.
		dbHelper.getDatabase().update("bookshelf", values, "bookId = ?", new String[] { bookId });
	}

	/** 用户书架上的图书，按最近阅读排序；已购图书带下载项 */
	public List<Book> selectBookShelf(String uid) {
		List<Book> books = new ArrayList<Book>();
		if (uid == null) { // 无人登录：空书架
			return books;
		}
		// In SQLite a descending sort puts null readTime last, so books never read follow the read
		// ones, in insertion order by rowid.
		Cursor c = dbHelper.getDatabase().rawQuery("select s.bookId, s.bookName, s.bookPrice,"
				+ " s.bookContent, s.bookUrl, s.isBuy, s.listNum, s.closeTime, s.downloadUrl, s.fileSize,"
				+ " d.isDownload, d.downloaded_size from bookshelf s left join download d"
				+ " on d.CwareID = s.bookId and d._id = s.bookId where s.uid = ?"
				+ " order by s.readTime desc, s.rowid", new String[] { uid });
		try {
			while (c.moveToNext()) {
				Book book = new Book(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
						c.getString(4), c.getInt(5), c.getString(6), c.getString(7));
				// Only bought books get a download item; the others keep null and show the trial
				// text on the shelf.
				if (book.getIsBuy() == 1) {
					DownLoadBook downLoadBook = new DownLoadBook(book.getBookId(), book.getBookName(),
							c.getString(8), c.getInt(9));
					// No download row gives 0; isDownload equal to "1" gives 1; any other value,
					// including null in an existing row, gives 4.
					downLoadBook.setLoadState(c.isNull(10) ? 0 : ("1".equals(c.getString(10)) ? 1 : 4));
					// A null downloaded_size reads as 0.
					downLoadBook.setDownLoadSize(c.getInt(11));
					book.setDownLoadBook(downLoadBook);
				}
				books.add(book);
			}
		} finally {
			// Closed in finally, so a failed row read does not leave the cursor open.
			c.close();
		}
		return books;
	}

	/** 保存已购图书的下载地址与大小 */
	public void saveDownLoadBooks(List<DownLoadBook> books, String uid) {
		for (DownLoadBook book : books) {
			ContentValues values = new ContentValues();
			values.put("downloadUrl", book.getDownloadUrl());
			values.put("fileSize", book.getFileSize());
			// Update only: books with no shelf row for this user are skipped.
			dbHelper.getDatabase().update("bookshelf", values, "bookId = ? and uid = ?",
					new String[] { book.getCwareID(), uid });
		}
	}

	/** 7天内到期的图书 */
	public List<BookClose> selectCloseBookTime(String uid) {
		// Both bounds use the same yyyy-MM-dd pattern, and the query compares them with closeTime
		// as text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String today = format.format(new Date());
		// 7 × 24 × 3600 × 1000 = 604800000 ms ahead; the window includes both today and that day.
		String limit = format.format(new Date(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L));
		List<BookClose> list = new ArrayList<BookClose>();
		// With no user, the dates are computed but no query runs.
		if (uid == null) {
			return list;
		}
		Cursor c = dbHelper.getDatabase().rawQuery("select bookName, closeTime from bookshelf"
				+ " where uid = ? and isBuy = 1 and closeTime >= ? and closeTime <= ? order by closeTime",
				new String[] { uid, today, limit });
		try {
			while (c.moveToNext()) {
				list.add(new BookClose(c.getString(0), c.getString(1)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 删除图书后，该用户的图书不再算作最近阅读 */
	public void changBookDownLoad(String bookId, String uid) {
		ContentValues values = new ContentValues();
		// A null readTime moves the book behind all read books in the order selectBookShelf uses.
		values.putNull("readTime");
		dbHelper.getDatabase().update("bookshelf", values, "bookId = ? and uid = ?",
				new String[] { bookId, uid });
	}

	/** 重置图书的下载状态（删除下载记录） */
	public void resetBookDownLoadState(String bookId) {
		// Removes only the download table row; files on disk are not touched here.
		dbHelper.getDatabase().delete("download", "CwareID = ? and _id = ?",
				new String[] { bookId, bookId });
	}
}
