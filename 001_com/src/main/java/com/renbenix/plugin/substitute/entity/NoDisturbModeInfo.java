/*
 * Holds an isopen flag and a start and end time as three raw strings, with no parsing, format or
 * range checks.
 */
package com.renbenix.plugin.substitute.entity;

import java.io.Serializable;

public class NoDisturbModeInfo implements Serializable {

    private String endTime;

    private String isopen;

    private String startTime;

    public String getEndTime() {
        return endTime;
    }

    public String getIsopen() {
        return isopen;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIsopen(String isopen) {
        this.isopen = isopen;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Takes isopen first, then start and end, which is not the field order. Since all three are
     * String, swapped arguments still compile without any warning.
     */
    public NoDisturbModeInfo(String isopen, String startTime, String endTime) {
        this.isopen = isopen;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public NoDisturbModeInfo() {
    }
}
