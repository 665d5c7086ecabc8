/*
 * Notification data type that adds a friend id and a group id, with plain accessors, to the fields
 * it inherits.
 */
package com.obtenix.qmsdk.notification.impl;

public class CallResNotification extends com.renbenix.common.Notification {

    String friendId;
    String groupId;

    public String getFriendId() {
        return friendId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
