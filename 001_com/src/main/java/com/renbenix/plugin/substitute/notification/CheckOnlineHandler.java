/*
 * Answers an online check by reading the requester's topic from the incoming JSON and publishing
 * back to that topic a type 1105 notification with the local user's id and own topic.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

/**
 * @ClassName: CheckOnlineHandler
 * @Description:  检测在线状态控制
 */
public class CheckOnlineHandler implements NotificationProcessItf {
    @Override
    public void process(String s) {
        CheckOLNotification checkNotification = JsonUtils.jsonToBean(s, CheckOLNotification.class);
        CheckOLNotification notification = new CheckOLNotification();
        notification.setNotify_type(1105);
        notification.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        notification.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
        // The reply is addressed by the requester's topic, not by uid, through the host's
        // topic-based channel.
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(checkNotification.getTopic_tome(), notification);
    }
}
