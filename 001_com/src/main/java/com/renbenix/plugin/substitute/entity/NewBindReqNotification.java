/*
 * Adds four text values, phoneNum, topic, uid and verifycode, to whatever Notification already
 * carries. Each has a plain getter and setter with no checks, so an unset value reads null.
 */
package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

public class NewBindReqNotification extends Notification {

    /**
     * These fields are package-private, so other classes in this package can read or write them
     * without going through the accessors.
     */
    String phoneNum;
    String topic;
    String uid;
    String verifycode;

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
