package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

/**
 * Request for the remote settings (type 1019) with the topic to answer on.
 */
public class RequestSettingNotification extends Notification {
    private String topic;

    public String getTopic() {
        return topic;
    }
}
