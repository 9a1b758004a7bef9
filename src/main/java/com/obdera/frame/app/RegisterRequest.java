/*
 * Volley POST request for user registration. The public constructor builds the URL from the
 * "userapi" property. It builds the form map from the user's fields, the app domain and an MD5
 * pkey. getParams hands that map to Volley with nulls replaced. parseNetworkResponse turns the
 * JSON reply into ContentValues off the main thread, and deliverResponse passes the result to the
 * listener.
 */
package com.obdera.frame.app;

import android.content.ContentValues;
import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.BaseConfig;
import com.obdera.lib.crypto.MD5;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册请求：参数（含密码）以POST表单发送，回复{"code","uid","sid"}解析为ContentValues
 */
public class RegisterRequest extends Request<ContentValues> {
	private final Listener<ContentValues> listener;
	/**
	 * Held by reference; getParams changes its values in place.
	 */
	private final Map<String, String> params;

	public RegisterRequest(Context context, String name, String psw,
			String realname, String phone, ErrorListener errorListener,
			Listener<ContentValues> listener) {
		this(BaseConfig.getInstance().getConfig().getProperty("userapi") + "/interface/register.php",
				registerParams(name, psw, realname, phone), listener, errorListener);
	}

	/**
	 * Protected so that subclasses can reuse the parsing with another URL and other parameters.
	 */
	protected RegisterRequest(String url, Map<String, String> params,
			Listener<ContentValues> listener, ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Null values, for example a realname or phone passed as null, become empty strings
			// before Volley encodes the form.
			if (entry.getValue() == null) {
				entry.setValue("");
			}
		}
		return params;
	}

	private static Map<String, String> registerParams(String name, String psw, String realname,
			String phone) {
		// Read from BaseApplication; if onCreate has not run, this is null and string
		// concatenation puts "null" into pkey.
		String domain = BaseApplication.domain;
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", name);
		map.put("passwd", psw);
		map.put("realname", realname);
		map.put("phone", phone);
		map.put("domain", domain);
		// pkey is the lowercase MD5 of name, domain, psw and memberkey joined without separators;
		// a missing memberkey property adds an empty string.
		map.put("pkey", MD5.getMD5(name + domain + psw
				+ BaseConfig.getInstance().getConfig().getProperty("memberkey", "")));
		return map;
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 whatever the response headers say.
			JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
			ContentValues values = new ContentValues();
			// optString gives "" for a missing key, so a reply without uid or sid still succeeds,
			// with empty values.
			values.put("code", json.optString("code"));
			values.put("uid", json.optString("uid"));
			values.put("sid", json.optString("sid"));
			return Response.success(values, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Malformed JSON or a decoding error reaches the error listener as a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		// Volley calls this on its delivery thread, normally the main thread.
		listener.onResponse(response);
	}
}
