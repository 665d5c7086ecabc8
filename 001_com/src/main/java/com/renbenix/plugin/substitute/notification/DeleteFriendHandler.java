/*
 * Deletes a friend on behalf of a remote sender. process parses the request, shows a progress
 * fragment and asks the server to remove the relation; the callback then updates the local copy
 * and reports back. On success the friend's flag is set to 50 and saved through the host. The list
 * without organisations is then sent to the requester as type 1028, the contact view redraws and a
 * toast confirms. On error a failure toast appears. Both callback paths pop the fragment shown
 * before the request.
 */
package com.renbenix.plugin.substitute.notification;

import com.face2face.R;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

/**
 * @ClassName: DeleteFriendHandler 用户删除联系人的接口控制
 */
public class DeleteFriendHandler implements NotificationProcessItf {
    /**
     * Shared with the callback, which reads the friend id and sender uid from it when the server
     * answers; a second process call before that answer replaces it.
     */
    MngFriendNotification friendNotification;
    @Override
    public void process(String s) {
        friendNotification = JsonUtils.jsonToBean(s, MngFriendNotification.class);
        L.e("MngFriendDELNotificationProc");
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                FriendInfo friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(
                        friendNotification.getFriendInfo().getFriend_id());
                // If the friend is not found locally, the callback returns before any flag change,
                // reply, refresh, pop or toast.
                if (friendInfo==null) return;
                friendInfo.setFriend_flag(50);
                HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friendInfo);
                GetFriendNotification notification = new GetFriendNotification();
                notification.setFriendInfoList(CommonUtils.getFriendWithOutOrg());
                notification.setNotify_type(1028);
                C2CMethod.send(friendNotification.getSenderUid()+"", notification);

                // The contact view is looked up in the host's global map under "contactview" and
                // refreshed only when it implements ContactListUIItf.
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null
                        && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                    ((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).changeListOnly();

                }
                FragmentSwitcher.popFragment();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.remove_success));
            }

            @Override
            public void onError(int i) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.remove_fail));
                FragmentSwitcher.popFragment();
            }
        };
        FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.removing_linkman));
        RelationInfo ri = new RelationInfo();
        ri.setFriend_id(friendNotification.getFriendInfo().getFriend_id());//只需要friendid就行
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/delfriend", "relationinfo", ri, callback);
    }
}
