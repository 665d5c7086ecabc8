/*
 * Receives a friend list sent back by a remote device and stores it in the host's global map under
 * "getfriendlst". It then shows a success toast and pops the current fragment.
 */
package com.renbenix.plugin.substitute.notification;

import com.face2face.R;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;

/**
 * @ClassName: FriendListResponseHandler 远程获取联系人列表的控制
 */
public class FriendListResponseHandler implements NotificationProcessItf {
    @Override
    public void process(String s) {
        GetFriendNotification response = JsonUtils.jsonToBean(s, GetFriendNotification.class);
        // Each response replaces the list stored under this key by an earlier one.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("getfriendlst", response.getFriendInfoList());
        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.operate_success));
        FragmentSwitcher.popFragment();
    }
}
