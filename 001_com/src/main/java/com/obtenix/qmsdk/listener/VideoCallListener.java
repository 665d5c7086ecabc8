package com.obtenix.qmsdk.listener;

import java.util.List;

/**
 * 视频通话事件监听, 对端以 topic 标识.
 */
public interface VideoCallListener {
    void connected(String topic);

    void onBusy(String notificationJson);

    void onAccept(String topic);

    void onInvite(String topic, List<String> roomTopics);

    void onBye(String topic);
}
