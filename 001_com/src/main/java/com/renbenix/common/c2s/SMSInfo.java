package com.renbenix.common.c2s;

/**
 * Text message request: number and content.
 */
public class SMSInfo {
    private String content;
    private String phonenum;

    public void setContent(String content) {
        this.content = content;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }
}
