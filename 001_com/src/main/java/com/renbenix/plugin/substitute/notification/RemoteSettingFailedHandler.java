/*
 * Handles a failed remote setting by popping the current fragment and showing a failure toast; the
 * payload is ignored.
 */
package com.renbenix.plugin.substitute.notification;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;

/**
 * @ClassName: RemoteSettingFailedHandler
 * @Description: 远程设置出错处理
 */
public class RemoteSettingFailedHandler implements NotificationProcessItf {
    @Override
    public void process(String s) {
        // Both steps are skipped when FragmentController returns no instance.
        if(FragmentController.getInstance()!=null){
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.remote_setting_failed));
        }
    }
}
