package com.renbenix.common.c2s;

/**
 * Phone number for verify-code and reset requests.
 */
public class PhoneNum {
    private String phonenum;
    private String type;

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setType(String type) {
        this.type = type;
    }
}
