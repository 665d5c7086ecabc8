package com.renbenix.common.bean;

/**
 * Friend relation sent to /app/relation/* (add, delete, rename).
 */
public class RelationInfo {
    private long friend_id;
    private String friend_alias_name;
    private int flag;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFriend_alias_name(String friend_alias_name) {
        this.friend_alias_name = friend_alias_name;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }
}
