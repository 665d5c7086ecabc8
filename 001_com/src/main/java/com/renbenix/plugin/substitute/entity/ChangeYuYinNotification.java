package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

/**
 * Peer notice during a call that the voice changer is switched on or off (type 16).
 */
public class ChangeYuYinNotification extends Notification {
    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
