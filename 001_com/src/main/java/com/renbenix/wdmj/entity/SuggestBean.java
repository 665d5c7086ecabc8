package com.renbenix.wdmj.entity;

/**
 * A health advice item: title, HTML content and publishing time.
 */
public class SuggestBean {
    private String title;
    private String content;
    private String time;

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
