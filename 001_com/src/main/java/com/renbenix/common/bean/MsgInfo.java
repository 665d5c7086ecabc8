package com.renbenix.common.bean;

import java.io.Serializable;

/**
 * One conversation message (pushed to and pulled from the server, kept in the message lists).
 */
public class MsgInfo implements Serializable {
    private String msg_content;
    private int msg_type;
    private String msg_tag;
    private String msg_title;
    private String time;
    private long sender_uid;
    private long receiver_uid;

    public String getMsg_content() {
        return msg_content;
    }

    public String getMsg_tag() {
        return msg_tag;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public long getReceiver_uid() {
        return receiver_uid;
    }

    public long getSender_uid() {
        return sender_uid;
    }

    public String getTime() {
        return time;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public void setMsg_tag(String msg_tag) {
        this.msg_tag = msg_tag;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setReceiver_uid(long receiver_uid) {
        this.receiver_uid = receiver_uid;
    }

    public void setSender_uid(long sender_uid) {
        this.sender_uid = sender_uid;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
