/*
 * Volley GET request that asks the user API whether a name is taken; the listener receives the raw
 * reply string.
 */
package com.obdera.frame.app;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.config.BaseConfig;
import com.obdera.lib.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查用户名是否已被占用：回复"-2"为已占用
 */
public class CheckUserNameRequset extends StringRequest {

	public CheckUserNameRequset(String name, ErrorListener errorListener,
			Listener<String> listener) {
		// The URL is built in a static helper because it must exist before super is called.
		super(Method.GET, checkUrl(name), listener, errorListener);
		setShouldCache(false);
	}

	private static String checkUrl(String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", name);
		// Uses the base URL from the "userapi" config property with the check path appended, and
		// StringUtil.getRequestUrl adds the name as a query parameter.
		return StringUtil.getRequestUrl(BaseConfig.getInstance().getConfig()
				.getProperty("userapi") + "/interface/checkname.php", map);
	}
}
