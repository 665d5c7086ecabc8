package com.renbenix.common.c2c;

import com.renbenix.common.Notification;

/**
 * A file (photo) shared by a peer (type 1008).
 */
public class ShareFileNotification extends Notification {
    private long uid;
    private int user_type;
    private String file_url;

    public String getFile_url() {
        return file_url;
    }

    public long getUid() {
        return uid;
    }

    public int getUser_type() {
        return user_type;
    }
}
