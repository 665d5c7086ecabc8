package com.renbenix.plugin.substitute.entity;

/**
 * One wireless device type row: type code, name and number of paired devices.
 */
public class WirelessDeviceTypeBean {
    private String type;
    private String name;
    private int num;

    public WirelessDeviceTypeBean(String type, String name, int num) {
        this.type = type;
        this.name = name;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public String getType() {
        return type;
    }
}
