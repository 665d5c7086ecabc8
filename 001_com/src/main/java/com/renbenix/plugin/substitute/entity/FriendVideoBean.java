/*
 * Binds a friend's FriendInfo to the Android TextView and WebRTC SurfaceViewRenderer shown for it,
 * so one object carries both the data and its two views. It holds the view objects themselves, so
 * those views stay reachable for as long as this bean does. Each of the three can be replaced
 * later through its setter.
 */
package com.renbenix.plugin.substitute.entity;

import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;

import org.webrtc.SurfaceViewRenderer;

public class FriendVideoBean {
    private FriendInfo friendInfo;
    private TextView textView;
    private SurfaceViewRenderer renderer;

    public FriendVideoBean(FriendInfo friendInfo, TextView textView, SurfaceViewRenderer renderer){
        this.friendInfo=friendInfo;
        this.textView=textView;
        this.renderer=renderer;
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
