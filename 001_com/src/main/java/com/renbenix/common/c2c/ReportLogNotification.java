package com.renbenix.common.c2c;

import com.renbenix.common.Notification;

/**
 * Error report sent to the own topic.
 */
public class ReportLogNotification extends Notification {
    private String error;

    public void setError(String error) {
        this.error = error;
    }
}
