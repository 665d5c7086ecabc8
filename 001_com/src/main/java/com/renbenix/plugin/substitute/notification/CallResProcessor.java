/*
 * Handles a call response by finding the attendant whose uid matches the responding friend. If
 * that attendant is still marked wait, a third-party call to it starts on the current call
 * fragment. Responses from uids already in CallUtils' received-offer list are only logged. The
 * matched waiting attendant is removed from the list even when no call screen is current. Any
 * exception, such as one from a non-numeric friend id, is logged and the notification is dropped.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.entity.CallResNotification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.renbenix.plugin.substitute.entity.Attendant;

import java.util.Iterator;

public class CallResProcessor implements NotificationProcessItf {
    @Override
    public void process(String notificationMsg) {
        Log.e("sub","CallResNotificationProc="+notificationMsg);
        CallResNotification notification = JsonUtils.jsonToBean(notificationMsg, CallResNotification.class);
        try {


            if (CallUtils.getInst() != null) {
                // Long.valueOf lets the id match Long uids in the offer list. A non-numeric friend
                // id throws here and lands in the catch below.
                if (CallUtils.getInst().getRev_offer_uids().contains(Long.valueOf(notification.getFriendId()))) {
                    HostInterfaceManager.getHostApplicationItf().addlog("found offer:" + notification.getFriendId());
                    return;
                }
            }
            Iterator<Attendant> iter = CallUtils.getInst().getRev_attent().iterator();
            while (iter.hasNext()) {
                Attendant attend = iter.next();

                HostInterfaceManager.getHostApplicationItf().addlog("4010:"+ attend.getUid() + "," +  Long.valueOf(  notification.getFriendId()) + "," + attend.getFlag()   );

                // Uids are compared as decimal strings, so the id "42" matches uid 42, but "042"
                // or " 42" does not.
                if (notification.getFriendId().equals("" + attend.getUid())) {
                    if (attend.getFlag().trim().equals("wait")) {
                        // Both topic fields take the attendant's single topic.
                        FriendInfo friendInfo = new FriendInfo();
                        friendInfo.setFriend_id(attend.getUid());
                        friendInfo.setTopic_tome(attend.getTopic());
                        friendInfo.setTopic_aboutme(attend.getTopic());
                        friendInfo.setUser_name(attend.getName());
                        if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals("call_out")) {
                            CallFragment callFragment = (CallFragment) FragmentController.getInstance().getFragmentByTag("call_out");
                            callFragment.startThridCall2(friendInfo);
                        } else if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals("call_in")) {
                            CallFragment callFragment = (CallFragment) FragmentController.getInstance().getFragmentByTag("call_in");
                            callFragment.startThridCall2(friendInfo);
                        }
                        // Removing through the list and breaking straight away means the iterator
                        // is never advanced after the change.
                        CallUtils.getInst().getRev_attent().remove(attend);
                        break;
                    }
                }
            }
        } catch (Exception x) {
            Log.e("sub", "CallResNotificationProc failed", x);
        }
    }
}
