/*
 * Holds the data of a WebRTC notification, namely attendants, ICE servers, a message, a name and a
 * topic, as plain getters and setters on top of whatever Notification carries.
 */
package com.renbenix.common;

import com.renbenix.plugin.substitute.entity.Attendant;

import java.util.LinkedList;
import java.util.List;

public class WebRtcIIExpNotification extends Notification {

    /**
     * Package-private and never initialised, so each field is null until set and may be written
     * directly by classes in com.renbenix.common.
     */
    List<Attendant> attendants;
    LinkedList<IceServer> iceServers;
    String msg;
    String name;
    String topic;

    public List<Attendant> getAttendants() {
        return attendants;
    }

    public LinkedList<IceServer> getIceServers() {
        return iceServers;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public void setAttendants(List<Attendant> attendants) {
        this.attendants = attendants;
    }

    public void setIceServers(LinkedList<IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
