/*
 * A Notification subclass carrying per-call performance figures: the calling and peer user ids,
 * group id, time, packet loss, frame rate, CPU and network speed. Every value is a String, so no
 * parsing or range check happens here.
 */
package com.obtenix.qmsdk.entity;

import com.renbenix.common.Notification;

public class ReportPerformanceNotification extends Notification {

    /**
     * All eight fields are package-private and stay null until set; the accessors only hand back
     * references.
     */
    String call_uid;
    String groupid;
    String peer_uid;
    String time;
    /**
     * Kept as text, so its format is whatever the sender writes.
     */
    String packet_loss;
    String fps;
    String cpu;
    String net_speed;

    public String getCall_uid() {
        return call_uid;
    }

    public String getCpu() {
        return cpu;
    }

    public String getFps() {
        return fps;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getNet_speed() {
        return net_speed;
    }

    public String getPacket_loss() {
        return packet_loss;
    }

    public String getPeer_uid() {
        return peer_uid;
    }

    public String getTime() {
        return time;
    }

    public void setCall_uid(String call_uid) {
        this.call_uid = call_uid;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setNet_speed(String net_speed) {
        this.net_speed = net_speed;
    }

    public void setPacket_loss(String packet_loss) {
        this.packet_loss = packet_loss;
    }

    public void setPeer_uid(String peer_uid) {
        this.peer_uid = peer_uid;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
