package com.renbenix.common.s2c;

import com.renbenix.common.Notification;

/**
 * Server notice of a user status change (type 3).
 */
public class UserStatusChangedNotify extends Notification {
    private long uid;
    private int newstatus;

    public int getNewstatus() {
        return newstatus;
    }

    public long getUid() {
        return uid;
    }
}
