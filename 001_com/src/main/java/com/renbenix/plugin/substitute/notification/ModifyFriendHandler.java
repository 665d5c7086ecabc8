/*
 * Applies a remote request to change a friend's alias and flag. process parses the request,
 * answers an empty alias with a type 1029 reply and otherwise sends the friend id, alias and flag
 * to the server. On success the callback copies alias and flag onto the local friend and saves it.
 * It then sends the list without organisations to the requester as type 1028 and refreshes the
 * contact fragment if it is current. On error it replies with type 1029.
 */
package com.renbenix.plugin.substitute.notification;

import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.common.c2c.MngFriendNotification;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

/**
 * @ClassName: ModifyFriendHandler
 * @Description: 修改好友接口控制
 */
public class ModifyFriendHandler implements NotificationProcessItf {
    @Override
    public void process(String s) {
        MngFriendNotification mngNotification = JsonUtils.jsonToBean(s, MngFriendNotification.class);
        FriendInfo friendInfo = mngNotification.getFriendInfo();
        // A request without friend info is dropped with no reply to the sender.
        if(friendInfo==null)return;
        // The callback updates this object, the entry found when process ran, rather than one
        // looked up again after the server answers.
        FriendInfo existingFriend = HostInterfaceManager.getHostApplicationItf().get_friendById(friendInfo.getFriend_id());


        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                if(friendInfo!=null){
                    existingFriend.setFriend_alias_name(friendInfo.getFriend_alias_name());
                    existingFriend.setFriend_flag(friendInfo.getFriend_flag());
                    HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(existingFriend);
                //构造通知类
                GetFriendNotification notification = new GetFriendNotification();
                // 去除机构列表-----------------------------------------------------

                notification.setFriendInfoList(CommonUtils.getFriendWithOutOrg());
                notification.setNotify_type(1028);
                        C2CMethod.send(mngNotification.getSenderUid()+"", notification);

                        // The contact fragment is fetched by tag and refreshed only when its class
                        // name is the current tag.
                        if (FragmentController.getInstance().currentTag!=null&&
                                FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())){
                            ((SubContactFragment)FragmentController.
                                    getInstance().getFragmentByTag(SubContactFragment.class.getName())).refreshMystatus();
                        }

                }
            }

            @Override
            public void onError(int i) {
                Notification not=new Notification();
                not.setNotify_type(1029);
                C2CMethod.send(mngNotification.getSenderUid()+"",not);

            }
        };
        if(friendInfo==null)return;
        // Only an empty alias is refused; a null alias passes this check.
        if (friendInfo.getFriend_alias_name() != null && friendInfo.getFriend_alias_name().isEmpty()) {
            //好友名字为空，不允许
            Notification notification = new Notification();
            notification.setNotify_type(1029);
            C2CMethod.send(mngNotification.getSenderUid() + "", notification);
            return;
        }

        RelationInfo ri = new RelationInfo();
        ri.setFriend_id(friendInfo.getFriend_id());
        ri.setFriend_alias_name(friendInfo.getFriend_alias_name());
        // The full friend flag, not a masked part of it, is sent as the relation flag.
        ri.setFlag(friendInfo.getFriend_flag());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/modifyfriend", "relationinfo", ri, callback);
    }
}
