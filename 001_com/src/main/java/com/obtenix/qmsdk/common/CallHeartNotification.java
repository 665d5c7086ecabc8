package com.obtenix.qmsdk.common;

import com.renbenix.common.Notification;

/**
 * 通话心跳(1015): 设备状态和屏幕方向, 未连蓝牙底座时两项为空.
 */
public class CallHeartNotification extends Notification {
    String dev_status;
    String dev_rotation;

    public String getDev_status() {
        return dev_status;
    }

    public void setDev_status(String dev_status) {
        this.dev_status = dev_status;
    }

    public String getDev_rotation() {
        return dev_rotation;
    }

    public void setDev_rotation(String dev_rotation) {
        this.dev_rotation = dev_rotation;
    }
}
