/*
 * Decrypts Base64 text with AES in CBC mode with PKCS7 padding, using a fixed IV of 16 zero bytes
 * and a 256-bit key built from the KEY string. The plaintext bytes become a String in the default
 * charset. Checked crypto failures are printed and return an empty string; unchecked exceptions
 * are not caught.
 */
package com.renbenix.plugin.substitute.scan;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    private static String KEY = "YOUR_AES_KEY_PLACEHOLDER";

    /**
     * A failed decryption and an empty plaintext both return "", so callers cannot tell them
     * apart.
     */
    public static String decrypt(String content) {
        if (KEY.length() == 0 || KEY == null) {
            throw new NullPointerException("Please give Password");
        }
        if (content.length() == 0 || content == null) {
            throw new NullPointerException("Please give text");
        }

        try {
            SecretKeySpec key = buildKey(KEY);

            byte[] initParam = new byte[16];
            Arrays.fill(initParam, (byte) 0);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);

            // Uses Base64.DEFAULT decoding; input that is not valid Base64 throws
            // IllegalArgumentException, which is not caught here.
            byte[] encryptedText = Base64.decode(content,Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");//"算法/模式/补码方式"
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            byte[] decryptedText = cipher.doFinal(encryptedText);

            return new String(decryptedText);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return "";
    }

    /* 建立一個 32位元組 的 Key */
    private static SecretKeySpec buildKey(String strKey) throws UnsupportedEncodingException {
        // The string's UTF-8 bytes are copied into 32 zero bytes and cut off after 32. For
        // example, a 10-byte string fills the first 10 bytes, and a 40-byte string keeps only its
        // first 32. A 32-byte key selects AES-256.
        byte[] key = new byte[32];
        Arrays.fill(key, (byte) 0);
        byte[] bytes = strKey.getBytes("UTF-8");
        System.arraycopy(bytes, 0, key, 0, bytes.length < key.length ? bytes.length : key.length);
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        return keySpec;
    }


}
