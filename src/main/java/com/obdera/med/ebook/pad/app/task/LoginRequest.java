package com.obdera.med.ebook.pad.app.task;

import android.content.ContentValues;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.obdera.frame.app.RegisterRequest;

/**
 * 登录请求：回复{"code","uid","sid"}解析为ContentValues，与注册相同
 */
public class LoginRequest extends RegisterRequest {

	public LoginRequest(String url, Listener<ContentValues> listener,
			ErrorListener errorListener) {
		super(url, listener, errorListener);
	}
}
