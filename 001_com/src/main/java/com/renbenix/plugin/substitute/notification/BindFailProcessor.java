/*
 * Ignores the payload of a bind-failure notification and shows one toast. The toast joins the
 * bind_for string, the app name and the fail_ string.
 */
package com.renbenix.plugin.substitute.notification;

import com.face2face.R;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;

public class BindFailProcessor implements NotificationProcessItf {
    @Override
    public void process(String notificationMsg) {
        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings
                .getString(R.string.bind_for) + HostMethodUtils.get_app_name() + ResourceStrings
                .getString(R.string.fail_));
    }
}
