/*
 * Implements the notification processor interface with a process method that ignores its payload
 * entirely.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugincommon.NotificationProcessItf;

public class NoopNotificationProcessor implements NotificationProcessItf {
    @Override
    public void process(String data) {
        /*
        do nothing
         */
    }
}
