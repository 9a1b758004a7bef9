package com.alipay.sdk.app;

import android.app.Activity;

/**
 * STAND-IN for the Alipay SDK's PayTask, which can't be had here. It never pays: pay answers
 * status 6001 (cancelled by the user) and checkAccountIfExist answers false, unless a test sets
 * other answers with setAnswers.
 */
public class PayTask {
	private static String payResult = "resultStatus={6001};memo={用户中途取消};result={}";
	private static boolean accountExists = false;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return payResult;
	}

	public boolean checkAccountIfExist() {
		return accountExists;
	}

	/** for tests only */
	public static void setAnswers(String result, boolean account) {
		payResult = result;
		accountExists = account;
	}
}
