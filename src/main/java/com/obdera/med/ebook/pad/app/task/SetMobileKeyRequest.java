/*
 * Uncached Volley GET whose response body reaches the listener as a plain string, with no parsing.
 * Any parameters must already be in the URL, since none are added here.
 */
package com.obdera.med.ebook.pad.app.task;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;

/**
 * 注册成功后的登录处理请求，回复原样交给listener
 */
public class SetMobileKeyRequest extends StringRequest {

	public SetMobileKeyRequest(String url, Listener<String> listener,
			ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
		setShouldCache(false);
	}
}
