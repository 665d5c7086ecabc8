package com.renbenix.common.c2c;

import java.io.Serializable;

/**
 * One timer of the remote setting: type, content (text or voice JSON), delay/period in seconds,
 * week days, enable flag and name.
 */
public class RemoteTimer implements Serializable {
    private int type;
    private String mms;
    private long period;
    private long delay;
    private String weeks;
    private String enable;
    private String name;

    public long getDelay() {
        return delay;
    }

    public String getEnable() {
        return enable;
    }

    public String getMms() {
        return mms;
    }

    public String getName() {
        return name;
    }

    public long getPeriod() {
        return period;
    }

    public int getType() {
        return type;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setMms(String mms) {
        this.mms = mms;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }
}
