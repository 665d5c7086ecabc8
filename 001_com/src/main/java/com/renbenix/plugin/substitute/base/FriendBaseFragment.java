/*
 * Base for fragments that act on one friend: onCreate resolves friendInfo from the id stored under
 * "curfriend" in the host's global map. The formal friend list is searched first. For users whose
 * service provider flag is not 1, the "experienceList" in the same map is searched next, and the
 * id -2 gets an entry built locally.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.util.List;

public abstract class FriendBaseFragment extends BaseFragment {
    public FriendInfo friendInfo;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // With no id stored, friendInfo stays null for the subclass.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend")==null) {
            return;
        }
        long fromid = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(fromid);
        //正式列表中找不到时，在体验列表中查找
        if (friendInfo == null) {
            int serviceProviderFalg = HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag();
            // Users flagged 1 skip the experience list.
            if (serviceProviderFalg != 1) {

                List<FriendInfo> experienceList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                if (experienceList != null && experienceList.size() > 0) {

                    // A linear scan in which the first entry with a matching id wins.
                    for (int j = 0; j < experienceList.size(); j++) {
                        if (fromid == experienceList.get(j).getFriend_id()) {
                            friendInfo = experienceList.get(j);
                            break;
                        }
                    }
                }
            }
            //id为-2的机构客服特殊处理
            try {
                if (friendInfo == null && fromid == Long.valueOf("-2")) {
                    friendInfo = new FriendInfo();
                    friendInfo.setFriend_id(Long.valueOf("-2"));
                    friendInfo.setUser_name("机构客服");
                }

                // Entry -2, whether found in a list or built above, is marked with online value 2.
                // Exceptions in this block are printed and not rethrown.
                if (friendInfo.getFriend_id() == Long.valueOf("-2")) {
                    friendInfo.setUser_online(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
