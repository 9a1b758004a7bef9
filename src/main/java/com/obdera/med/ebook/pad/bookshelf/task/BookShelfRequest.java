package com.obdera.med.ebook.pad.bookshelf.task;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.ebook.pad.bookshelf.entity.Book;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书列表请求：{"code":"1","list":[book]}
 */
public class BookShelfRequest extends Request<List<Book>> {
	private final Response.Listener<List<Book>> listener;

	public BookShelfRequest(String url, Response.Listener<List<Book>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	protected Response<List<Book>> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
			List<Book> books = new ArrayList<Book>();
			JSONArray list = json.optJSONArray("list");
			for (int i = 0; "1".equals(json.optString("code")) && list != null && i < list.length(); i++) {
				JSONObject b = list.getJSONObject(i);
				books.add(new Book(b.optString("bookId"), b.optString("bookName"),
						b.optString("bookPrice"), b.optString("bookContent"), b.optString("bookUrl"),
						b.optInt("isBuy"), b.optString("listNum"), b.optString("closeTime")));
			}
			return Response.success(books, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(List<Book> response) {
		listener.onResponse(response);
	}
}
