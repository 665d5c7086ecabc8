package com.renbenix.plugin.substitute.entity;

/**
 * Bind request to the server: the binding peer by uid or phone number, and the own user type.
 */
public class NewPhoneNum {
    private String uid;
    private String phonenum;
    private String type;

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
