/*
 * Delegates the WAP check to the library class of the same name, which is why the full package
 * name is written out.
 */
package com.obdera.med.ebook.pad.app.uitl;

import android.content.Context;

/**
 * 应用的网络判断
 */
public class NetUtil {

	/** 是否为wap接入（wap下不访问接口） */
	public static boolean detectWap(Context context) {
		return com.obdera.lib.utils.NetUtil.detectWap(context);
	}
}
