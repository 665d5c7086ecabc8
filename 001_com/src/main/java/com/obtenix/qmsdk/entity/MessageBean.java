/*
 * Carries one message: a type code, text, an optional picture, voice file or shared file with a
 * voice duration, plus a token and a user id. It is a mutable holder with no validation, so fields
 * never set keep Java defaults (null or 0).
 */
package com.obtenix.qmsdk.entity;

import android.graphics.Bitmap;

import java.io.File;

public class MessageBean {

    private int msg_type;

    private String msg_content;

    private Bitmap share_pic;

    private File voice_file;

    private File share_file;

    /**
     * Stored as given; nothing here ties it to voice_file or checks its sign or unit.
     */
    private int voice_time;

    private String token;

    private long uid;

    public MessageBean() {
    }

    public String getMsg_content() {
        return msg_content;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public File getShare_file() {
        return share_file;
    }

    public Bitmap getShare_pic() {
        return share_pic;
    }

    public String getToken() {
        return token;
    }

    public long getUid() {
        return uid;
    }

    public File getVoice_file() {
        return voice_file;
    }



    public int getVoice_time() {
        return voice_time;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setShare_file(File share_file) {
        this.share_file = share_file;
    }

    public void setShare_pic(Bitmap share_pic) {
        this.share_pic = share_pic;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setVoice_file(File voice_file) {
        this.voice_file = voice_file;
    }

    public void setVoice_time(int voice_time) {
        this.voice_time = voice_time;
    }


    /**
     * Sets six of the eight fields; share_file and uid stay null and 0, so callers that need them
     * must use the setters afterwards.
     */
    public MessageBean(int msg_type, String msg_content, File voice_file, int voice_time,Bitmap share_pic,String token) {
        this.msg_type = msg_type;
        this.msg_content = msg_content;
        this.voice_file = voice_file;
        this.voice_time = voice_time;
        this.share_pic = share_pic;
        this.token = token;
    }
}
