/*
 * Shows short toasts, either at the default position or centred on screen. The resource-ID
 * overload looks up the text and reuses the string version.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class MyToast {

	public static void showAtCenter(Context context, int resId) {
		showAtCenter(context, context.getString(resId));
	}

	public static void showAtCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
