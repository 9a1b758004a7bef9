/*
 * String helpers for blank checks, folder-safe video IDs, GET URLs with UTF-8 URL-encoded
 * parameters, and user-name validation.
 */
package com.obdera.lib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty, so "  " is empty and isNotNull returns false for
		// it.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isEmpty(str);
	}

	/**
	 * 视频ID转为可作文件夹名的形式
	 */
	public static String formatVid(String vid) {
		// Every character outside letters, digits, underscore and hyphen becomes an underscore, so
		// "a/b.c" becomes "a_b_c". Null gives "".
		return vid == null ? "" : vid.replaceAll("[^A-Za-z0-9_\\-]", "_");
	}

	/**
	 * 拼接GET请求地址
	 */
	public static String getRequestUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			// Uses & when the URL already has a query, so "x?a=1" with b=2 gives "x?a=1&b=2",
			// while "x" gives "x?b=2". A null or empty map leaves the URL unchanged.
			sb.append(url.contains("?") ? "&" : "?");
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (!first) {
					sb.append("&");
				}
				first = false;
				sb.append(encode(entry.getKey())).append("=")
						.append(encode(entry.getValue()));
			}
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// A null key or value becomes empty. Form encoding turns a space into + and & into
			// %26.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 用户名：字母、数字、下划线，4-20位
	 */
	public static boolean checkName(String name) {
		// Accepts exactly 4 to 20 ASCII letters, digits or underscores, so "abc" fails and so does
		// any name with a hyphen.
		return name != null && name.matches("[A-Za-z0-9_]{4,20}");
	}
}
