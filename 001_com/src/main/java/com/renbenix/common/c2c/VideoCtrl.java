package com.renbenix.common.c2c;

import com.renbenix.common.Notification;

/**
 * Camera control sent during a call (type 2002): cmd 1 switches the lens, 2 toggles the flashlight.
 */
public class VideoCtrl extends Notification {
    private int cmd;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }
}
