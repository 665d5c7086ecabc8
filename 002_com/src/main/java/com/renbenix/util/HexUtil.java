package com.renbenix.util;

/**
 * 字节数组与十六进制字符串之间的转换.
 */
public class HexUtil {
	public static String parseByte2HexStr(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (byte b : buf) {
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/** 格式不对时返回 null */
	public static byte[] parseHexStr2Byte(String hexStr) {
		if (hexStr.length() < 1 || hexStr.length() % 2 != 0) {
			return null;
		}
		byte[] result = new byte[hexStr.length() / 2];
		try {
			for (int i = 0; i < result.length; i++) {
				result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}
}
