package com.renbenix.plugin.substitute.common;

import com.renbenix.common.Notification;
import com.renbenix.plugincommon.HostInterfaceManager;

/**
 * Sends a notification to a peer, by its user id or by its topic.
 */
public class C2CMethod {

    public static void send(String uid, Notification notification) {
        HostInterfaceManager.getHostNetItf().c2c_cmd(uid, notification);
    }

    /** Uses the topic when one is known, otherwise the user id. */
    public static void send(String uid, String topic, Notification notification) {
        if (topic == null || topic.isEmpty()) {
            send(uid, notification);
        } else {
            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notification);
        }
    }
}
