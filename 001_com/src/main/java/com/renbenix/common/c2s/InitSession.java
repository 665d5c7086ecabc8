package com.renbenix.common.c2s;

/**
 * Body of /app/init: encryption type and the RSA-wrapped AES iv and key.
 */
public class InitSession {
    private int encrypt_type;
    private String iv;
    private String key;

    public void setEncrypt_type(int encrypt_type) {
        this.encrypt_type = encrypt_type;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
