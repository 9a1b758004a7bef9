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
import com.obdera.lib.utils.StringUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册请求：回复{"code","uid","sid"}解析为ContentValues
 */
public class RegisterRequest extends Request<ContentValues> {
	private final Listener<ContentValues> listener;

	public RegisterRequest(Context context, String name, String psw,
			String realname, String phone, ErrorListener errorListener,
			Listener<ContentValues> listener) {
		this(registerUrl(name, psw, realname, phone), listener, errorListener);
	}

	protected RegisterRequest(String url, Listener<ContentValues> listener,
			ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		setShouldCache(false);
	}

	private static String registerUrl(String name, String psw, String realname,
			String phone) {
		String domain = BaseApplication.domain;
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", name);
		map.put("passwd", psw);
		map.put("realname", realname);
		map.put("phone", phone);
		map.put("domain", domain);
		map.put("pkey", MD5.getMD5(name + domain + psw
				+ BaseConfig.getInstance().getConfig().getProperty("memberkey", "")));
		return StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig()
				.getProperty("userapi") + "/interface/register.php", map);
	}

	@Override
	protected Response<ContentValues> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
			ContentValues values = new ContentValues();
			values.put("code", json.optString("code"));
			values.put("uid", json.optString("uid"));
			values.put("sid", json.optString("sid"));
			return Response.success(values, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(ContentValues response) {
		listener.onResponse(response);
	}
}
