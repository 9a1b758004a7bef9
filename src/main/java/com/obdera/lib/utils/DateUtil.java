/*
 * Formats a Date as a zero-padded, 24-hour year-month-day hour:minute:second string, making a new
 * formatter on each call.
 */
package com.obdera.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String getString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
				.format(date);
	}
}
