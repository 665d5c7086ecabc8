package com.renbenix.common.c2s;

/**
 * Envelope of every server reply: return code (1 = ok) and the (encrypted) data.
 */
public class Result {
    private int retCode;
    private String data;

    public String getData() {
        return data;
    }

    public int getRetCode() {
        return retCode;
    }
}
