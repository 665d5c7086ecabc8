/*
 * Pairs a friend id with its FriendInfo and an isService flag that starts false. The id and the
 * FriendInfo are set independently, so nothing keeps them consistent.
 */
package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.bean.FriendInfo;

public class EmergentFriendBean {
    private long friendId;
    private FriendInfo friendInfo;
    private boolean isService=false;

    public long getFriendId() {
        return friendId;
    }

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public boolean isService() {
        return isService;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }

    /**
     * This setter is named setService, while the field and its getter use the isService form.
     */
    public void setService(boolean service) {
        isService = service;
    }
}
