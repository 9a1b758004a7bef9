/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, with Base64 as the text
 * form of the ciphertext; both directions build the key the same way, so a text decrypts only with
 * the key string it was encrypted with.
 */
package com.obdera.med.ebook.pad.read.util;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密（已购图书的页面在本地加密保存），密钥由字符串导出，密文为Base64
 */
public class DesUtil {

	private static SecretKeySpec key(String key) throws Exception {
		// String.valueOf turns a null key into the text "null", so a null key is hashed like that
		// word rather than failing here.
		byte[] hash = MessageDigest.getInstance("MD5").digest(
				String.valueOf(key).getBytes("UTF-8"));
		// DES takes an 8-byte key, so only the first 8 of the 16 MD5 bytes are kept.
		return new SecretKeySpec(Arrays.copyOf(hash, 8), "DES");
	}

	public static String encrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key(key));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
	}

	public static String decrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key(key));
		// Surrounding whitespace such as a trailing newline is trimmed first, because the basic
		// Base64 decoder rejects it.
		return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), "UTF-8");
	}
}
