/*
 * Pairs a FriendInfo with a boolean isokb flag, which is read through isIsokb.
 */
package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.bean.FriendInfo;

public class OneKeyButtonBean {

    private FriendInfo friendInfo;


    public boolean isIsokb() {
        return isokb;
    }

    public void setIsokb(boolean isokb) {
        this.isokb = isokb;
    }

    /**
     * Declared below its accessors, but it is still set to false whenever an object is built.
     */
    private boolean isokb = false;

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }
}
