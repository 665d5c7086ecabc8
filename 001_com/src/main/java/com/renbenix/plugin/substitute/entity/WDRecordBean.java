package com.renbenix.plugin.substitute.entity;

/**
 * One wireless-device event (alarm, low battery...) uploaded to the server.
 */
public class WDRecordBean {
    private String id;
    private String name;
    private String type;
    private String time;
    private String wda_detail;

    public WDRecordBean() {
    }

    public WDRecordBean(String id, String name, String type, String time) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.time = time;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWda_detail(String wda_detail) {
        this.wda_detail = wda_detail;
    }
}
