/*
 * Reads a saved page as UTF-8 text and, for a bought book, decrypts it with DesUtil keyed by
 * Constants.ANDROID_ID, so the page must have been encrypted with that same key.
 */
package com.obdera.med.ebook.pad.read.util;

import com.obdera.med.ebook.pad.app.config.Constants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 读取本地保存的页面
 */
public class ReadUtil {

	/** 已购图书的页面是加密保存的 */
	public static String readHTML(String file, boolean isBuy) throws Exception {
		String text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
		return isBuy ? DesUtil.decrypt(text, Constants.ANDROID_ID) : text;
	}
}
