/*
 * A Runnable that saves the download entries of bought books for a user through BookshelfService,
 * then tells the given handler by sending Config.DOWNLOAD_INFO_SUCCESS.
 */
package com.obdera.med.ebook.pad.shopping.thread;

import android.content.Context;
import android.os.Handler;

import com.obdera.med.ebook.pad.app.config.Config;
import com.obdera.med.ebook.pad.bookshelf.service.BookshelfService;
import com.obdera.med.ebook.pad.shopping.entity.DownLoadBook;

import java.util.List;

/**
 * 保存已购图书的下载信息，完成后发送DOWNLOAD_INFO_SUCCESS(30)
 */
public class DownLoadBookThrad implements Runnable {
	private final Context context;
	private final Handler handler;
	private final List<DownLoadBook> books;
	private final String uid;

	public DownLoadBookThrad(Context context, Handler handler, List<DownLoadBook> books, String uid) {
		this.context = context;
		this.handler = handler;
		this.books = books;
		this.uid = uid;
	}

	@Override
	public void run() {
		// The save runs on whichever thread runs this object, and the message goes out only after
		// the save returns; if the save throws, no message is sent.
		new BookshelfService(context).saveDownLoadBooks(books, uid);
		handler.sendEmptyMessage(Config.DOWNLOAD_INFO_SUCCESS);
	}
}
