package com.renbenix.util;

import java.security.SecureRandom;

/**
 * 生成会话用的AES密钥和IV: 16个随机字母数字, 以UTF-8字节作为AES-128的key/iv(见 CipherUtil).
 */
public class AESUtil {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static String generateKey() {
		return randomString();
	}

	public static String generateIV() {
		return randomString();
	}

	private static String randomString() {
		StringBuilder sb = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
