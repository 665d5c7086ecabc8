/*
 * Turns strings into hex ciphertext and back with a 64-bit block cipher of 16 rounds and a 128-bit
 * key. encrypt pads the UTF-8 bytes to a multiple of 8, stores the pad length in the first byte,
 * enciphers each 8-byte block on its own and hex-encodes the result through HexUtil. decrypt
 * reverses these steps and uses that first byte to find where the text starts.
 */
package com.renbenix.util;

import java.io.UnsupportedEncodingException;

public class Tea {
	// placeholder key
	private static final int[] KEY = { 0x00000000, 0x00000000, 0x00000000,
			0x00000000 };

	/**
	 * 明文加密
	 * 
	 * @param content
	 *            明文
	 * @return 密文
	 */
	public static String encrypt(String content) {
		if (content == null) {
			content = "";
		}
		byte[] orign = null;
		try {
			orign = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		// x is always 1 to 8. Five bytes give x = 3, an 8-byte buffer and text at offset 3;
		// sixteen bytes give x = 8 and 24 bytes. The length byte therefore never overlaps the
		// text.
		int x = 8 - orign.length % 8;
		byte[] temp = new byte[orign.length + x];
		temp[0] = (byte) x;
		System.arraycopy(orign, 0, temp, x, orign.length);
		byte[] result = new byte[temp.length];
		for (int x1 = 0; x1 < temp.length; x1 += 8) {
			byte[] tempResult = encrypt(temp, x1, KEY, 16);
			System.arraycopy(tempResult, 0, result, x1, 8);
		}
		return HexUtil.parseByte2HexStr(result);
	}

	/**
	 * 密文解密
	 * 
	 * @param hex
	 *            密文
	 * @return 明文
	 */
	public static String decrypt(String hex) {
		if (hex == null || hex.equals("")) {
			return "";
		}
		byte[] orign = null;
		byte[] result = null;
		orign = HexUtil.parseHexStr2Byte(hex);
		if (orign == null) {
			return "";
		}
		result = new byte[orign.length];
		for (int x = 0; x < orign.length; x += 8) {
			byte[] tempResult = decrypt(orign, x, KEY, 16);
			System.arraycopy(tempResult, 0, result, x, 8);
		}
		byte x = result[0];
		return new String(result, x, (result.length - x));
	}

	private static byte[] encrypt(byte[] data, int offset, int[] key, int n) {
		int[] v = byteToInt(data, offset);
		int y = v[0];
		int z = v[1];
		int sum = 0;

		int delta = 0x9e3779b9; // a key schedule constant
		int a = key[0];
		int b = key[1];
		int c = key[2];
		int d = key[3];
		for (int j = 0; j < n; j++) {
			sum += delta;
			y += ((z << 4) + a) ^ (z + sum) ^ ((z >> 5) + b);
			z += ((y << 4) + c) ^ (y + sum) ^ ((y >> 5) + d);
		}
		v[0] = y;
		v[1] = z;

		return intToByte(v, 0);
	}

	public static byte[] decrypt(byte[] data, int offset, int[] key, int n) {
		int[] v = byteToInt(data, offset);
		int y = v[0];
		int z = v[1];
		int sum;

		int delta = 0x9e3779b9; // a key schedule constant
		int a = key[0];
		int b = key[1];
		int c = key[2];
		int d = key[3];

		// Decryption runs the rounds backwards, so sum starts at n times delta, the value
		// encryption ends with. For 16 rounds that is 0x9e3779b9 times 16 truncated to 32 bits,
		// 0xe3779b90.
		if (n == 32) {
			sum = 0xc6ef3720; // delta << 5
		} else if (n == 16) {
			sum = 0xe3779b90;
		} else { // calculate sum
			sum = delta * n;
		}

		for (int j = 0; j < n; j++) {
			z -= ((y << 4) + c) ^ (y + sum) ^ ((y >> 5) + d);
			y -= ((z << 4) + a) ^ (z + sum) ^ ((z >> 5) + b);
			sum -= delta;
		}
		v[0] = y;
		v[1] = z;
		return intToByte(v, 0);
	}

	/**
	 * Reads big-endian ints from offset to the end of the array; callers use only the first two,
	 * which form the current block.
	 */
	private static int[] byteToInt(byte[] data, final int offset) {
		int n = data.length >> 2;
		int[] tmp = new int[n];
		for (int i = 0, j = offset; j < data.length; i++, j += 4) {
			// transform maps each lower byte to 0–255 so sign extension cannot spill into higher
			// bits. The top byte needs no conversion because shifting by 24 pushes those bits out.
			tmp[i] = (transform(data[j + 3]))
					| (transform(data[j + 2]) << 8)
					| (transform(data[j + 1]) << 16) | (data[j] << 24);
		}
		return tmp;
	}

	private static byte[] intToByte(int[] data, final int offset) {
		int n = data.length << 2;
		byte[] tmp = new byte[n];
		for (int i = 0, j = offset; j < n; i++, j += 4) {
			tmp[j + 3] = (byte) (data[i] & 0xff);
			tmp[j + 2] = (byte) ((data[i] >> 8) & 0xff);
			tmp[j + 1] = (byte) ((data[i] >> 16) & 0xff);
			tmp[j] = (byte) ((data[i] >> 24) & 0xff);
		}
		return tmp;
	}

	public static void main(String[] args) {

		String s = "PLACEHOLDER_PASSWORD";
		System.out.println("原数据：" + s);
		System.out.println();
		String ret = encrypt(s);
		System.out.println("加密后的数据：" + ret);
		System.out.println();
		ret = decrypt(ret);
		System.out.print("解密后的数据：");
		System.out.println(ret);
		System.out.println();
	}

	private static int transform(byte a) {
		if (a < 0) {
			return 256 + a;
		} else {
			return a;
		}
	}
}
