package com.renbenix.plugin.substitute.entity;

/**
 * A paired wireless emergency device (button, alarm...): code, device type, name and pairing
 * time; kept as JSON in preferences.
 */
public class EmergencyToolBean {
    private String id;
    private String type;
    private String name;
    private String time;

    public EmergencyToolBean(String id, String type, String name, String time) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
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
}
