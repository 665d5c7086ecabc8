package com.renbenix.common.c2c;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;

/**
 * Peer request to add, delete or modify one friend (types 1025-1027).
 */
public class MngFriendNotification extends Notification {
    private FriendInfo friendInfo;

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }
}
