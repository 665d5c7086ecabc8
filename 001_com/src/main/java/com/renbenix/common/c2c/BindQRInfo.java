package com.renbenix.common.c2c;

/**
 * Content of a bind QR code (JSON): the topic of the device and an optional verify code.
 */
public class BindQRInfo {
    private String topic;
    private String verifycode;

    public String getTopic() {
        return topic;
    }

    public String getVerifycode() {
        return verifycode;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
