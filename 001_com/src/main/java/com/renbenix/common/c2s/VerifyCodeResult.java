package com.renbenix.common.c2s;

/**
 * Reply of a verify-code request.
 */
public class VerifyCodeResult {
    private String code;

    public String getCode() {
        return code;
    }
}
