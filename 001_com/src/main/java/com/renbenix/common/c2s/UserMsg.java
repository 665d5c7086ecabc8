package com.renbenix.common.c2s;

/**
 * Push message to a user (/app/user/sendmsg).
 */
public class UserMsg {
    private long uid;
    private int msg_type;
    private String app_platform_type;
    private String msginfo;

    public void setApp_platform_type(String app_platform_type) {
        this.app_platform_type = app_platform_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setMsginfo(String msginfo) {
        this.msginfo = msginfo;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
