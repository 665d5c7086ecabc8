/*
 * Pairs one friend's info with the TextView and WebRTC SurfaceViewRenderer that show that friend.
 * It is a plain mutable holder with no logic of its own.
 */
package com.obtenix.qmsdk.entity;

import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;

import org.webrtc.SurfaceViewRenderer;

public class FriendVideoBean {

    /**
     * Each field holds whatever the constructor or a setter passed, null included, since nothing
     * is checked.
     */
    private FriendInfo friendInfo;
    private TextView textView;
    private SurfaceViewRenderer renderer;

    public FriendVideoBean(FriendInfo friendInfo, TextView textView, SurfaceViewRenderer renderer) {
        this.friendInfo = friendInfo;
        this.textView = textView;
        this.renderer = renderer;
    }

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public SurfaceViewRenderer getRenderer() {
        return renderer;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }

    public void setRenderer(SurfaceViewRenderer renderer) {
        this.renderer = renderer;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }
}
