/*
 * Extends Notification with a friend id and a group id, both kept as Strings that stay null until
 * their setters are called.
 */
package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

public class CallResNotification extends Notification {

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
