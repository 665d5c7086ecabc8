package com.renbenix.common.c2c;

import java.io.Serializable;

/**
 * Abnormal-activity reminder of the remote setting: on/off and its daily window in epoch seconds.
 */
public class ExceptionRemind implements Serializable {
    private int isOpen;
    private long startTime;
    private long endTime;

    public long getEndTime() {
        return endTime;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
