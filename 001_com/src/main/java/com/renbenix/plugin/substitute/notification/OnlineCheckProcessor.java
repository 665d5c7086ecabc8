/*
 * Handles an online-check message from a peer. It decodes the message and updates the sender's
 * entry in the host's friend data. It then sends a reply to the sender's topic that carries the
 * local user's own id and topics. When the sender is not in the friend list and the plugin runs in
 * "obtenix.device" start mode, it recovers in one of two ways. It logs in again through the host
 * network layer when the bind view flag is set. Otherwise it asks the server for the friend list,
 * and friendListCallback rebuilds the list, sends an online check to each friend that has a topic,
 * and restarts the offline timer. State is shared through the host's global map (for example
 * "bindTopic", "isBindViewShow", "contactview", "agencyService") and FragmentController's current
 * tag.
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
import com.renbenix.plugin.substitute.entity.EmergentFriendBean;
import com.renbenix.plugin.substitute.fragment.sub.BindFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.fragment.ContactFragment;
import com.renbenix.plugin.substitute.fragment.NewPhoneMain;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no state of its own apart from the friend-list callback field; process receives the raw JSON
 * body of each message.
 */
public class OnlineCheckProcessor implements NotificationProcessItf {
    @Override
    public void process(String message) {

        // A non-null "bindTopic" entry triggers onNewBindFriend, but only on ContactFragment or
        // NewPhoneMain, whichever is current; other screens are not told.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bindTopic") != null) {

            if (FragmentController.getInstance().currentTag.equals(ContactFragment.class.getName())) {
                ((ContactFragment) FragmentController.getInstance().getFragmentByTag(ContactFragment.class.getName())).onNewBindFriend();
            } else if (FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName())) {
                ((NewPhoneMain) FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName())).onNewBindFriend();
            }
        }
        // Built before the message is parsed but used only by the fast_login call below. Both
        // outcomes dismiss the progress fragment and reset "isBindViewShow" to false.
        final ResultCallback loginCB = new ResultCallback() {
            @Override
            public void processMessage(String data) {
                Log.d("sub", "登录成功");
                // Sets the shared login flag before any screen work, so the code reached from the
                // refresh below sees the plugin as logged in.
                PluginCommon.isLogin = true;
                //隐藏绑定提示框
                FragmentSwitcher.popFragment();
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow") != null &&
                        (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow")) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);
                }
                // A stored SubContactFragment is refreshed in place. Otherwise, when the bind
                // screen is current, the fragment stack is cleared and the stale "contactview"
                // reference is dropped before a fresh contact screen is opened.
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof SubContactFragment) {
                    ((SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatusforce();
                    ((SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).showBindView();
                } else if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(BindFragment.class.getName())) {
                    FragmentController.getInstance().removeAll();
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                    FragmentController.getInstance().chgFragment(SubContactFragment.class.getName());

                }
            }
            @Override
            public void onError(int errorcode) {

                //隐藏绑定提示框
                FragmentSwitcher.popFragment();
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow") != null &&
                        (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow")) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);
                }
            }
        };

        // The decoded object is used twice: first as the source of the friend update, then
        // rewritten below as the reply.
        CheckOLNotification readmsg = JsonUtils
                .jsonToBean(message, CheckOLNotification.class);

        long uid = readmsg.getUid();
        // Hearing from the sender takes its uid off the host's offline tracking.
        HostInterfaceManager.getHostApplicationItf().removeOffline(uid);
        // Partial FriendInfo used only as an update record. It carries the id, the sender's
        // topics, device status and client version, with online value 2 and friend flag 0.
        FriendInfo summary = new FriendInfo();
        summary.setFriend_id(uid);
        summary.setTopic_aboutme(readmsg.getTopic_aboutme());
        summary.setTopic_tome(readmsg.getTopic_tome());
        summary.setUser_online(2);
        summary.setDev_status(readmsg.getDev_status());
        summary.setFriend_flag(0);
        summary.setClient_version(readmsg.getClient_version());

        JsonUtils.jsonToList(PreferenceUtil.getInstance().getString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", ""), new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>() {
        }.getType());

        // A false result is logged as "uid not found", so it marks a sender the local friend list
        // does not hold; recovery below happens only in that case.
        if (!HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(summary)) {
            HostInterfaceManager.getHostApplicationItf().addlog("uid not found:"+uid);
            if (PluginCommon.start_mode.equals("obtenix.device")) {

                // If the bind view is showing, a progress fragment is shown, fast_login(2,
                // loginCB) is issued and the preference type is set to 2. Otherwise the friend
                // list is reloaded from the server instead.
                if ((HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow") != null &&
                        (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow"))) {
                    FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.log_back_in));
                    HostInterfaceManager.getHostNetItf().fast_login(2, loginCB);
                    PreferenceUtil.getInstance().setType(2);
                } else {

                    updateRelation();
                }

                // If the sender already has an agency-service entry, that entry is updated with
                // the same summary.
                if (CommonUtils.getAgencyService(summary.getFriend_id()) != null) {
                    CommonUtils.setAgencyService(summary);
                }
            }

        }

        // The sender's topic is saved before the fields are overwritten, because the reply must go
        // to the sender and not to the local user.
        String sender_topic = readmsg.getTopic_tome();
        // The incoming message becomes the reply: notify type 1013, the local user's topics and
        // id, and dev status cleared.
        readmsg.setNotify_type(1013);

        readmsg.setTopic_tome(HostInterfaceManager.getHostApplicationItf()
                .get_me().getTopic_tome());
        readmsg.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf()
                .get_me().getTopic_aboutme());
        readmsg.setUid(HostInterfaceManager.getHostApplicationItf().get_me()
                .getId());
        readmsg.setDev_status(null);
        // Dev status is attached only in device mode and only while the Bluetooth connection state
        // is 3; in all other cases the reply carries null.
        if (PluginCommon.start_mode.equals("obtenix.device")) {
            if(BluetoothConnectManager.getInstance().getConnectionState() == 3){
                readmsg.setDev_status("xjb"); // 设备状态
            }
        }
        // Sends the reply on the sender's own topic.
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
                sender_topic, readmsg);

    }

    /**
     * Starts an asynchronous server request for the friend list; the result arrives in
     * friendListCallback. An exception thrown by the call itself is only printed.
     */
    private void updateRelation() {
        HostInterfaceManager.getHostApplicationItf().addlog("update relation");
        try {
            HostInterfaceManager.getHostNetItf().c2s_cmd(
                    "/app/relation/getfriend", null, null, friendListCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On error only the code is logged and the host friend list is kept. On success the list is
     * rebuilt and replaced.
     */
    ResultCallback friendListCallback = new ResultCallback() {

        @Override
        public void onError(int errorcode) {
            Log.e("sub", "GET_FRIEND_URL:" + errorcode);
        }

        @Override
        public void processMessage(String message) {
            // The current list is read before it is replaced, so that each friend's online value
            // can be carried over into the new list.
            List<FriendInfo> oldfriendList = HostInterfaceManager.getHostApplicationItf().get_friendList();
            // A null body skips the rebuild and leaves the host list unchanged.
            if (message != null) {

                FriendListResult flr = JsonUtils.jsonToBean(
                        message, FriendListResult.class);
                List<FriendInfo> lsf = flr.getFriendlst();
                List<FriendInfo> newfl = new ArrayList<FriendInfo>();
                //更新座席
                if (HostInterfaceManager.getHostApplicationItf().get_me() != null && !PreferenceUtil.getInstance().getString("noneedKF", "0").equals("1")) {
                    if (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                        List<FriendInfo> agencyServices = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
                        FriendInfo temp = new FriendInfo();
                        temp.setUser_tel(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                        temp.setUser_online(2);
                        temp.setFriend_flag(10);
                        temp.setUser_type(1);
                        temp.setUser_name(ResourceStrings.getString(R.string.agency_service));
                        // A null server list becomes empty so the agency row can still be
                        // inserted.
                        if (lsf == null) {
                            lsf = new ArrayList<FriendInfo>();
                        }
                        lsf.add(0, temp);
                        if (agencyServices != null && agencyServices.size() > 0) {
                            if (CommonUtils.isEnLanguage()) {
                                lsf.get(0).setUser_name(agencyServices.get(0).getUser_name());
                            } else {
                                lsf.get(0).setUser_name(agencyServices.get(0).getUser_name() + ResourceStrings.getString(R.string.customer_service));
                            }
                            lsf.get(0).setUser_photo(agencyServices.get(0).getUser_photo());
                        }

                    }
                }

                List<FriendInfo> fls = new ArrayList<>();
                if (lsf != null && lsf.size() > 0) {

                    for (FriendInfo afriend : lsf) {

                        // Copies the online value from the first old entry with the same friend
                        // id; friends missing from the old list keep the value the server sent.
                        for (FriendInfo oldfri : oldfriendList) {
                            //将状态存储好友状态放入到最新的好友列表中
                            if (oldfri.getFriend_id() == afriend.getFriend_id()) {
                                afriend.setUser_online(oldfri.getUser_online());
                                break;
                            }
                        }

                        // Online value is then overridden. A type-1 friend whose phone equals the
                        // service provider flag as text is set to 2. A friend with a topic gets a
                        // 1012 check and is put on the offline list until its reply reaches
                        // process, which calls removeOffline. Any other friend is set to 1.
                        if (afriend.getUser_type() == 1 && String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()).equals(afriend.getUser_tel())) {
                            afriend.setUser_online(2);
                        } else if (afriend.getTopic_tome() != null && !afriend.getTopic_tome().isEmpty()) {
                            //检查好友状态
                            CheckOLNotification checkol = new CheckOLNotification();
                            //上送版本号
                            checkol.setClient_version(HostInterfaceManager.getHostApplicationItf().get_me().getClient_version());

                            checkol.setNotify_type(1012);
                            checkol.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                            checkol.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                            checkol.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                            if(BluetoothConnectManager.getInstance().getConnectionState() == 3){
                                checkol.setDev_status("xjb"); // 设备状态
                            }
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(afriend.getTopic_tome(), checkol);

                            // addOfflineList takes the id as a string, while removeOffline in
                            // process takes the long uid.
                            HostInterfaceManager.getHostApplicationItf().addOfflineList(afriend.getFriend_id() + "");
                        } else {
                            afriend.setUser_online(1);
                        }

                        // Only the low six bits of the friend flag are compared, so flag 74 (0x4A)
                        // gives 74 & 63 = 10 and is kept as an agency-type friend. A match with
                        // the user's own phone and type 1 or 4 is inserted at index 0, so the
                        // synthetic agency row built above (flag 10, type 1, own phone) stays
                        // first.
                        if ((afriend.getFriend_flag() & 0x3f) == 10 || (afriend.getFriend_flag() & 0x3f) == 11) {
                            //保存起来
                            if (afriend.getUser_tel() != null && afriend.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel()) && (afriend.getUser_type() == 1 ||afriend.getUser_type() == 4 ))
                            {
                                fls.add(0,afriend);
                                newfl.add(0, afriend);
                            }
                            else
                            {
                                fls.add(afriend);
                                newfl.add(afriend);
                            }
                        } else {
                            newfl.add(afriend);
                        }
                    }
                }
                try {
                    // The new list replaces the host's list. The offline timer is set to 5 * 1000
                    // = 5000 only after every check has been sent, so the offline list is complete
                    // when it starts.
                    HostInterfaceManager.getHostApplicationItf().set_friendList(newfl);
                    HostInterfaceManager.getHostApplicationItf().setOfflineTimer(5 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Log.w("sub", "更新联系人成功");
        }
    };
}
