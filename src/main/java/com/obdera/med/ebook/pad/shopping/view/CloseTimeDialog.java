/*
 * Builds a due-date notice listing each book with its close time, one line per book, and shows it
 * as a dialog with a single button that just closes it.
 */
package com.obdera.med.ebook.pad.shopping.view;

import android.app.AlertDialog;
import android.content.Context;

import com.obdera.med.ebook.pad.app.entity.BookClose;

import java.util.List;

/**
 * 图书到期提醒
 */
public class CloseTimeDialog {
	private final AlertDialog.Builder builder;

	public CloseTimeDialog(Context context, String uid, List<BookClose> closeList) {
		StringBuilder msg = new StringBuilder();
		for (BookClose book : closeList) {
			// Each book adds a line such as "《Anatomy》将于2030-01-01到期" followed by a newline.
			msg.append("《").append(book.getBookName()).append("》将于")
					.append(book.getCloseTime()).append("到期\n");
		}
		// Trimming drops the last newline; an empty list gives an empty message.
		builder = new AlertDialog.Builder(context).setTitle("图书到期提醒")
				.setMessage(msg.toString().trim()).setPositiveButton("知道了", null);
	}

	public void show() {
		builder.show();
	}
}
