/*
 * Reads the ANDROID_ID string from Settings.Secure through the context's content resolver;
 * PhoneUtil returns it as the device ID.
 */
package com.obdera.lib.utils;

import android.content.Context;
import android.provider.Settings;

public class KeyUtil {

	public static String getKeyAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
