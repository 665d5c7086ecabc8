/*
 * Mutable holder pairing a video room topic string with a user id; its fields are package-private,
 * so classes in this package can also set them without the setters.
 */
package com.renbenix.plugin.substitute.common;

/**
 * 视频专家对的基本信息
 */

public class ExpPeerInfo {
    
    /**
     * 视频房间号(字符串)
     */
    String topic;

    
    /**
     * 此用户ID
     */
    long uid;


    public String getTopic() {
        return topic;
    }

    public long getUid() {
        return uid;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
    
    
}
