/*
 * Base for a push command; setData must be called before exe, or data is null.
 */
package com.obdera.frame.jpush.core;

import android.content.Context;

/**
 * 推送命令：data为推送消息的JSON
 */
public abstract class Command {
	protected String data;

	public void setData(String data) {
		this.data = data;
	}

	public abstract void exe(Context context);
}
