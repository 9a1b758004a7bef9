package com.unionpay;

import android.app.Activity;

/**
 * STAND-IN for the UnionPay payment SDK's entry point, which can't be had here. It never pays:
 * startPay answers that the payment plug-in is not installed (-1), unless a test sets another
 * answer with setStartPayResult. It keeps the last trade number it was handed.
 */
public class UPPayAssistEx {
	private static int startPayResult = -1;
	private static String lastTn;

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		lastTn = tn;
		return startPayResult;
	}

	/** for tests only */
	public static void setStartPayResult(int result) {
		startPayResult = result;
	}

	public static String getLastTn() {
		return lastTn;
	}
}
