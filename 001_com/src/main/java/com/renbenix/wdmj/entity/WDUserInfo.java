package com.renbenix.wdmj.entity;

public class WDUserInfo {

    /**
     * These fields are package-private, so classes in this package can read and write them
     * directly, bypassing the setters.
     */
    String customerId;
    String wduuid;

    public String getCustomerId() {
        return customerId;
    }

    public String getWduuid() {
        return wduuid;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setWduuid(String wduuid) {
        this.wduuid = wduuid;
    }
}
