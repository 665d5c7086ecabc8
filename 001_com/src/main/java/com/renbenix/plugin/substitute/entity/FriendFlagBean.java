package com.renbenix.plugin.substitute.entity;

/**
 * Request of /app/user/updateFlag: sets (flag_result 1) or clears (0) the flag bits flag_type of
 * a friend.
 */
public class FriendFlagBean {
    private long friend_id;
    private int flag_type;
    private int flag_result;

    public void setFlag_result(int flag_result) {
        this.flag_result = flag_result;
    }

    public void setFlag_type(int flag_type) {
        this.flag_type = flag_type;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }
}
