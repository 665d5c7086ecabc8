package com.velladex.util;

/**
 * 字节数组转大写十六进制串（日志用）。
 */
public class ByteToHexUtil {
	public static String byte2hex(byte[] b) {
		if (b == null)
			return "";
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		}
		return sb.toString().toUpperCase();
	}
}
