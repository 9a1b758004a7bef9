/*
 * Helper that closes the application from an Activity context.
 */
package com.obdera.frame.app;

import android.app.Activity;
import android.content.Context;

/**
 * 框架的应用工具
 */
public class AppUtil {

	/** 关闭应用：结束当前任务中的所有界面 */
	public static void closeApp(Context context) {
		// Other contexts, such as the application context, are ignored.
		if (context instanceof Activity) {
			((Activity) context).finishAffinity();
		}
	}
}
