/*
 * Runnable that saves a user's books through BookshelfService, then sends BOOK_SAVE_SUCCESS to the
 * given Handler, whose thread runs the follow-up.
 */
package com.obdera.med.ebook.pad.app.thread;

import android.content.Context;
import android.os.Handler;

import com.obdera.med.ebook.pad.app.config.Config;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;
import com.obdera.med.ebook.pad.bookshelf.service.BookshelfService;

import java.util.List;

/**
 * 保存用户的图书，完成后发送BOOK_SAVE_SUCCESS
 */
public class BookThread implements Runnable {
	private final Context context;
	private final Handler handler;
	private final List<Book> books;
	private final String uid;

	public BookThread(Context context, Handler handler, List<Book> books, String uid, String from) {
		this.context = context;
		this.handler = handler;
		this.books = books;
		this.uid = uid;
	}

	@Override
	public void run() {
		new BookshelfService(context).saveBooks(books, uid);
		// Sent only after saveBooks returns. If the save throws, the run ends and no message is
		// sent.
		handler.sendEmptyMessage(Config.BOOK_SAVE_SUCCESS);
	}
}
