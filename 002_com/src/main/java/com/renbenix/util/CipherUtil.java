package com.renbenix.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器会话的加密. AES: AES/CBC/PKCS5Padding, key/iv 为字符串的UTF-8字节, 密文为Base64(NO_WRAP);
 * RSA: RSA/ECB/PKCS1Padding, 用服务器公钥(Base64的X.509)加密, 密文为Base64(NO_WRAP). 失败时返回 null.
 */
public class CipherUtil {
	public static String makeAESBlock(String plain, String key, String iv) {
		try {
			return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getDataFromAES(String data, String key, String iv) {
		try {
			return new String(aes(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** clientPrivateKey 在此方案中不参与加密 */
	public static String makeRSABlock(String plain, String serverPublicKey, String clientPrivateKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(serverPublicKey, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher aes(int mode, String key, String iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
