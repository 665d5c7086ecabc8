package com.obtenix.qmsdk.listener;

import com.renbenix.common.bean.FriendInfo;

import java.util.List;

/**
 * 视频通话事件监听, 对端以好友信息或 uid 标识.
 */
public interface XJBVideoCallListener {
    void connected(FriendInfo friendInfo);

    void onBusy(String notificationJson);

    void onAccept(String uid);

    void onInvite(String uid, List<FriendInfo> room);

    void onBye(String uid);
}
