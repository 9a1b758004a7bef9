/*
 * Parses the purchased-book download reply through ListRequest, turning each list item into a
 * DownLoadBook.
 */
package com.obdera.med.ebook.pad.shopping.task;

import com.android.volley.Response;
import com.obdera.med.ebook.pad.app.task.ListRequest;
import com.obdera.med.ebook.pad.shopping.entity.DownLoadBook;

import org.json.JSONObject;

import java.util.List;

/**
 * 已购图书的下载地址：{"code":"1","list":[{"bookId","downloadUrl","fileSize"}]}
 */
public class DownLoadPathRequest extends ListRequest<DownLoadBook> {

	public DownLoadPathRequest(String url, Response.Listener<List<DownLoadBook>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected DownLoadBook item(JSONObject b) {
		// The reply carries no names, so the name is null; a missing field gives "" for the
		// strings and 0 for fileSize, as optString and optInt do.
		return new DownLoadBook(b.optString("bookId"), null, b.optString("downloadUrl"), b.optInt("fileSize"));
	}
}
