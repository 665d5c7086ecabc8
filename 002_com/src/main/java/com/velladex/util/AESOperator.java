package com.velladex.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Velladex 报文加解密：AES/CBC/PKCS5Padding，全零 IV，密文 Base64（无换行）。
 * 密钥为占位值（原密钥未随源码提供），推送服务端须使用同一密钥。
 */
public class AESOperator {
	private static final byte[] KEY = "0000000000000000".getBytes(StandardCharsets.UTF_8);

	private static Cipher cipher(int mode) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(new byte[16]));
		return c;
	}

	public static String encrypt(String src) throws Exception {
		return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	public static String decrypt(String src) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(src, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}
}
