/*
 * Handles a friend-confirmation notification by adding a status bar icon. Only when a
 * ContactListUIItf is registered under "contactview" in the host's global map does it refresh the
 * friend list and then that view's status. The refresh asks the server for the friend list and,
 * for some users, prepends a service entry for the current user. It then carries over online
 * states from the host's previous list, probes friends that have a topic, orders the entries and
 * stores the result back on the host.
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

public class FriendListRefresher implements NotificationProcessItf {

    @Override
    public void process(String msg) {

        HostInterfaceManager.getHostApplicationItf().addIconToStatusbar(ResourceStrings.getString(R.string.ensure_friends_request));
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf) {

            refreshFriendList();
            ((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();
        }
    }

    /**
     * In "obtenix.device" mode nothing happens while SubContactFragment is the current fragment:
     * no request is sent and no flag is set.
     */
    private void refreshFriendList() {

        // The list is fetched here only in "obtenix.device" mode. In any other mode the
        // revAddFriendMsg flag is set instead.
        if (PluginCommon.start_mode.equals("obtenix.device")) {

            if (!FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                // The request carries no parameters. A FriendListResult JSON reply is handled in
                // processMessage, while onError only logs the error code.
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, new ResultCallback() {

                    @Override
                    public void processMessage(String s) {

                        {
                            Log.e("sub", "s=" + s);
                            // If the current user has no phone number, the bind view is marked as
                            // needed and the callback returns before the reconnect and the list
                            // update. With no current user, neither flag is written.
                            if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                                if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() == null) {
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", true);
                                    return;
                                } else {
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);

                                }
                            }
                            // The reconnect starts before any parsing, so it also happens when s
                            // is null.
                            HostInterfaceManager.getHostNetItf().startReconnect(false);

                            // The previous list is kept so the merge loop below can copy each
                            // friend's online state onto the matching new entry.
                            List<FriendInfo> oldFriends = HostInterfaceManager.getHostApplicationItf().get_friendList();
                            if (s != null) {
                                List<FriendInfo> newfriends = JsonUtils.jsonToBean(s, FriendListResult.class).getFriendlst();
                                final List<FriendInfo> friendList = new ArrayList<FriendInfo>();
                                // The service entry is added only when there is a current user,
                                // the "noneedKF" preference is not "1" (it defaults to "0"), and
                                // the user's bind type is 1.
                                if (HostInterfaceManager.getHostApplicationItf().get_me() != null && !PreferenceUtil.getInstance().getString("noneedKF", "0").equals("1")) {
                                    if (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                                        List<FriendInfo> tempData = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
                                        // The synthetic entry uses the user's own phone number,
                                        // friend flag 10 and user type 1. The ordering step below
                                        // therefore inserts it at index 0: 10 & 0x3f is 10, the
                                        // phone matches and the type is 1.
                                        FriendInfo kefu = new FriendInfo();
                                        kefu.setUser_tel(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                                        kefu.setUser_online(2);
                                        kefu.setFriend_flag(10);
                                        kefu.setUser_type(1);
                                        kefu.setUser_name(ResourceStrings.getString(R.string.agency_service));
                                        if (newfriends == null) {
                                            newfriends = new ArrayList<FriendInfo>();
                                        }
                                        newfriends.add(0, kefu);

                                        // Only the first agency element is used. In English its
                                        // name is copied as is; otherwise the customer-service
                                        // string is appended. The photo is copied in both cases.
                                        if (tempData != null && tempData.size() > 0) {

                                            if (CommonUtils.isEnLanguage()) {

                                                newfriends.get(0).setUser_name(tempData.get(0).getUser_name());
                                            } else {
                                                newfriends.get(0).setUser_name(tempData.get(0).getUser_name() + ResourceStrings.getString(R.string.customer_service));
                                            }

                                            newfriends.get(0).setUser_photo(tempData.get(0).getUser_photo());
                                        }
                                    }
                                }

                                // An exception anywhere in the loop skips set_friendList and
                                // setOfflineTimer, so the host keeps its previous list.
                                try {
                                    if (newfriends != null && newfriends.size() > 0) {
                                        for (FriendInfo msg : newfriends) {
                                            // The first old entry with the same friend_id wins. An
                                            // id missing from the old list keeps the online value
                                            // from the server reply.
                                            for (FriendInfo msg2 : oldFriends) {
                                                if (msg2.getFriend_id() == msg.getFriend_id()) {// 设置在线状态
                                                    msg.setUser_online(msg2.getUser_online());
                                                    break;
                                                }
                                            }
                                            // The copied online value is overridden here. It
                                            // becomes 2 when the entry is type 1 and its phone
                                            // equals the user's service_provider_flag as text, and
                                            // 1 when it has no topic_tome. Entries with a topic
                                            // keep their value, get a 1012 check-online message on
                                            // that topic and are added to the host's offline list.
                                            if (msg.getUser_type() == 1 && String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()).equals(msg.getUser_tel())) {
                                                msg.setUser_online(2);
                                            } else {
                                                if (msg.getTopic_tome() == null || msg.getTopic_tome().isEmpty()) {
                                                    msg.setUser_online(1);
                                                } else {
                                                    CheckOLNotification checkol = new CheckOLNotification();
                                                    checkol.setClient_version(HostInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                                                    checkol.setNotify_type(1012);
                                                    checkol.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                                                    checkol.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                                                    checkol.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                                                    // dev_status is set only when the Bluetooth
                                                    // connection state is 3.
                                                    if (BluetoothConnectManager.getInstance().getConnectionState() == 3) {
                                                        checkol.setDev_status("xjb");
                                                    }
                                                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(msg.getTopic_tome(), checkol);
                                                    HostInterfaceManager.getHostApplicationItf().addOfflineList("" + msg.getFriend_id());
                                                }
                                            }

                                            // Only the low six bits of friend_flag count; for
                                            // example, 0x4B & 0x3f = 11. Matching entries with the
                                            // user's own phone and type 1 or 4 go to index 0, so
                                            // the last such entry processed ends up first. All
                                            // others keep server order.
                                            if ((msg.getFriend_flag() & 0x3f) == 10 || (msg.getFriend_flag() & 0x3f) == 11) {
                                                if (msg.getUser_tel() != null && msg.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) && (msg.getUser_type() == 1 || msg.getUser_type() == 4)) {
                                                    friendList.add(0, msg);
                                                } else {
                                                    friendList.add(msg);
                                                }
                                            } else {
                                                friendList.add(msg);
                                            }
                                        }
                                    }
                                    // A null or empty server list still replaces the host list
                                    // with an empty one. The offline timer is started with 5000
                                    // after each publish.
                                    HostInterfaceManager.getHostApplicationItf().set_friendList(friendList);
                                    HostInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // This log runs even when s is null, but not after the early return for a
                        // user without a phone.
                        Log.w("sub", "更新联系人成功");
                    }

                    @Override
                    public void onError(int i) {
                        Log.e("sub", "GET_FRIEND_URL:" + i);
                    }
                });
            }
        } else {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("revAddFriendMsg", true);

        }
    }


}
