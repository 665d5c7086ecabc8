package com.renbenix.common.bean;

import java.io.Serializable;

/**
 * A contact of the user (friend list of /app/relation/getfriend, peers of a call); field names
 * are the wire names.
 * friend_flag: low 6 bits the relation state (10/11 bound, 50 removed), higher bits extra marks.
 */
public class FriendInfo implements Cloneable, Serializable {
    private long id;
    private long friend_id;
    private int friend_flag;
    private String friend_alias_name;
    private String user_name;
    private String user_tel;
    private String user_photo;
    private int user_online;
    private int user_type;
    private String topic_tome;
    private String topic_aboutme;
    private String dev_status;
    private String client_version;
    private String device_serial_num;

    @Override
    public FriendInfo clone() {
        try {
            return (FriendInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public String getClient_version() {
        return client_version;
    }

    public String getDev_status() {
        return dev_status;
    }

    public String getDevice_serial_num() {
        return device_serial_num;
    }

    public String getFriend_alias_name() {
        return friend_alias_name;
    }

    public int getFriend_flag() {
        return friend_flag;
    }

    public long getFriend_id() {
        return friend_id;
    }

    public long getId() {
        return id;
    }

    public String getTopic_aboutme() {
        return topic_aboutme;
    }

    public String getTopic_tome() {
        return topic_tome;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUser_online() {
        return user_online;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setClient_version(String client_version) {
        this.client_version = client_version;
    }

    public void setDev_status(String dev_status) {
        this.dev_status = dev_status;
    }

    public void setDevice_serial_num(String device_serial_num) {
        this.device_serial_num = device_serial_num;
    }

    public void setFriend_alias_name(String friend_alias_name) {
        this.friend_alias_name = friend_alias_name;
    }

    public void setFriend_flag(int friend_flag) {
        this.friend_flag = friend_flag;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }

    public void setTopic_aboutme(String topic_aboutme) {
        this.topic_aboutme = topic_aboutme;
    }

    public void setTopic_tome(String topic_tome) {
        this.topic_tome = topic_tome;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_online(int user_online) {
        this.user_online = user_online;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }
}
