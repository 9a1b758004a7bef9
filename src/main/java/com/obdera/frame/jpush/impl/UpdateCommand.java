/*
 * Handles a push command whose inherited data string holds JSON with url, title and msg. exe
 * parses it, then launches DownLoadDailog in a new task with the three values as extras, but only
 * when none of them is empty; otherwise it just logs them.
 */
package com.obdera.frame.jpush.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obdera.frame.jpush.core.Command;
import com.obdera.frame.jpush.update.DownLoadDailog;
import com.obdera.frame.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能实现,弹框执行下载更新.并安装应用
 */
public class UpdateCommand extends Command {

	private String url;

	private String title;

	private String msg;

	@Override
	public void exe(Context context) {
		parse();
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)
				&& !TextUtils.isEmpty(msg)) {
			// 更新程序
			Intent it = new Intent(context, DownLoadDailog.class);
			// Required when starting an activity from a Context that is not an Activity.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("NOTIFICATION_URI", url);
			it.putExtra("NOTIFICATION_TITLE", title);
			it.putExtra("NOTIFICATION_MESSAGE", msg);
			context.startActivity(it);
		} else
			Logger.e("JPUSH",
					String.format("url=%s,title=%s,msg=%s", url, title, msg));
	}

	/**
	 * title defaults to a non-empty label, but url and msg default to "", which blocks the dialog.
	 * On malformed JSON it returns early, leaving the fields as they were (null on first use).
	 */
	private void parse() {
		if (!TextUtils.isEmpty(data)) {
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			url = jobj.optString("url", "");
			title = jobj.optString("title", "升级提醒");
			msg = jobj.optString("msg", "");
		}
	}

}
