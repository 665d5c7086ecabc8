/*
 * Holds a friend id, an int position, that friend's FriendInfo and two flags, isonline and
 * iscalled. Both flags start false, so a new bean reads as offline and not called until
 * setIsonline or setIscalled changes them. The id and the FriendInfo are set separately, and
 * nothing checks that they match.
 */
package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.bean.FriendInfo;

public class EmergentCallBean {
    private long friendId;
    private int postion;
    private boolean isonline=false;
    private FriendInfo friendInfo;
    private boolean iscalled=false;

    public long getFriendId() {
        return friendId;
    }

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public int getPostion() {
        return postion;
    }

    public boolean isIscalled() {
        return iscalled;
    }

    public boolean isIsonline() {
        return isonline;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }

    public void setIscalled(boolean iscalled) {
        this.iscalled = iscalled;
    }

    public void setIsonline(boolean isonline) {
        this.isonline = isonline;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}
