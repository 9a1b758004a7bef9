/*
 * Static layout values for the reader. ReadActivity stores the screen size and density, and
 * margins, text size and line height are scaled by that density from stored preferences.
 */
package com.obdera.med.ebook.pad.read.entity;

import android.content.Context;
import android.graphics.Paint;

import com.obdera.med.ebook.pad.app.config.Preference;

/**
 * 阅读排版参数：屏幕尺寸、边距、字号、行距、画笔
 */
public class Settings {
	public static int deviceWidth;
	public static int deviceHeigh;
	public static float density = 1f;
	private static final int MAGIN = 30;
	private static Paint paint;

	public static int getMaginTop() {
		// Example: density 1.5 gives 45 px.
		return (int) (MAGIN * density);
	}

	public static int getMaginLeft() {
		return (int) (MAGIN * density);
	}

	public static int getTextSize() {
		return (int) (Preference.getInstance().readReadTextSize() * density);
	}

	/** 行高：字号加上按百分比的行距 */
	public static int getLineSpace() {
		// Integer math: text size 32 with spacing 50 gives 32 + 16 = 48.
		return getTextSize() + getTextSize() * Preference.getInstance().readReadLineSpacing() / 100;
	}

	public static Paint getPaint(Context context) {
		// One Paint is reused, and its text size is refreshed on every call to follow the
		// preference.
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		paint.setTextSize(getTextSize());
		return paint;
	}
}
