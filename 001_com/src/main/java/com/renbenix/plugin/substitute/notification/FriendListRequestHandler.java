/*
 * Answers a remote request for the contact list. It takes the host's friend list and drops each
 * entry whose phone equals the local user's service_provider_flag as text. The rest is sent to the
 * requester as a type 1031 notification.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FriendListRequestHandler
 */
//获取联系人列表控制
//传入参数 String
//返回 GetFriendNotification
public class FriendListRequestHandler implements NotificationProcessItf {
    @Override
    public void process(String s) {
        Notification notificaion = JsonUtils.jsonToBean(s, Notification.class);
        GetFriendNotification notification = new GetFriendNotification();
        notification.setNotify_type(1031);
        // friendList
        List<FriendInfo> friendInfos = HostInterfaceManager.getHostApplicationItf().get_friendList();
        // Matches are collected first and removed in a second loop; removing inside the indexed
        // loop would shift later entries and skip one.
        List<FriendInfo> deleteIT = new ArrayList<>();
        for (int i = 0; i < friendInfos.size(); i++) {
            if (friendInfos.get(i).getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() + "")) {
                deleteIT.add(friendInfos.get(i));
            }
        }
        for (FriendInfo info : deleteIT) {
            friendInfos.remove(info);
        }
        notification.setFriendInfoList(friendInfos);
        C2CMethod.send(notificaion.getSenderUid() + "", notification);
    }
}
