/*
 * A Volley GET request for a book's catalog. It checks that the reply is a JSON object holding a
 * "volumes" array, then writes the raw bytes into the book's folder under external storage and
 * delivers true. Any failure along the way becomes a ParseError for the error listener, so the
 * listener only ever receives true.
 */
package com.obdera.med.ebook.pad.shopping.task;

import android.os.Environment;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.ebook.pad.app.uitl.PathUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 获取图书目录并保存为 <存储卡>/<已购或试读目录>/<图书ID>/directory.json，成功时回复true
 */
public class DirectoryRequest extends Request<Boolean> {
	private final String bookId;
	private final boolean toBookPath;
	private final Response.Listener<Boolean> listener;

	public DirectoryRequest(String bookId, boolean isLogin, boolean isBuy, String url,
			Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.bookId = bookId;
		// Only a logged-in user with a bought book uses the bought-book folder; any other case
		// writes into the trial folder.
		this.toBookPath = isLogin && isBuy;
		this.listener = listener;
		// Caching is off, so each request fetches a fresh catalog.
		setShouldCache(false);
	}

	@Override
	protected Response<Boolean> parseNetworkResponse(NetworkResponse response) {
		try {
			// Parsing is only a check: a reply that is not a JSON object with a "volumes" array
			// throws here, before anything is written.
			new JSONObject(new String(response.data, "UTF-8")).getJSONArray("volumes");
			File dir = new File(Environment.getExternalStorageDirectory(),
					(toBookPath ? PathUtil.getPathBook() : PathUtil.getPathTryBook()) + File.separator + bookId);
			// If the folder cannot be made, the FileOutputStream below throws and the request
			// fails as a ParseError.
			dir.mkdirs();
			FileOutputStream os = new FileOutputStream(new File(dir, PathUtil.getbookDirectory()));
			// The bytes are saved exactly as received, not the parsed JSON.
			os.write(response.data);
			os.close();
			return Response.success(true, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(Boolean response) {
		listener.onResponse(response);
	}
}
