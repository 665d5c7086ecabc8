/*
 * Updates a known friend's online status from a status-change notification. Unknown uids are left
 * alone, and any failure is written to the host's addlog.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.s2c.UserStatusChangedNotify;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

public class UserStatusProcessor implements NotificationProcessItf {
    @Override
    public void process(String notificationMsg) {
        try {
            UserStatusChangedNotify notification = JsonUtils.jsonToBean(notificationMsg,
                    UserStatusChangedNotify.class);
            FriendInfo friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(notification.getUid());
            if (friendInfo != null) {
                // Only a real change is written. The change goes into a clone that has the new
                // status and friend_flag reset to 0, and that clone is handed to
                // modifyFriendInfoByid instead of editing the looked-up object.
                if (friendInfo.getUser_online() != notification.getNewstatus()) {
                    FriendInfo tmpInfo = friendInfo.clone();
                    tmpInfo.setUser_online(notification.getNewstatus());
                    tmpInfo.setFriend_flag(0);
                    HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(tmpInfo);
                }
            }
        } catch(Exception e){
            HostInterfaceManager.getHostApplicationItf().addlog("userstatus error:"+e.getMessage());
        }
    }
}
