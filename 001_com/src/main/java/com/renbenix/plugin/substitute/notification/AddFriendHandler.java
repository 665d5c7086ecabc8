/*
 * Handles an add-friend notification. It parses the JSON and looks up the sender among the host's
 * friends; if none is found, it builds a placeholder with an empty phone number and flag 0. The
 * sender is accepted only if their phone matches the local user's, bit 0x40 of their friend flag
 * is set, or CommonUtils treats them as an agency service. Accepted requests go to the server
 * through C2SMethod. Rejected ones show a toast and send a type 1029 notification back to the
 * sender.
 */
package com.renbenix.plugin.substitute.notification;

import com.face2face.R;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

/**
 * @ClassName: AddFriendHandler
 * @Description: 根据senderuid在联系人列表找到发送者，校验身份后请求添加好友
 */
public class AddFriendHandler implements NotificationProcessItf {
    /**
     * Holds the last parsed notification; each process call overwrites it.
     */
    MngFriendNotification friendNotification;
    @Override
    public void process(String s) {
        friendNotification = JsonUtils.jsonToBean(s, MngFriendNotification.class);
        FriendInfo friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(friendNotification.getSenderUid());
        if (friendInfo==null){
            friendInfo=new FriendInfo();
            friendInfo.setFriend_id(friendNotification.getSenderUid());
            friendInfo.setUser_tel("");
            friendInfo.setFriend_flag(0);
        }

        // Passing any one of the three tests keeps the sender. Failing all three sets friendInfo
        // to null, so the rejection branch below runs.
        if (!friendInfo.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) &&
                ((friendInfo.getFriend_flag()&0x40)<=0) &&
                !CommonUtils.isAgencyService(friendInfo)) {
            friendInfo=null;
        }
        if (friendInfo == null || friendNotification.getSenderUid() != friendInfo.getFriend_id()) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.not_master_send));
            Notification not=new Notification();
            not.setNotify_type(1029);
            C2CMethod.send(friendNotification.getSenderUid()+"",not);
            return;

        }
        C2SMethod.requestAddFriend(friendNotification);
        //校验发送者的身份是否为主人  如果不是主人身份提示 好友添加失败
    }
}
