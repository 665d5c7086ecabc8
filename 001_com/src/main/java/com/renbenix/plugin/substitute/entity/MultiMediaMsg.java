package com.renbenix.plugin.substitute.entity;

/**
 * One entry of the multimedia message list.
 */
public class MultiMediaMsg {
    private String date;
    private String title;

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
