/*
 * Acts on a call notification only while a call_out or call_in screen is current, and starts
 * either a third-party call or the main call on that call fragment. A sender already listed in
 * CallUtils' received-offer uids is ignored. The callpostion and iostimeout entries in the host's
 * global map choose the path and are removed once used.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.apprtc.CallUtils;

public class CallNotifyProcessor implements NotificationProcessItf {
@Override
public void process(String notificationMsg) {
    Notification notification=JsonUtils.jsonToBean(notificationMsg, Notification.class);
    if (FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag.equals("call_out") || FragmentController.getInstance().currentTag.equals("call_in"))) {

        if (CallUtils.getInst().getRev_offer_uids().contains(notification.getSenderUid())) {

            HostInterfaceManager.getHostApplicationItf().addlog("ignore offer");
            return;
        }
        // A present callpostion entry selects startThridCall. The call_out fragment is tried
        // first, and if that throws, the call_in fragment is used. The entry is then removed so
        // the next notification takes the normal path.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("callpostion") != null) {
            try {
                CallFragment CallFragment = (CallFragment) FragmentController.getInstance().getFragmentByTag("call_out");
                CallFragment.startThridCall();
            } catch (Exception e) {
                CallFragment MyCallFragment = (CallFragment)FragmentController.getInstance().getFragmentByTag("call_in");
                MyCallFragment.startThridCall();
            }
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("callpostion");
        } else {
            try {
                // The call starts when the first peer entry is null or its friend id matches the
                // sender. Any exception, for example from a missing call_out fragment, falls back
                // to starting the call on call_in without that sender check.
                if (CallUtils.getInst().getPeer_info_list().get(0) == null || CallUtils.getInst().getPeer_info_list().get(0).getFriend_id() == notification.getSenderUid())
                {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iostimeout");

                    CallFragment CallFragment = (CallFragment) FragmentController.getInstance().getFragmentByTag("call_out");
                    CallFragment.startCall();
                }

            } catch (Exception e) {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iostimeout");
                CallFragment MyCallFragment = (CallFragment) FragmentController.getInstance().getFragmentByTag("call_in");
                MyCallFragment.startCall();
            }
        }
    }
}
}
