package com.renbenix.plugin.substitute.notification;

import com.face2face.R;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.PluginCommon;

/**
 * @Description: 好友请求处理类
 */
public class FriendRequestProcessor implements NotificationProcessItf {

    /**
     * The status bar icon is always added. The revAddFriendMsg flag is set only outside
     * "obtenix.device" mode. The contact view refreshes only if one is registered.
     */
    @Override
    public void process(String msg) {
        HostInterfaceManager.getHostApplicationItf().addIconToStatusbar(ResourceStrings.getString(R.string.new_friend_request));
        if (!PluginCommon.start_mode.equals("obtenix.device")) {
             HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("revAddFriendMsg", true);
        }
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")!=null &&HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview") instanceof ContactListUIItf){
        ((ContactListUIItf) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview")).refreshMystatus();}
    }
}
