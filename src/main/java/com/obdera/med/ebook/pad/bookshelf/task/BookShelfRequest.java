/*
 * Turns each JSON object of a book list response into a Book, with ListRequest handling the
 * request and the surrounding list.
 */
package com.obdera.med.ebook.pad.bookshelf.task;

import com.android.volley.Response;
import com.obdera.med.ebook.pad.app.task.ListRequest;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;

import org.json.JSONObject;

import java.util.List;

/**
 * 图书列表请求：{"code":"1","list":[book]}
 */
public class BookShelfRequest extends ListRequest<Book> {

	public BookShelfRequest(String url, Response.Listener<List<Book>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected Book item(JSONObject b) {
		return new Book(b.optString("bookId"), b.optString("bookName"), b.optString("bookPrice"),
				b.optString("bookContent"), b.optString("bookUrl"), b.optInt("isBuy"),
				b.optString("listNum"), b.optString("closeTime"));
	}
}
