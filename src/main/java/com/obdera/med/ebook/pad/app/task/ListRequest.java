/*
 * Volley GET request that parses a JSON body into a list, leaving each entry to the subclass's
 * item method. parseNetworkResponse builds the list on a worker thread, and deliverResponse then
 * hands it to the listener on the main thread.
 */
package com.obdera.med.ebook.pad.app.task;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表接口的请求：回复{"code":"1","list":[...]}，每项由item解析；其他code为空列表
 */
public abstract class ListRequest<T> extends Request<List<T>> {
	private final Response.Listener<List<T>> listener;

	public ListRequest(String url, Response.Listener<List<T>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		// Caching is off, so each request reaches the server.
		setShouldCache(false);
	}

	protected abstract T item(JSONObject json);

	@Override
	protected Response<List<T>> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 whatever charset the response declares.
			JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
			List<T> items = new ArrayList<T>();
			JSONArray list = json.optJSONArray("list");
			// The code check sits in the loop condition, so a code other than "1" or a missing
			// list yields an empty list that is still delivered as a success.
			for (int i = 0; "1".equals(json.optString("code")) && list != null && i < list.length(); i++) {
				items.add(item(list.getJSONObject(i)));
			}
			return Response.success(items, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Malformed JSON, a list entry that is not an object, or an exception from item all
			// become a ParseError sent to the error listener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(List<T> response) {
		listener.onResponse(response);
	}
}
