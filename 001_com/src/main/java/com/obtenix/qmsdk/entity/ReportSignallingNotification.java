/*
 * A Notification subclass describing one signalling event between a caller and a peer in a group,
 * with the event type and time, all held as strings behind plain accessors.
 */
package com.obtenix.qmsdk.entity;

import com.renbenix.common.Notification;

public class ReportSignallingNotification extends Notification {
    /**
     * groupid
     */
    String groupid;
    /**
     * call_uid
     */
    String call_uid;
    /**
     * peer_uid
     */
    String peer_uid;
    /**
     * type
     */
    String type;

    /**
     * time
     */
    String time;

    public String getCall_uid() {
        return call_uid;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getPeer_uid() {
        return peer_uid;
    }

    public String getTime() {
        return time;
    }

    /**
     * Returned as stored; no set of allowed type values is enforced here.
     */
    public String getType() {
        return type;
    }

    public void setCall_uid(String call_uid) {
        this.call_uid = call_uid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setPeer_uid(String peer_uid) {
        this.peer_uid = peer_uid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
