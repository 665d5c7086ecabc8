package com.renbenix.wdmj.common;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The health server's page format: the JSON body travels in the "fullway:keywords" meta tag as
 * Base64 of its UTF-8 bytes XOR-ed with the "fullway:token" meta value.
 */
public class FullwayEncrypter {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String decode(String keywords, String token) {
        if (keywords == null) {
            return null;
        }
        return new String(xor(Base64.decode(keywords, Base64.DEFAULT), token), UTF8);
    }

    private static byte[] xor(byte[] data, String token) {
        byte[] key = token == null ? new byte[0] : token.getBytes(UTF8);
        for (int i = 0; key.length > 0 && i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return data;
    }
}
