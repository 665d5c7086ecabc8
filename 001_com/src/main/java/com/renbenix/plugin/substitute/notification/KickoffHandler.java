/*
 * Reacts to a kick-off notice only when the kicked uid equals the local user's id. It first ends
 * all calls if the current fragment tag is "call_in" or "call_out". It then posts message 1 to
 * InitPluginService's main handler when that handler exists. Notices for other uids change
 * nothing.
 */
package com.renbenix.plugin.substitute.notification;

import android.os.Message;

import com.renbenix.base.FragmentController;
import com.renbenix.common.s2c.KickoffNotification;
import com.renbenix.plugin.substitute.InitPluginService;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.QMCoreApi;

/**
 * @ClassName: KickoffHandler
 */
public class KickoffHandler implements NotificationProcessItf {
    @Override
    public void process(String s) {
        KickoffNotification kickoffNotification = JsonUtils.jsonToBean(s, KickoffNotification.class);
        if (kickoffNotification.getKicked_uid() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
            // currentTag is checked for null before equals, so when no tag is set the call
            // teardown is skipped.
            if (FragmentController.getInstance().currentTag!=null &&
                    (FragmentController.getInstance().currentTag.equals("call_in") ||
                            FragmentController.getInstance().currentTag.equals("call_out"))){
                QMCoreApi.byeAll();
            }
            if (InitPluginService.mainHandler != null) {
                Message message = new Message();
                message.what = 1;
                InitPluginService.mainHandler.sendMessage(message);
            }
        }
    }
}
