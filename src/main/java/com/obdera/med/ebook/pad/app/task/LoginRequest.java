/*
 * Login request that reuses RegisterRequest unchanged, so any change to how registration sends or
 * parses also affects login.
 */
package com.obdera.med.ebook.pad.app.task;

import android.content.ContentValues;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.obdera.frame.app.RegisterRequest;

import java.util.Map;

/**
 * 登录请求：参数（含密码）以POST表单发送，回复{"code","uid","sid"}解析为ContentValues，与注册相同
 */
public class LoginRequest extends RegisterRequest {

	public LoginRequest(String url, Map<String, String> params,
			Listener<ContentValues> listener, ErrorListener errorListener) {
		super(url, params, listener, errorListener);
	}
}
