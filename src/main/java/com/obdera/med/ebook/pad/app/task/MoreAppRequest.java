/*
 * ListRequest that turns each list entry into a MoreAppInfo. The four fields are read with
 * optString, so a missing field becomes an empty string instead of failing the whole list.
 */
package com.obdera.med.ebook.pad.app.task;

import com.android.volley.Response;
import com.obdera.med.ebook.pad.app.entity.MoreAppInfo;

import org.json.JSONObject;

import java.util.List;

/**
 * 应用推荐：{"code":"1","list":[{"name","packageName","downloadUrl","iconUrl"}]}
 */
public class MoreAppRequest extends ListRequest<MoreAppInfo> {

	public MoreAppRequest(String url, Response.Listener<List<MoreAppInfo>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected MoreAppInfo item(JSONObject json) {
		return new MoreAppInfo(json.optString("name"), json.optString("packageName"),
				json.optString("downloadUrl"), json.optString("iconUrl"));
	}
}
