/*
 * Names a sender and a receiver by uid, both held as Strings. Nothing here converts them to
 * numbers or checks that they are numeric.
 */
package com.renbenix.plugin.substitute.entity;

public class MsgNotify {
    private String senderUID;
    private String revUID;

    public String getRevUID() {
        return revUID;
    }

    public String getSenderUID() {
        return senderUID;
    }

    public void setRevUID(String revUID) {
        this.revUID = revUID;
    }

    public void setSenderUID(String senderUID) {
        this.senderUID = senderUID;
    }
}
