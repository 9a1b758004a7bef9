/*
 * Produces the MD5 hex digest of UTF-8 text, in lowercase or uppercase.
 */
package com.obdera.lib.crypto;

import java.security.MessageDigest;

/**
 * MD5摘要，十六进制
 */
public class MD5 {

	/** 小写形式 */
	public static String getMD5(String text) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			for (byte b : digest) {
				// Masking with 0xff gives two hex digits per byte, 32 characters in all; byte -1
				// gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			// A failure such as a null text ends here, and the method returns what was built so
			// far, normally an empty string.
			e.printStackTrace();
		}
		return sb.toString();
	}

	/** 大写形式 */
	public static String getMD5Asp(String text) {
		return getMD5(text).toUpperCase();
	}
}
