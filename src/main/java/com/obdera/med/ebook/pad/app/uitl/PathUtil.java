/*
 * Named getters over BaseConfig's properties for server addresses, keys, member level and book
 * folders. Each getter reads its key again on every call.
 */
package com.obdera.med.ebook.pad.app.uitl;

import com.obdera.frame.config.BaseConfig;

/**
 * 服务器地址、密钥与书籍目录，读自config.properties
 */
public class PathUtil {

	private static String get(String key) {
		// getProperty returns "" for a missing key, so a getter never returns null.
		return BaseConfig.getInstance().getConfig().getProperty(key, "");
	}

	public static String getDoMain() {
		return get("domain");
	}

	public static String getUserApi() {
		return get("userapi");
	}

	public static String getMemberApi() {
		return get("memberapi");
	}

	public static String getPersonkey() {
		return get("personkey");
	}

	public static String getLoginKey() {
		return get("loginkey");
	}

	public static String getMemberkey() {
		return get("memberkey");
	}

	public static String getMemberlever() {
		return get("memberlevel");
	}

	public static String getPathBook() {
		return get("pathbook");
	}

	public static String getPathTryBook() {
		return get("pathtrybook");
	}

	public static String getbookDirectory() {
		return get("bookdirectory");
	}
}
