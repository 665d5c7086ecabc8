package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

/**
 * Peer notice during a call to turn the video (type 1036): "positive" or "reverse".
 */
public class TurnScreenNotification extends Notification {
    private String dev_rotation;

    public String getDev_rotation() {
        return dev_rotation;
    }

    public void setDev_rotation(String dev_rotation) {
        this.dev_rotation = dev_rotation;
    }
}
