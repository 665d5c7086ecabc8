package com.renbenix.common;

import java.io.Serializable;

/**
 * Base of every message between peers and from the server (MQTT JSON): its type, sender and serial
 * number. Subclasses add the payload.
 */
public class Notification implements Serializable {
    private int notify_type;
    private long senderUid;
    private long serialno;

    /**
     * Message text of the notifications that carry one; those subclasses override this.
     */
    public String getMsg() {
        return null;
    }

    public int getNotify_type() {
        return notify_type;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public long getSerialno() {
        return serialno;
    }

    public void setNotify_type(int notify_type) {
        this.notify_type = notify_type;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

    public void setSerialno(long serialno) {
        this.serialno = serialno;
    }
}
