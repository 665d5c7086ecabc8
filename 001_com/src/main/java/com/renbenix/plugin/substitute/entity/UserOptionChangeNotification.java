package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

/**
 * Notice of a new user option value (type 12).
 */
public class UserOptionChangeNotification extends Notification {
    private int option;

    public int getOption() {
        return option;
    }
}
