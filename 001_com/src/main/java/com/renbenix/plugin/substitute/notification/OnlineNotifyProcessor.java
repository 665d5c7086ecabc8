/*
 * Handles a peer's online reply. It decodes the message, takes the sender off offline tracking and
 * updates its friend entry. It then runs up to three follow-ups. It marks a matching experience
 * entry on the sub contact screen. When an agency call is pending ("agencyCall" is "1"), it starts
 * an outgoing call to the sender if the sender is an agency service. When an emergency call list
 * exists, it marks the sender online in that list. A background thread then waits until
 * "waitingemcall" is removed, and on the UI thread calls the first online entry in position order.
 * All state is shared through host global map keys and FragmentController's current tag, and any
 * exception is only printed.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.entity.EmergentCallBean;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.util.JsonUtils;
import com.renbenix.wdmj.fragment.WDMJCallFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Has no fields; process is the entry point called with the JSON body.
 */
public class OnlineNotifyProcessor implements NotificationProcessItf {
    @Override
    public void process(String message) {
        // Everything runs inside one try, so a malformed message or a wrongly typed global map
        // value prints a stack trace and stops all later steps.
        try {
            CheckOLNotification readmsg = JsonUtils
                    .jsonToBean(message, CheckOLNotification.class);

            long uid = readmsg.getUid();

            // Same update record as in the check processor, but without client version. The result
            // of modifyFriendInfoByid is ignored, so an unknown sender gets no recovery here.
            HostInterfaceManager.getHostApplicationItf().removeOffline(uid);
            FriendInfo summary = new FriendInfo();
            summary.setFriend_id(uid);
            summary.setTopic_aboutme(readmsg.getTopic_aboutme());
            summary.setTopic_tome(readmsg.getTopic_tome());
            summary.setUser_online(2);
            summary.setDev_status(readmsg.getDev_status());
            summary.setFriend_flag(0);
            HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(summary);

            // Runs only while SubContactFragment is current. The loop does not break, so every
            // experience entry with this id is marked online and passed to checkOnlineExp.
            if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                List<FriendInfo> experienceFriends = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                if (experienceFriends != null && experienceFriends.size() > 0) {
                    for (FriendInfo f : experienceFriends
                            ) {
                        if (f.getFriend_id() == uid) {
                            f.setUser_online(2);
                            ((SubContactFragment)FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).checkOnlineExp(f);
                        }
                    }
                }
            }

            //查询可用的客服
            String flag = (String) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyCall");
            Log.e("sub","uid="+readmsg.getSenderUid()+","+flag);
            // The agency lookup uses the sender uid field, not uid, and proceeds only when
            // "agencyCall" holds exactly "1".
            if (flag != null && flag.equals("1")) {
                FriendInfo mUserInfo = CommonUtils.getAgencyService(readmsg.getSenderUid());
                if (mUserInfo != null) {

                    // Dismisses the waiting fragment once an online agency service answers.
                    FragmentSwitcher.popFragment();
                    mUserInfo.setUser_online(2);
                    mUserInfo.setDev_status(readmsg.getDev_status());
                    mUserInfo.setFriend_flag(0);
                    // "ogServices" collects the agency services that have answered, without
                    // repeats as judged by contains. It is created when absent and written back to
                    // the map.
                    List<FriendInfo> tempList = (ArrayList<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                    if (tempList == null) {
                        tempList = new ArrayList<>();
                    }
                    if (!tempList.contains(mUserInfo))
                    tempList.add(mUserInfo);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ogServices", tempList);
                    // A call starts only when no call screen is current (no tag, or neither
                    // "call_in" nor "call_out"). A WDMJCallFragment is used when
                    // "wdmjcallfragment" is set, otherwise a CallFragment; both are marked
                    // outgoing before switching to "call_out".
                    if (FragmentController.getInstance().currentTag == null || !(FragmentController.getInstance().currentTag.equals("call_in")
                            || FragmentController.getInstance().currentTag.equals("call_out"))) {
                        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("wdmjcallfragment") != null) {
                            if(mUserInfo == null) {
                                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_customer_service_online));
                                return;
                            }
                            HostInterfaceManager.getHostApplicationItf().set_selFriend(mUserInfo);
                            WDMJCallFragment fragment = WDMJCallFragment.createInstance(mUserInfo);
                            // Returning here also skips the emergency-call handling below for this
                            // message.
                            if (fragment == null) {
                                HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                                return;
                            }
                            fragment.setIsCallOut(true);
                            FragmentController.getInstance().chgFragment("call_out");
                        }else {
                            if(mUserInfo == null) {
                                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_customer_service_online));
                                return;
                            }
                            HostInterfaceManager.getHostApplicationItf().set_selFriend(mUserInfo);
                            CallFragment fragment = CallFragment.createCallInstance(mUserInfo);
                            if (fragment == null) {
                                HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                                return;
                            }
                            fragment.setIsCallOut(true);
                            FragmentController.getInstance().chgFragment("call_out");
                        }
                    }

                }
            }


            // The emergency flow runs only when "ecServices" holds at least one entry.
            List<EmergentCallBean> tempList = (ArrayList<EmergentCallBean>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ecServices");
            if (tempList != null && tempList.size() > 0) {
                // Any reply during an emergency round removes "ecoutoftime", whether or not the
                // sender is in the list.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecoutoftime");

                // The sender is looked up in the friend list first, then among agency services.
                FriendInfo f = HostInterfaceManager.getHostApplicationItf().get_friendById(readmsg.getSenderUid());

                if(f == null){
                    f = CommonUtils.getAgencyService(readmsg.getSenderUid());
                }
                Log.e("sub","f="+f);

                if (f != null) {
                    f.setUser_online(2);
                    f.setDev_status(readmsg.getDev_status());
                    f.setFriend_flag(0);
                    // Only the first bean with the sender's friend id gets the info and the online
                    // flag.
                    for (EmergentCallBean amem :
                            tempList) {
                        if (amem.getFriendId() == f.getFriend_id()) {
                            amem.setFriendInfo(f);
                            amem.setIsonline(true);
                            break;
                        }
                    }
                }

                // The list is written back even when nothing matched.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", tempList);
                // During a call the beans are updated, but no new call is started.
                if (FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag.equals("call_in")
                        || FragmentController.getInstance().currentTag.equals("call_out"))) {
                    return;
                }

                // Polls every 100 ms and leaves the loop only once "waitingemcall" is removed; an
                // interrupt is printed and polling goes on.
                new Thread(new Runnable() {
                    public void run() {


                        while (true) {
                            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("waitingemcall") != null)
                            {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else
                                break;
                        }

                        // The UI work is posted only when an owner activity exists; otherwise this
                        // reply starts no call.
                        if(FragmentController.getInstance().getOwner() != null) {
                            FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                                public void run() {
                                    FragmentSwitcher.popFragment();
                                    // The list is read again on the UI thread because other
                                    // replies may have changed it during the wait.
                                    List<EmergentCallBean> tempList = (ArrayList<EmergentCallBean>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ecServices");
                                    if (tempList == null) return;


                                    // Sorts in ascending position order, so positions 3, 1, 2
                                    // become 1, 2, 3 and the lowest-position online entry is
                                    // chosen.
                                    Collections.sort(tempList, new Comparator<EmergentCallBean>() {
                                        @Override
                                        public int compare(EmergentCallBean o1, EmergentCallBean o2) {
                                            return Integer.compare(o1.getPostion(), o2.getPostion());
                                        }
                                    });

                        for (EmergentCallBean e: tempList
                        ) {
                            Log.e("sub","call="+e.isIsonline()+"="+e.getFriendId()+"="+e.getFriendInfo().getUser_name()+","+e.getFriendInfo().getUser_online()+","+e.getPostion()+","+e.isIscalled());
                        }

                                    FriendInfo mUserInfo = null;
                                    CallFragment fragment = null;
                                    // Only the first online entry in sorted order is marked
                                    // called, so each pass places at most one call.
                                    for (int i = 0; i < tempList.size(); i++) {
                                        if (tempList.get(i).isIsonline()) {
                                            mUserInfo = tempList.get(i).getFriendInfo();
                                            tempList.get(i).setIscalled(true);
                                            Log.e("sub","called="+tempList.get(i).getFriendId()+"="+tempList.get(i).getFriendInfo().getUser_name()+","+tempList.get(i).getFriendInfo().getUser_online()+","+tempList.get(i).getPostion()+","+tempList.get(i).isIscalled());

                                            break;
                                        }
                                    }
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", tempList);
                                    // "startemCall" is set to "1" before knowing whether a call
                                    // can be made.
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startemCall", "1");
                                    if (mUserInfo != null) {
                                        HostInterfaceManager.getHostApplicationItf().set_selFriend(mUserInfo);
                                        fragment = CallFragment.createCallInstance(mUserInfo);

                                    }
                                    // fragment is null both when no entry is online and when
                                    // creation fails; both cases are logged the same way and no
                                    // call screen opens.
                                    if (fragment == null) {
                                        HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                                        return;
                                    }
                                    fragment.setIsCallOut(true);
                                    FragmentController.getInstance().chgFragment("call_out");
                                }
                            });
                        }
                    }
                }).start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
