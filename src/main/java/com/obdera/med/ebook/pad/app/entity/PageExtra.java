/*
 * Static, process-wide session state: a login flag, user ID, user name, sid and a userData flag.
 * None of these fields is persisted, so they are lost when the process ends. The last user ID is
 * the exception, because it is read from Preference instead.
 */
package com.obdera.med.ebook.pad.app.entity;

import com.obdera.med.ebook.pad.app.config.Preference;

/**
 * 当前会话：登录状态、用户ID、用户名、sid
 */
public class PageExtra {
	private static boolean userData;
	private static boolean login;
	private static String uid;
	private static String userName;
	private static String sid;

	public static boolean isUserData() {
		return userData;
	}

	public static void setUserData(boolean userData) {
		PageExtra.userData = userData;
	}

	public static boolean isLogin() {
		return login;
	}

	public static void setLogin(boolean login) {
		PageExtra.login = login;
	}

	public static String getUid() {
		return uid;
	}

	public static void setUid(String uid) {
		PageExtra.uid = uid;
	}

	/** 上次登录的用户ID */
	public static String getLastUid() {
		// Read from Preference on every call, so it survives the process, unlike uid.
		return Preference.getInstance().readLastUID();
	}

	public static void setUserName(String userName) {
		PageExtra.userName = userName;
	}

	public static void setSid(String sid) {
		PageExtra.sid = sid;
	}
}
