package com.obdera.med.ebook.pad.shopping.task;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.med.ebook.pad.shopping.entity.DownLoadBook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购图书的下载地址：{"code":"1","list":[{"bookId","downloadUrl","fileSize"}]}
 */
public class DownLoadPathRequest extends Request<List<DownLoadBook>> {
	private final Response.Listener<List<DownLoadBook>> listener;

	public DownLoadPathRequest(String url, Response.Listener<List<DownLoadBook>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	protected Response<List<DownLoadBook>> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
			List<DownLoadBook> books = new ArrayList<DownLoadBook>();
			JSONArray list = json.optJSONArray("list");
			for (int i = 0; "1".equals(json.optString("code")) && list != null && i < list.length(); i++) {
				JSONObject b = list.getJSONObject(i);
				books.add(new DownLoadBook(b.optString("bookId"), null, b.optString("downloadUrl"),
						b.optInt("fileSize")));
			}
			return Response.success(books, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(List<DownLoadBook> response) {
		listener.onResponse(response);
	}
}
