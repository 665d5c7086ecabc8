/*
 * Answers a remote settings request in two stages. process parses the request, fills a
 * RemoteEcpNotification from host settings, preferences and the global map, then calls
 * updateRelation. That call asks the server for the friend list. friendListCallback receives the
 * list asynchronously. It merges online status, refreshes the cached emergent friends and passes
 * the friends to sendOneKeyButtons, which attaches the buttons and sends the reply to the
 * requester. The two fields are shared between these stages, so a second process call before the
 * callback arrives replaces the pending request and reply.
 */
package com.renbenix.plugin.substitute.notification;

import android.util.Log;

import com.face2face.R;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.RemoteSettingNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.entity.EmergentFriendBean;
import com.renbenix.plugin.substitute.entity.NoDisturbModeInfo;
import com.renbenix.plugin.substitute.entity.OneKeyButtonBean;
import com.renbenix.plugin.substitute.entity.RequestSettingNotification;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class EcpRequestProcessor implements NotificationProcessItf {
    /**
     * Latest parsed request; its sender uid and topic address the reply sent from
     * sendOneKeyButtons.
     */
    private RequestSettingNotification requestSetting;
    /**
     * Reply under construction: filled by process, completed with the one-key buttons just before
     * sending.
     */
    private RemoteEcpNotification ecpNotification;
    ResultCallback friendListCallback = new ResultCallback() {
        @Override
        public void onError(int errorCode) {
            // Errors are only logged, so no reply goes out for this request.
            Log.e("sub","GET_FRIEND_URL:"+errorCode);
        }

        @Override
        public void processMessage(String message) {
            // The previously held list supplies online status, matched by friend id.
            List<FriendInfo> mOldFriendlst =  HostInterfaceManager.getHostApplicationItf().get_friendList();
            // A null message skips everything, including sendOneKeyButtons, so no reply is sent,
            // though the success line is still logged.
            if (message != null){
                FriendListResult ret = JsonUtils.jsonToBean(message, FriendListResult.class);
                List<FriendInfo> mFriendlst = ret.getFriendlst();
                List<FriendInfo> oneKeybuttonlst = new ArrayList<>();
                // Only a stored "1" suppresses the agency service entry; the default "0" or any
                // other value keeps it.
                boolean isClose = PreferenceUtil.getInstance().getString("noneedKF", "0").equals("1");
                if(!isClose){
                    //add kefu btn
                    if(HostInterfaceManager.getHostApplicationItf().get_me() != null){
                        // For bind type 1 only, a synthetic entry with friend id -2, flag 10, user
                        // type 1 and the own phone number is put at index 0.
                        if(HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1){
                            List<FriendInfo> lstTmp = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
                            FriendInfo fi = new FriendInfo();
                            fi.setUser_tel(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                            fi.setUser_online(2);
                            fi.setFriend_flag(10);
                            fi.setUser_type(1);
                            fi.setUser_name(ResourceStrings.getString(R.string.agency_service));
                            fi.setFriend_id(-2L);
                            if (mFriendlst == null)
                                mFriendlst = new ArrayList<>();
                            mFriendlst.add(0,fi);

                            // When the global map holds agency entries, the first one's photo and
                            // name replace the defaults; outside English the customer service
                            // suffix is appended to the name.
                            if(lstTmp != null && lstTmp.size()>0){

                                if(CommonUtils.isEnLanguage())
                                    mFriendlst.get(0).setUser_name(lstTmp.get(0).getUser_name());
                                else
                                    mFriendlst.get(0).setUser_name(lstTmp.get(0).getUser_name() + ResourceStrings.getString(R.string.customer_service));
                                mFriendlst.get(0).setUser_photo(lstTmp.get(0).getUser_photo());
                            }
                        }
                    }
                }
                // Cached emergent friends are stored under the own id followed by "emlst"; a null
                // parse result becomes an empty list.
                List<EmergentFriendBean> emergentFriendBeanlst = JsonUtils.jsonToList(PreferenceUtil.getInstance().getString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst",""), new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>() {
                }.getType());
                if(emergentFriendBeanlst == null)
                    emergentFriendBeanlst = new ArrayList<>();
                List<FriendInfo> mkefulist = new ArrayList<>();
                if(mFriendlst != null && mFriendlst.size() > 0){
                    for (FriendInfo fin : mFriendlst){
                        // Only the first old entry with the same friend id is copied from.
                        for(FriendInfo fio : mOldFriendlst){
                            if(fio.getFriend_id() == fin.getFriend_id()){
                                fin.setUser_online(fio.getUser_online());
                                break;
                            }
                        }
                        // the service provider's own account is always shown online
                        if(fin.getUser_type() == 1 && String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag()).equals(fin.getUser_tel())){
                            fin.setUser_online(2);
                        }else if (fin.getTopic_tome() != null && !fin.getTopic_tome().isEmpty()){

                            final CheckOLNotification cod = new CheckOLNotification();
                            cod.setClient_version(HostInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                            cod.setNotify_type(1012);

                            cod.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                            cod.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                            cod.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                            // When the Bluetooth manager reports state 3, the probe also carries a
                            // device status string.
                            if(BluetoothConnectManager.getInstance().getConnectionState()==3)
                            {
                                cod.setDev_status("xjb");
                            }
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(fin.getTopic_tome(),cod);
                            HostInterfaceManager.getHostApplicationItf().addOfflineList(fin.getFriend_id()+"");
                        }else {
                            // Friends with no topic are marked with online value 1.
                            fin.setUser_online(1);
                        }
                        // The friend type is the low six bits of the flag, e.g. 74 & 0x3f = 10, so
                        // flag 74 qualifies. Type 10 and 11 entries whose user type is 1 or 4 and
                        // whose phone equals the own phone go to the front, as the synthetic
                        // agency entry does. Other type 10 and 11 entries are appended, and the
                        // remaining types go to the one-key list only.
                        if((fin.getFriend_flag() & 0x3f) == 10 ||
                                (fin.getFriend_flag() & 0x3f) == 11){
                            if(fin.getUser_tel() !=null && (fin.getUser_type() == 1||fin.getUser_type() == 4) && fin.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
                                mkefulist.add(0, fin);
                                oneKeybuttonlst.add(0, fin);
                            }else{
                                mkefulist.add(fin);
                                oneKeybuttonlst.add(fin);
                            }
                        }
                        else{
                                oneKeybuttonlst.add(fin);

                        }
                        // Every cached bean with this friend id gets the fresh FriendInfo, so
                        // buttons built from the cache show current data.
                        for (EmergentFriendBean efb : emergentFriendBeanlst){
                            if(efb.getFriendId() == fin.getFriend_id())
                                efb.setFriendInfo(fin);
                        }
                        // The whole cache is rewritten after each friend. The stored copy after
                        // the loop holds every update, and sendOneKeyButtons reads it back from
                        // preferences.
                        PreferenceUtil.getInstance().setString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst",JsonUtils.objectToJson(emergentFriendBeanlst));
                    }
                }
                sendOneKeyButtons(oneKeybuttonlst);
            }
            Log.w("sub","更新联系人成功");
        }
    };
    @Override
    public void process(String data){
        requestSetting = JsonUtils.jsonToBean(data, RequestSettingNotification.class);
        RemoteSettingNotification remoteSettingNotification = HostInterfaceManager.getHostApplicationItf().getRemoteSetting();
        ecpNotification = new RemoteEcpNotification();
        Object hasInfrared = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("hasInfrared");
        if(hasInfrared != null){
            ecpNotification.setHasInfrared((Boolean)hasInfrared);
        }
        String listEcpStr = PreferenceUtil.getInstance().getString("ListEcp","-1");
        if (!listEcpStr.equals("-1")){
            List<EmergencyContactsInfo>listEmergencyContactsInfo = JsonUtils.jsonToList(listEcpStr ,new com.google.gson.reflect.TypeToken<List<EmergencyContactsInfo>>() {}.getType());
            ecpNotification.setListEcp(listEmergencyContactsInfo);
        }
        ecpNotification.setiAutoAnswerNum(remoteSettingNotification.getiAutoAnswerNum());
        ecpNotification.setbCallringring(remoteSettingNotification.isbCallringring());
        ecpNotification.setExceptionObj(remoteSettingNotification.getExceptionObj());
        ecpNotification.setTimerlst(remoteSettingNotification.getTimerlst());
        ecpNotification.setbAutoAnswer(remoteSettingNotification.isbAutoAnswer());
        ecpNotification.setSenderUid(remoteSettingNotification.getSenderUid());
        ecpNotification.setSerialno(remoteSettingNotification.getSerialno());
        ecpNotification.setUsername(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        ecpNotification.setOption(HostInterfaceManager.getHostApplicationItf().get_me().getOption());
        ecpNotification.setNotify_type(1020);

        NoDisturbModeInfo noDisturbModeInfo = new NoDisturbModeInfo();
        noDisturbModeInfo.setIsopen(PreferenceUtil.getInstance().getString("NoDisturbMode","0"));
        noDisturbModeInfo.setStartTime(PreferenceUtil.getInstance().getString("NDTimeStart",""));
        noDisturbModeInfo.setEndTime(PreferenceUtil.getInstance().getString("NDTimeEnd",""));
        ecpNotification.setNoDisturbModeInfo(noDisturbModeInfo);
        updateRelation();
    }

    /**
     * Builds the button list in two passes. First comes one button per cached emergent friend
     * still present, with isokb true. Then each type 10 or 11 friend not already shown is added
     * with isokb false. The list is attached to the reply and sent.
     */
    private void sendOneKeyButtons(List<FriendInfo> oneKeybuttonlst) {
        List<OneKeyButtonBean> listOnekeyBtn = new ArrayList<>();
        try{
        List<EmergentFriendBean> emergentFriendBeans = JsonUtils.jsonToList(PreferenceUtil.getInstance().getString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", ""), new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>() {
            }.getType());
        for (FriendInfo friendInfo : oneKeybuttonlst){
            // A friend of type 50 removes the first cached bean with its id. For example, a friend
            // with flag 50 and id 7 removes the bean whose friendId is 7, and the pruned cache is
            // saved below.
            int ft = friendInfo.getFriend_flag() & 0x3f;
            if(ft== 50){
                EmergentFriendBean foundedbean = null;
                for (EmergentFriendBean bean : emergentFriendBeans){
                    if(bean.getFriendId() == friendInfo.getFriend_id()){
                        foundedbean = bean;
                        break;
                    }
                }
                if(foundedbean!=null)
                    emergentFriendBeans.remove(foundedbean);
            }
        }
            PreferenceUtil.getInstance().setString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", JsonUtils.objectToJson(emergentFriendBeans));
        // Remaining beans become buttons in stored order, each carrying the FriendInfo last cached
        // for it.
        if(emergentFriendBeans != null && emergentFriendBeans.size() >0){
            for (EmergentFriendBean bean : emergentFriendBeans) {
                OneKeyButtonBean onekeybtn = new OneKeyButtonBean();
                onekeybtn.setFriendInfo(bean.getFriendInfo());
                onekeybtn.setIsokb(true);
                listOnekeyBtn.add(onekeybtn);
            }
        }
        for(FriendInfo fi : oneKeybuttonlst){
            if((fi.getFriend_flag() & 0x3f) == 10 ||
                    (fi.getFriend_flag() & 0x3f) == 11){
                boolean needAdd = true;
                for(OneKeyButtonBean bean1 : listOnekeyBtn){
                    // A type 10 or 11 friend is skipped when a button with its id already exists,
                    // or when its id is 0. The synthetic -2 entry is therefore added unless a
                    // cached bean already has id -2.
                    if(bean1.getFriendInfo().getFriend_id()==fi.getFriend_id() || fi.getFriend_id() ==0){
                        needAdd = false;
                        break;
                    }
                }
                if(needAdd){
                    OneKeyButtonBean onekeybtn = new OneKeyButtonBean();
                    onekeybtn.setFriendInfo(fi);
                    onekeybtn.setIsokb(false);
                    listOnekeyBtn.add(onekeybtn);
                }
            }
        }
        // The reply is sent only if process created it and a parsed request exists. It is
        // addressed to the sender uid on the request's topic.
        if (ecpNotification != null){
            ecpNotification.setListOnekeyBtn(listOnekeyBtn);
            if(requestSetting ==null)return;
            C2CMethod.send(String.valueOf(requestSetting.getSenderUid()), requestSetting.getTopic(), ecpNotification);
        }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception while building still sends the reply with the buttons gathered so far,
            // provided both fields are set; a failing send is only printed.
            if (ecpNotification != null && requestSetting != null) {
                ecpNotification.setListOnekeyBtn(listOnekeyBtn);
                try {
                    C2CMethod.send(String.valueOf(requestSetting.getSenderUid()), requestSetting.getTopic(), ecpNotification);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests the friend list with no parameters, and the result reaches friendListCallback. When
     * called without a preceding process, the cache is still refreshed, but nothing is sent
     * because the reply is null.
     */
    public void updateRelation() {
        HostInterfaceManager.getHostApplicationItf().addlog("update relation");
        try {
            // An exception while issuing the call is printed, and no reply is sent for the pending
            // request.
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend",null,null, friendListCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
