/*
 * Plain holder for a participant's uid, topic, name and flag. The no-argument constructor leaves
 * every field null, while the three-argument constructor fills all of them except name.
 */
package com.renbenix.plugin.substitute.entity;

public class Attendant {

    Long uid;
    String name;
    String topic;
    String flag;

    public Attendant(){

    }

    public String getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getTopic() {
        return topic;
    }

    public Long getUid() {
        return uid;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * These constants are separate from the flag field, which stores a String, and nothing in this
     * class converts between the two.
     */
    public enum  Flag{
        SENDOFFER,
        WAITOFFER,

    }

    public Attendant(Long uid, String topic, String flag) {
        this.uid = uid;
        this.topic = topic;
        this.flag = flag;
    }
}
