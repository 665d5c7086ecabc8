package com.renbenix.common.s2c;

import com.renbenix.common.Notification;

/**
 * Server notice that a user was logged in elsewhere (type 2).
 */
public class KickoffNotification extends Notification {
    private long kicked_uid;

    public long getKicked_uid() {
        return kicked_uid;
    }
}
