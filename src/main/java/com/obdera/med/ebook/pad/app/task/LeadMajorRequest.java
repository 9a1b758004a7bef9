/*
 * ListRequest that turns each list entry into a LeadMajor. optString gives "" for a missing id or
 * name, so absent fields never make an entry fail.
 */
package com.obdera.med.ebook.pad.app.task;

import com.android.volley.Response;
import com.obdera.med.ebook.pad.app.entity.LeadMajor;

import org.json.JSONObject;

import java.util.List;

/**
 * 专业分类：{"code":"1","list":[{"id","name"}]}
 */
public class LeadMajorRequest extends ListRequest<LeadMajor> {

	public LeadMajorRequest(String url, Response.Listener<List<LeadMajor>> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}

	@Override
	protected LeadMajor item(JSONObject json) {
		return new LeadMajor(json.optString("id"), json.optString("name"));
	}
}
