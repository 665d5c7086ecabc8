package com.velladex.util;

/**
 * Velladex 报文中的 int 字段，大端 4 字节。
 */
public class ByteToIntUtil {
	public static int byteArrayToInt(byte[] b, int offset) {
		return (b[offset] & 0xff) << 24 | (b[offset + 1] & 0xff) << 16 | (b[offset + 2] & 0xff) << 8 | (b[offset + 3] & 0xff);
	}

	public static byte[] intToByteArray(int i) {
		return new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i};
	}
}
