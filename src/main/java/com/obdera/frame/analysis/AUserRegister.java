/*
 * Reports a registered user's id and name to a statistics endpoint with a GET request through the
 * shared Volley queue, ignoring the outcome.
 */
package com.obdera.frame.analysis;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计：上报新注册的用户
 */
public class AUserRegister {
	private static final String URL = "http://manage.mobile.example/analysisApi/userRegister.shtm";

	/**
	 * The context is not kept.
	 */
	public AUserRegister(Context context) {
	}

	public void upload(String uid, String userName) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("username", userName);
		// StringUtil.getRequestUrl appends the parameters to the URL; the reply is ignored and no
		// error listener is given.
		StringRequest request = new StringRequest(StringUtil.getRequestUrl(URL, map),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
					}
				}, null);
		// Not cached, so each upload reaches the server.
		request.setShouldCache(false);
		// Needs BaseApplication to have been created, because getInstance would otherwise be null.
		BaseApplication.getInstance().getRequestQueue().add(request);
	}
}
