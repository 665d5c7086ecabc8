/*
 * A Notification subclass carrying a bind request's verify code, user id, phone number and topic,
 * all as strings, behind plain accessors.
 */
package com.obtenix.qmsdk.entity;

import com.renbenix.common.Notification;

public class NewBindReqNotification extends Notification {
    /**
     * Package-private, so code in the same package can set these without the setters.
     */
    String verifycode;
    String uid;
    String phoneNum;

    String topic;

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getTopic() {
        return topic;
    }

    public String getUid() {
        return uid;
    }

    public String getVerifycode() {
        return verifycode;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }
}
