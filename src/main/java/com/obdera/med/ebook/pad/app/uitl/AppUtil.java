package com.obdera.med.ebook.pad.app.uitl;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 应用工具
 */
public class AppUtil {

	/**
	 * 带图标的提示
	 */
	public static void showToast(Context context, int drawableRes, int stringRes) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setImageResource(drawableRes);
		TextView text = new TextView(context);
		text.setText(stringRes);
		layout.addView(icon);
		layout.addView(text);
		Toast toast = Toast.makeText(context, stringRes, Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
