/*
 * Builds a spinner ProgressDialog with the given message without showing it; setCancelable(true)
 * lets the back key dismiss it.
 */
package com.obdera.lib.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class MyDialog {

	/**
	 * 加载框
	 */
	public static ProgressDialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		return dialog;
	}
}
