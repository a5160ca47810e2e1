/*
 * Hashes strings with MD5 over their UTF-8 bytes.
 */
package com.galrovel.android.sdk.promo.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class Encrypter {
	/**
	 * UTF-8 字符串的 MD5 值，小写十六进制
	 */
	public static String doMD5EncodeWithLowercase(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					value.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a signed byte into 0 to 255, so -1 prints as ff rather
				// than ffffffff; %02x pads 10 to 0a, so the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
