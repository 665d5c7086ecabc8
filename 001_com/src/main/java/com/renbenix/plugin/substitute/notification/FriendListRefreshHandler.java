/*
 * Refreshes the contact list after a friend notification. process adds a status-bar icon. When a
 * contact view is registered, it starts a server fetch and asks the view to refresh its status.
 * The fetch callback records whether the bind view should show and restarts the connection. It may
 * also prepend an agency-service entry and copies online states from the old list. It then sends
 * online checks to friends with a topic, puts the owner's entry first and stores the result with a
 * 5000 ms offline timer.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: FriendListRefreshHandler
 */
public class FriendListRefreshHandler implements NotificationProcessItf {
    /**
     * No request is made unless the start mode equals a fixed string, and none is made while the
     * contact fragment holds the current tag.
     */
    private void refreshFriendList() {
        if(!PluginCommon.start_mode.equals("obtenix.device")) return;
        if(FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) return;
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                Log.e("sub", "s=" + s);
                // If the local user exists but has no phone number, "isBindViewShow" is set true
                // and the callback stops before touching the list; otherwise the flag is cleared.
                // If get_me is null, neither happens and processing continues.
                if (HostInterfaceManager.getHostApplicationItf().get_me()!=null){
                    if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() == null) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", true);
                        return;
                    }
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);
                }
                HostInterfaceManager.getHostNetItf().startReconnect(false);
                // The previous list is read before the new one is stored so its online states can
                // be copied onto matching entries below.
                List<FriendInfo> oldList = HostInterfaceManager.getHostApplicationItf().get_friendList();
                if(s!=null) {
                    List<FriendInfo> friend_lst = JsonUtils.jsonToBean(s, FriendListResult.class)
                            .getFriendlst();
                    List<FriendInfo> newList = new ArrayList<>();
                    // The agency-service entry is added only when the local user exists, the
                    // "noneedKF" preference is not "1" (default "0") and bind_type is 1. It takes
                    // the user's own phone, online state 2, flag 10 and user type 1, and is
                    // inserted at index 0.
                    if (HostInterfaceManager.getHostApplicationItf().get_me()!=null)
                        if(!(PreferenceUtil.getInstance().getString("noneedKF","0").equals("1"))) {
                            if(HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                                if (friend_lst == null)
                                    friend_lst = new ArrayList<>();
                                List<FriendInfo> firm = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().
                                        getGlobalMap().get("agencyService");
                                FriendInfo i = new FriendInfo();
                                i.setUser_tel(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                                i.setUser_online(2);
                                i.setFriend_flag(10);
                                i.setUser_type(1);
                                i.setUser_name(ResourceStrings.getString(R.string.agency_service));
                                friend_lst.add(0, i);
                                // When the global map holds a non-empty "agencyService" list, its
                                // first entry supplies the name and photo. In English the name is
                                // used as is; otherwise the customer-service suffix is appended.
                                if (firm != null && firm.size() > 0) {
                                    if (CommonUtils.isEnLanguage()){
                                        friend_lst.get(0).setUser_name(firm.get(0).getUser_name());
                                    }else {
                                        friend_lst.get(0).setUser_name(firm.get(0).getUser_name() + ResourceStrings.getString(R.string.customer_service));
                                    }
                                    friend_lst.get(0).setUser_photo(firm.get(0).getUser_photo());
                                }
                            }
                        }
                    try {
                        if(friend_lst!=null&&friend_lst.size()>0)
                            for (FriendInfo friendInfo : friend_lst) {
                                // Matching is by friend id and breaks on the first hit, so each
                                // new entry takes at most one pass over the old list.
                                for (FriendInfo ou : oldList) {
                                    if (ou.getFriend_id() == friendInfo.getFriend_id()) {
                                        friendInfo.setUser_online(ou.getUser_online());
                                        break;
                                    }
                                }
                                // A type-1 entry whose phone equals the user's
                                // service_provider_flag as text is set to online state 2 and is
                                // not checked. Other entries with a topic get a type 1012 check
                                // and are added to the host's offline list. Entries without a
                                // topic are set to state 1.
                                if(friendInfo.getUser_type()==1&&(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()+"").equals(friendInfo.getUser_tel())) {
                                    friendInfo.setUser_online(2);
                                }else {
                                    if (friendInfo.getTopic_tome()!= null && !friendInfo.getTopic_tome().isEmpty()) {
                                        // 主动检测一遍离线状态
                                        CheckOLNotification notification = new CheckOLNotification();
                                        notification.setClient_version(
                                                HostInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                                        notification.setNotify_type(1012);
                                        notification.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                                        notification.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me()
                                                .getTopic_tome());
                                        notification.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me()
                                                .getTopic_aboutme());
                                        // When the Bluetooth manager reports connection state 3,
                                        // the check also carries a device status string.
                                        if (BluetoothConnectManager.getInstance().getConnectionState() == 3)
                                            notification.setDev_status("xjb");
                                        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(friendInfo.getTopic_tome(),
                                                notification);
                                        HostInterfaceManager.getHostApplicationItf().addOfflineList(friendInfo.getFriend_id()+"");
                                    } else {
                                        friendInfo.setUser_online(1);
                                    }
                                }
                                // Masking with 0x3f keeps the low six bits, so flags 10 and 74
                                // (64+10) both count as 10. An entry with flag 10 or 11, the
                                // user's own phone and user type 1 or 4 goes to the front; every
                                // other entry is appended in server order.
                                if((friendInfo.getFriend_flag()&0x3f)==10||
                                        (friendInfo.getFriend_flag()&0x3f)==11){
                                    if(friendInfo.getUser_tel()==null||
                                            !friendInfo.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().
                                            get_me().getUser_tel())||
                                            !(friendInfo.getUser_type()==1||friendInfo.getUser_type()==4)){
                                        newList.add(friendInfo);
                                    }else {
                                        newList.add(0, friendInfo);
                                    }
                                }else {
                                    newList.add(friendInfo);
                                }
                            }
                        // The new list replaces the host's list only after the loop. An exception
                        // in the loop is printed, and the host's list and timer stay as they were.
                        HostInterfaceManager.getHostApplicationItf().set_friendList(newList);
                        HostInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                Log.w("sub","更新联系人成功");
            }

            @Override
            public void onError(int i) {
                Log.e("sub", "GET_FRIEND_URL:" + i);
            }
        };
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, resultCallback);
    }

    @Override
    public void process(String s) {
        // The icon is added on every call, even when no contact view is registered and nothing is
        // refreshed.
        HostInterfaceManager.getHostApplicationItf().addIconToStatusbar(ResourceStrings.getString(R.string.refuse_friend_reqeust));
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null
                && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {
            // refreshMystatus is still called when refreshFriendList returns early because of the
            // start mode or the current fragment.
            refreshFriendList();
            ((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
        }
    }
}
