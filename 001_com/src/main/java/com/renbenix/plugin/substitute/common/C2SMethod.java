package com.renbenix.plugin.substitute.common;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.entity.UserLocationInfo;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

/**
 * Requests to the server (c2s_cmd) shared by several screens and notification handlers.
 */
public class C2SMethod {

    /**
     * Adds notify's friend to this user's relations. When a peer asked for it, the peer gets the
     * new friend list (1028) or a failure notice (1029).
     */
    public static void requestAddFriend(final MngFriendNotification notify) {
        final FriendInfo friend = notify.getFriendInfo();
        final String sender = notify.getSenderUid() + "";
        final boolean fromPeer = notify.getSenderUid() != 0
                && notify.getSenderUid() != HostInterfaceManager.getHostApplicationItf().get_me().getId();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                FragmentSwitcher.popFragment();
                if (fromPeer) {
                    GetFriendNotification notification = new GetFriendNotification();
                    notification.setFriendInfoList(CommonUtils.getFriendWithOutOrg());
                    notification.setNotify_type(1028);
                    C2CMethod.send(sender, notification);
                }
                refreshContactView();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.add_new_friend_success));
            }

            @Override
            public void onError(int i) {
                FragmentSwitcher.popFragment();
                if (fromPeer) {
                    Notification not = new Notification();
                    not.setNotify_type(1029);
                    C2CMethod.send(sender, not);
                }
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.add_new_friend_fail) + "(" + i + ")");
            }
        };
        RelationInfo ri = new RelationInfo();
        ri.setFriend_id(friend.getFriend_id());
        ri.setFriend_alias_name(friend.getFriend_alias_name());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", ri, callback);
    }

    /** Switches a friend between manual (10) and auto (11) answer; flag is the new friend_flag. */
    public static void setAutoAswer(final FriendInfo friend, final int flag) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                friend.setFriend_flag(flag);
                HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friend);
                refreshContactView();
            }

            @Override
            public void onError(int i) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.fail_) + "(" + i + ")");
            }
        };
        RelationInfo ri = new RelationInfo();
        ri.setFriend_id(friend.getFriend_id());
        ri.setFriend_alias_name(friend.getFriend_alias_name());
        ri.setFlag(flag);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/modifyfriend", "relationinfo", ri, callback);
    }

    public static void uploadLocation(double latitude, double longitude) {
        UserLocationInfo info = new UserLocationInfo();
        info.setLatitude_value(String.valueOf(latitude));
        info.setLongitude_value(String.valueOf(longitude));
        HostInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.UPLOAD_LOCATION_URL,
                PlugInC2SApi.UPLOAD_LOCATION_URL_PARAMETER, info, null);
    }

    /** Marks the service staff member as busy (no new orders), e.g. on log-out. */
    public static void setBusyStatus(ResultCallback callback) {
        PeopleBase status = new PeopleBase();
        status.setPpl_busy_status(1);
        HostInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.UPDATE_SERVICE_STAFFMEMBER_BUSY_STATUS_URL,
                PlugInC2SApi.UPDATE_SERVICE_STAFFMEMBER_BUSY_STATUS_PARAMETER, status, callback);
    }

    public static void evaluateOrder(String orderId, int score) {
        OrderInfo info = new OrderInfo();
        info.setOrder_id(orderId);
        info.setService_evaluation(String.valueOf(score));
        HostInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.EVALUATE_ORDER_URL,
                PlugInC2SApi.EVALUATE_ORDER_URL_PARAMETER, info, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.commit_success));
            }

            @Override
            public void onError(int i) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.commit_fail) + "(" + i + ")");
            }
        });
    }

    /** Posts an order operation (e.g. complete) to url; note goes with it as the order note. */
    public static void operateOrder(String orderId, String url, String note) {
        OrderInfo info = new OrderInfo();
        info.setOrder_id(orderId);
        info.setOrder_note(note);
        FragmentSwitcher.showFragment("");
        HostInterfaceManager.getHostNetItf().c2s_cmd(url, PlugInC2SApi.ORDER_URL_PARAMETER, info, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                FragmentSwitcher.popFragment();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.operate_success));
                FragmentController.getInstance().chgFragment("back");
            }

            @Override
            public void onError(int i) {
                FragmentSwitcher.popFragment();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.fail_) + "(" + i + ")");
            }
        });
    }

    private static void refreshContactView() {
        Object view = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
        if (view instanceof ContactListUIItf) {
            ((ContactListUIItf) view).changeListOnly();
        }
    }
}
