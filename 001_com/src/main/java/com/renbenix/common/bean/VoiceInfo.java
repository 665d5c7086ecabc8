package com.renbenix.common.bean;

/**
 * A voice clip: file path or URL and its length in seconds.
 */
public class VoiceInfo {
    private String path;
    private int time;

    public String getPath() {
        return path;
    }

    public int getTime() {
        return time;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
