/*
 * AES with a key derived from a string. The key text is hashed with SHA-256 and the first 16 bytes
 * form an AES-128 key. encrypt returns Base64 of the PKCS5-padded ciphertext, and decrypt reverses
 * it with the same key string.
 */
package com.obdera.lib.crypto;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，密钥由字符串导出，密文为Base64
 */
public class AES {

	private static SecretKeySpec key(String key) throws Exception {
		// String.valueOf makes a null key hash the text "null" instead of throwing.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(
				String.valueOf(key).getBytes("UTF-8"));
		// 16 of the 32 digest bytes, so the cipher runs as AES-128.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	public static String encrypt(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key(key));
		return Base64.getEncoder().encodeToString(
				cipher.doFinal(text.getBytes("UTF-8")));
	}

	public static String decrypt(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key(key));
		// The input must be Base64 produced by encrypt with the same key string; otherwise
		// decoding or doFinal throws.
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)),
				"UTF-8");
	}
}
