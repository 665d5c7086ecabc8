/*
 * Reports a failed share by showing the share-failed toast and then popping the current fragment,
 * ignoring the payload.
 */
package com.renbenix.plugin.substitute.notification;

import com.face2face.R;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;

/**
 * @ClassName: ShareFailedHandler
 */
public class ShareFailedHandler implements NotificationProcessItf {
    @Override
    public void process(String s) {
        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.what_shared_failed));
        FragmentSwitcher.popFragment();
    }
}
