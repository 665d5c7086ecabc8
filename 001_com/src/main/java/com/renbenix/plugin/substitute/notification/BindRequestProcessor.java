/*
 * Handles an incoming bind request by sending a bindphone request to the server. When the
 * isBindViewShow flag is set in the host's global map, the request binds this device to a master;
 * otherwise it adds the sender as a friend. The parsed notification supplies the uid or phone
 * number and the reply topic. bindType and topic are kept on the instance so that the asynchronous
 * bindinfo callback can pick the right toast and reply on that topic. A successful master bind
 * goes on to a fast login, whose callback clears the flag and returns the UI to the contact
 * screen.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.entity.NewBindReqNotification;
import com.renbenix.plugin.substitute.entity.NewPhoneNum;
import com.renbenix.plugin.substitute.fragment.sub.BindFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

public class BindRequestProcessor implements NotificationProcessItf {
    // 0: bind as master, 1: add as friend
    private int bindType = 0;
    /**
     * Reply topic taken from the request; when it is null, neither the success reply nor the
     * failure reply is sent. The callbacks read this field and bindType when the server answers,
     * so they see whatever the latest process call stored.
     */
    private String topic;

    @Override
    public void process(String notificationMsg) {
        NewBindReqNotification notification = JsonUtils.jsonToBean(notificationMsg, NewBindReqNotification.class);
        // Runs only after a successful master bind, through fast_login. Both of its outcomes clear
        // the isBindViewShow flag and pop the FragmentSwitcher fragment shown before the login.
        ResultCallback loginCallback = new ResultCallback() {
            @Override
            public void processMessage(String messageData) {
                Log.d("sub", "登录成功");
                PluginCommon.isLogin = true;
                Boolean bindViewShow = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(
                        "isBindViewShow");
                // Clearing the flag makes a later bind request on this device take the add-friend
                // branch instead of another master bind.
                if (bindViewShow != null && bindViewShow) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow",
                            false);
                }
                // Refreshes the bind view only when the stored contactview entry really is a
                // SubContactFragment.
                if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")!=null&& HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof  SubContactFragment) {
                    SubContactFragment subContactFragment = (SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
                    subContactFragment.showBindView();
                }
                FragmentSwitcher.popFragment();
                // If the bind screen is still current, the fragment stack is cleared and the
                // contact list is shown instead.
                if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(BindFragment.class.getName())) {
                    FragmentController.getInstance().removeAll();
                    FragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
                }

            }

            @Override
            public void onError(int errCode) {
                Boolean bindViewShow = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(
                        "isBindViewShow");
                if (bindViewShow != null && bindViewShow) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow",
                            false);
                }
                FragmentSwitcher.popFragment();
            }
        };

        ResultCallback bindinfoCallback = new ResultCallback() {
            @Override
            public void onError(int errCode) {
                // bindType tells which action failed: 0 for a master bind, anything else for a
                // friend add.
                if (bindType == 0) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.bind_master_fail));
                } else {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.add_new_friend_fail));
                }

                if (topic != null) {
                    Notification notification = new Notification();
                    // Tells the requester on its topic that the request failed. This side sends
                    // notify type 1010 on failure and 1009 on success.
                    notification.setNotify_type(1010);
                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notification);
                }
            }

            @Override
            public void processMessage(String messageData) {
                if (topic != null) {
                    Notification notifyData = new Notification();
                    notifyData.setNotify_type(1009);
                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notifyData);
                }

                // For a master bind, a progress fragment is shown and fast_login runs with type 2
                // and loginCallback. The stored preference type is set to 2 right after the login
                // request is issued.
                if (bindType == 0) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.bind_master_success));
                    FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.log_back_in));
                    HostInterfaceManager.getHostNetItf().fast_login(2, loginCallback);
                    PreferenceUtil.getInstance().setType(2);
                } else {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.add_new_friend_success));
                    // For a friend add, a current bind screen is replaced by a fresh contact list,
                    // and a current contact list only has its status refreshed. Any other screen
                    // is left as it is.
                    if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(BindFragment.class.getName())) {
                        FragmentController.getInstance().removeAll();
                        FragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
                    } else if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                        ContactListUIItf subContactFragment = (ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                .get("contactview");
                        subContactFragment.refreshMystatus();
                    }

                }
            }
        };

        Boolean isBindViewShow = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get(
                "isBindViewShow");
        // The flag decides the mode: true means bind as master, while absent or false means add as
        // friend.
        if (isBindViewShow != null && isBindViewShow) {
            try {
                // A device whose user already has a phone number counts as bound, so it only shows
                // a toast and sends no request.
                if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() != null) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.machine_has_bind));
                } else {
                    bindType = 0;
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.start_bind_master));
                    NewPhoneNum newTel = new NewPhoneNum();
                    // The request carries the uid when it is present and non-empty, otherwise the
                    // phone number, never both. type is this user's user type written as a string.
                    if (notification.getUid() != null && !notification.getUid().equals("")) {
                        newTel.setUid(notification.getUid());
                    } else {
                        newTel.setPhonenum(notification.getPhoneNum());
                    }
                    newTel.setType("" + HostInterfaceManager.getHostApplicationItf().get_me().getUser_type());
                    topic = notification.getTopic();
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/bindphone", "bindinfo", newTel, bindinfoCallback);
                }
            } catch (Exception e) {
                // Errors are only printed and not passed on, and no reply is sent on the topic.
                e.printStackTrace();
            }
        } else {
            try {
                // When this user's phone number equals the requested one, the add goes ahead only
                // for a known sender whose friend_flag has 50 in its low six bits. For example,
                // 0x72 & 0x3f = 0x32 = 50 passes, while 0x31 (49) is refused.
                if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() != null
                        && HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel().equals(notification.getPhoneNum())) {
                    FriendInfo friendInfo = HostInterfaceManager.getHostApplicationItf()
                            .get_friendById(((Notification) notification).getSenderUid());
                    if (friendInfo == null) {
                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.machine_has_bind));
                        return;
                    }
                    if ((friendInfo.getFriend_flag() & 0x3f) != 50) {
                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.machine_has_bind));
                        return;
                    }
                }
                // Every other case goes on as a friend add, including a user with no phone number.
                bindType = 1;
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.start_bind_friend));
                NewPhoneNum newTel = new NewPhoneNum();
                if (notification.getUid() != null && !notification.getUid().equals("")) {
                    newTel.setUid(notification.getUid());
                } else {
                    newTel.setPhonenum(notification.getPhoneNum());
                }
                newTel.setType("" + HostInterfaceManager.getHostApplicationItf().get_me().getUser_type());
                topic = notification.getTopic();
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/bindphone", "bindinfo", newTel, bindinfoCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
