/*
 * Extends Notification with a uid, two topic names, a client version and a device status. uid is a
 * primitive long, so it reads 0 until set, while the four Strings stay null. Nothing here ties the
 * topic names to the uid, so each must be set on its own.
 */
package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

public class CheckOLNotification extends Notification{

    long uid;
    String topic_tome;
    String topic_aboutme;
    String client_version;
    String dev_status;

    public String getClient_version() {
        return client_version;
    }

    public String getDev_status() {
        return dev_status;
    }

    public String getTopic_aboutme() {
        return topic_aboutme;
    }

    public String getTopic_tome() {
        return topic_tome;
    }

    public long getUid() {
        return uid;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

    public void setDev_status(String dev_status) {
        this.dev_status = dev_status;
    }

    public void setTopic_aboutme(String topic_aboutme) {
        this.topic_aboutme = topic_aboutme;
    }

    public void setTopic_tome(String topic_tome) {
        this.topic_tome = topic_tome;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

}
