/*
 * Refreshes the message history on the current call screen when a message reply arrives. This
 * happens only while a wdmjcallfragment entry exists in the host's global map. The call_out or
 * call_in fragment is cast to WDMJCallFragment and asked for its history text.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.entity.MsgReplyNotification;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.renbenix.wdmj.fragment.WDMJCallFragment;

public class MsgReplyProcessor implements NotificationProcessItf {
    @Override
    public void process(String notificationMsg) {
        MsgReplyNotification notification = JsonUtils.jsonToBean(notificationMsg, MsgReplyNotification.class);
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
            //刷新通话页面
            if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(
                    "call_out")) {
                // Only one of the two tag checks can match, so at most one fragment refreshes.
                WDMJCallFragment wdmjCallFragment = (WDMJCallFragment) FragmentController.getInstance().getFragmentByTag(
                        "call_out");
                wdmjCallFragment.getHistoryText();
            }
            if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(
                    "call_in")) {
                WDMJCallFragment wdmjCallFragment = (WDMJCallFragment) FragmentController.getInstance().getFragmentByTag(
                        "call_in");
                wdmjCallFragment.getHistoryText();
            }
        }
    }
}
