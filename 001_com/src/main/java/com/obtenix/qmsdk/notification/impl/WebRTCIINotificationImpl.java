/*
 * Handles one incoming call-signalling notification and drives the shared CallUtils call state
 * from it. process parses the outer notification, then the inner JSON message, and resolves the
 * sender to a FriendInfo before any branch runs. Offers, answers, ICE candidates, byes and hangups
 * are first checked against the current call's group id. Each is then dispatched to CallUtils. For
 * an offer, the ICE server list is gathered from one of several sources and pinged, and the remote
 * description is applied only afterwards, in a Handler callback that reads the ICE list from the
 * shared field.
 */
package com.obtenix.qmsdk.notification.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.common.IceServer;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2s.IceServerInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.renbenix.plugin.substitute.common.PingIceServerBean;
import com.obtenix.qmsdk.common.UploadComonMethod;
import com.renbenix.common.WebRtcIIExpNotification;
import com.obtenix.qmsdk.common.util.PingUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Stateful: the IceServerInfo field is written by process or by the server callback and read later
 * by the ping Handler, so one instance carries the ICE list of the most recent offer.
 */
public class WebRTCIINotificationImpl implements NotificationProcessItf {
    /**
     * ICE server list for the current incoming offer; set just before PingUtil.ping is called, so
     * it is non-null by the time the Handler fires on those paths.
     */
    IceServerInfo info = null;
    /**
     * Only JSONException is caught at the outer level; any other runtime exception from the host
     * or CallUtils propagates to the caller.
     */
    @Override
    public void process(String msg) {
        try {

            Log.e("sub","call msg="+msg);
            // The notification body is a JSON string whose getMsg() field is itself JSON carrying
            // type, sdp, groupId and the call options read below.
            final WebRtcIIExpNotification rev_Notification= JsonUtils.jsonToBean(msg, WebRtcIIExpNotification.class);
            final JSONObject json = new JSONObject(rev_Notification.getMsg());
            String type = json.optString("type");
            String orientation = json.optString("orientation");
            String isMcall="";
            // optString already returns an empty string for a missing key, so this inner try only
            // guards against unexpected failures.
            try{
                isMcall = json.optString("isMcall");
            }catch (Exception e){

            }
            // Each attendant is mapped to the host's stored friend if one exists; otherwise a
            // FriendInfo is built from the uid, topic and name sent in the notification.
            List<FriendInfo> attendants=new ArrayList<>();
            if (rev_Notification.getAttendants()!=null&&rev_Notification.getAttendants().size()>0) {
                attendants.clear();
                for (int i = 0; i < rev_Notification.getAttendants().size(); i++) {
                    FriendInfo friendi = HostInterfaceManager.getHostApplicationItf().get_friendById(rev_Notification.getAttendants().get(i).getUid());
                    if (friendi==null){
                        friendi = new FriendInfo();
                        friendi.setFriend_id(rev_Notification.getAttendants().get(i).getUid());
                        friendi.setTopic_tome(rev_Notification.getAttendants().get(i).getTopic());
                        friendi.setUser_name(rev_Notification.getAttendants().get(i).getName());
                    }
                    attendants.add(friendi);
                }
            }
            // This local FriendInfo shadows the IceServerInfo field of the same name, which is why
            // the inner classes below qualify the field with WebRTCIINotificationImpl.this.
            FriendInfo info = HostInterfaceManager.getHostApplicationItf().get_friendById(((Notification) rev_Notification).getSenderUid());
            if (type.equals("offer")){
                // A new offer clears a leftover hung-up state so that the later group-id guards
                // and the Handler treat the call as live.
                if (CallUtils.getInst().isHungup()) {
                    CallUtils.getInst().setHungup(false);
                }
                // Without a topic in the offer, the sender must already be a known friend with a
                // stored topic; otherwise the offer is logged and dropped.
                if (rev_Notification.getTopic()==null){
                    if (info != null) {
                        if (info.getTopic_tome() == null) {
                            HostInterfaceManager.getHostApplicationItf().addlog("not friend:" + ((Notification)rev_Notification).getSenderUid());
                            return;
                        }
                    }else {
                        HostInterfaceManager.getHostApplicationItf().addlog("not friend:" + ((Notification)rev_Notification).getSenderUid());
                        return;
                    }
                }else {
                    // When the offer carries a topic, a known friend's stored topic is replaced if
                    // it differs and saved back through the host.
                    if (info != null && info.getTopic_tome() != null && !info.getTopic_tome().isEmpty()) {
                        if (!info.getTopic_tome().equals(rev_Notification.getTopic())){
                            info.setTopic_tome(rev_Notification.getTopic());
                            HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(info);
                        }
                    }else {
                        // An unknown sender still gets a temporary FriendInfo, so offers that
                        // carry a topic are accepted from non-friends; user_online is set to 2 for
                        // it.
                        info = new FriendInfo();
                        info.setFriend_id(((Notification)rev_Notification).getSenderUid());
                        info.setTopic_tome(rev_Notification.getTopic());
                        info.setUser_online(2);
                        // The photo is copied from the host's friend entry with id -2, if that
                        // entry exists.
                        if (HostInterfaceManager.getHostApplicationItf().get_friendById(-2L) != null) {
                            info.setUser_photo(HostInterfaceManager.getHostApplicationItf().get_friendById(-2L).getUser_photo());
                        }
                        if (rev_Notification.getName()!= null && !rev_Notification.getName().equals(""))
                            info.setUser_name(rev_Notification.getName());
                    }
                }
            }
            else if (info == null){
                // For any non-offer message from a sender who is not a stored friend, there must
                // be an active call whose peer list contains that sender.
                if (CallUtils.getInst()==null||CallUtils.getInst().isHungup()) {
                    HostInterfaceManager.getHostApplicationItf().addlog("error: callfrag==null6!");
                    return;
                }
                // After this block the sender info is non-null for every type: offers either
                // return or end with info set, and other types return unless a peer was found.
                boolean notfriend = true;
                if (attendants.size()>0){
                    for (int i = 0;i<attendants.size();i++){
                        if (attendants.get(i).getFriend_id() == ((Notification)rev_Notification).getSenderUid()){
                            info = CallUtils.getInst().getPeerInfoById(attendants.get(i).getFriend_id());
                            if (info!=null){
                                notfriend = false;
                                break;
                            }
                        }
                    }
                }else {
                    // With no attendants in the message, the sender is looked up directly in the
                    // current peer list; an empty list leaves notfriend true.
                    if (CallUtils.getInst().getPeer_info_list()==null||CallUtils.getInst().getPeer_info_list().size()<=0){
                    }else {
                        info = CallUtils.getInst().getPeerInfoById(((Notification) rev_Notification).getSenderUid());
                        if (info != null) {
                            notfriend =false;
                        }
                    }

                }
                if (notfriend) {
                    HostInterfaceManager.getHostApplicationItf().addlog("not friend:" + ((Notification) rev_Notification).getSenderUid());
                    return;
                }
            }

            // The log line records the message type, the incoming group id and the current call's
            // group id, in that order.
            HostInterfaceManager.getHostApplicationItf().addlog("rev:"+type+":"+json.optString("groupId")+":"+CallUtils.getInst().getGroupId());
            boolean groupIdFromOffer = false;

            // A call that already has a group id rejects messages for another group. Non-offers
            // are just logged, and an offer is answered with a notify_type 1005 message to the
            // sender's topic and logged as busy. Messages with an empty group id pass.
            if (CallUtils.getInst().getGroupId().length()>0){
                if (json.optString("groupId").length()>0 && !json.optString("groupId").equals(CallUtils.getInst().getGroupId())) {
                    if (!type.equals("offer")){
                        HostInterfaceManager.getHostApplicationItf().addlog("drop for diff groupid:" + CallUtils.getInst().getGroupId());
                    }else {
                        // The busy reply needs the sender's topic, so it is sent only when the
                        // sender info is known.
                        if(info !=null){
                            Notification notification = new Notification();
                            notification.setNotify_type(1005);
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(info.getTopic_tome(), notification);
                            HostInterfaceManager.getHostApplicationItf().addlog("busy now!");
                        }
                    }
                    return;
                }

            }else {
                // With no current group, an offer adopts its group id. groupIdFromOffer records
                // this so the blacklist rejection below can undo it.
                if (!json.optString("groupId").equals("")&&type.equals("offer")) {
                    CallUtils.getInst().setGroupId(json.optString("groupId"));
                    groupIdFromOffer = true;
                }
            }
            if (type.equals("offer")){
                // The three call flags in the host's global map are removed first and then set
                // again only when present, so values from a previous offer do not carry over.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isserivcecall");
                String servicecall="";
                try{
                    servicecall = json.optString("serivcecall");
                    if (servicecall !=null && !servicecall.equals("")) {
                        Log.e("sub","isservicecall="+servicecall);
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isserivcecall", "1");
                    }
                }catch (Exception e){

                }

                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isAudioCall");
                try{
                    String AudioCall = json.optString("isAudioCall");
                    if (AudioCall !=null && AudioCall.equals("1")) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isAudioCall", "1");
                    }
                }catch (Exception e){

                }

                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("needrecording");
                try{
                    String needrecording = json.optString("needrecording");
                    if (needrecording !=null && needrecording.equals("1")) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needrecording", "1");
                    }
                }catch (Exception e){

                }
                //非服务呼叫时，好友标志低6位为50视为黑名单
                if ((servicecall==null || servicecall.equals("")) && info !=null && (info.getFriend_flag() & 0x3f) == 50){
                    // The low six bits are compared to 50, so a friend_flag of 114 (64 + 50) also
                    // counts: 114 & 0x3f = 50. Service calls bypass this check.
                    HostInterfaceManager.getHostApplicationItf().addlog("black_list call");
                    // The group id is cleared only if this offer set it, leaving an existing
                    // call's group untouched.
                    if (groupIdFromOffer)
                        CallUtils.getInst().setGroupId("");
                    return;
                }

            }
            // The attendant list from the message replaces CallUtils' received attendants only
            // when it is non-empty.
            if (rev_Notification.getAttendants()!=null&&rev_Notification.getAttendants().size()>0) {
                CallUtils.getInst().setRev_attent(rev_Notification.getAttendants());
            }
            // Server path used only by the offer branch when no ICE servers are in the
            // notification or the global map.
            final String serverurl ="/app/user/retrieveiceserver";
            // Created without a Looper argument, so the Handler is bound to the calling thread's
            // Looper. PingUtil.ping signals it once pinging ends, and only then is the offer
            // applied.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // When PingUtil holds ping results, the ICE list is replaced by PingUtil's
                    // sorted list before answering; with no results, the list stays in its
                    // original order.
                    List<PingIceServerBean> pingIceServer = PingUtil.pingIceServer;
                    if (pingIceServer != null && !pingIceServer.isEmpty()) {
                        //对ice进行ping 排序，再进行应答
                        WebRTCIINotificationImpl.this.info.setIceServers(PingUtil.sortPingIceServer());
                        HostInterfaceManager.getHostApplicationItf().addlog("callin pingtime : "+PingUtil.pingIceServer);
                        HostInterfaceManager.getHostApplicationItf().addlog("ice service:"+toprint(WebRTCIINotificationImpl.this.info.getIceServers()));
                    }
                    try {
                        String sdp = json.getString("sdp");
                        // Same group-id guard as the other branches, repeated here because the
                        // group may have changed while the servers were being pinged.
                        if (!CallUtils.getInst().isHungup()&&!CallUtils.getInst().getGroupId().equals("")&&!json.optString("groupId").equals("")&&!CallUtils.getInst().getGroupId().equals(json.optString("groupId"))){
                            HostInterfaceManager.getHostApplicationItf().addlog("error: callfrag==null7!");
                            return;
                        };
                        // The type here is the offer's, so fromCanonicalForm("offer") yields an
                        // OFFER description for the remote side.
                        final SessionDescription sdpa = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp);
                        CallUtils.getInst().setSignalingParameters(((Notification) rev_Notification).getSenderUid(),WebRTCIINotificationImpl.this.info.getIceServers(),sdpa);
                        // Signalling parameters are stored before onRemoteDescription, and the
                        // call is marked incoming, so CallUtils has the sender id and ICE servers
                        // when it handles the offer.
                        CallUtils.getInst().setIsCallOut(false);
                        CallUtils.getInst().onRemoteDescription(((Notification) rev_Notification).getSenderUid(), sdpa);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            };
            // Used only on the server-request path; both outcomes set the ICE field and then ping,
            // so the Handler runs either way.
            final ResultCallback callback = new ResultCallback() {
                @Override
                public void onError(int code) {
                    // On a server error, the ICE servers stored on the host's own user record are
                    // used instead.
                    WebRTCIINotificationImpl.this.info =new IceServerInfo();
                    WebRTCIINotificationImpl.this.info.setIceServers(HostInterfaceManager.getHostApplicationItf().get_me().getIceServers());
                    PingUtil.ping(WebRTCIINotificationImpl.this.info.getIceServers(),handler);
                }

                @Override
                public void processMessage(String msg) {
                    // The server reply is parsed as an IceServerInfo, replacing any earlier value
                    // of the field.
                    WebRTCIINotificationImpl.this.info = JsonUtils.jsonToBean(msg, IceServerInfo.class);
                    HostInterfaceManager.getHostApplicationItf().addlog("info data:"+msg);
                    //pingicesever
                    PingUtil.ping(WebRTCIINotificationImpl.this.info.getIceServers(),handler);
                }
            };


            //offer，answer数据内容
            if (type.equals("offer")||type.equals("answer")) {
                // Signalling for offers and answers is reported with the group id, own id, sender
                // id and type; failures are ignored so reporting cannot block call setup.
                try{
                    UploadComonMethod.reportSignalling(CallUtils.getInst().getGroupId(),HostInterfaceManager.getHostApplicationItf().get_me().getId()+"",((Notification) rev_Notification).getSenderUid()+"",type);
                }catch (Exception e){

                }
            }

            //Process the SDP.
            if (type.equals("candidate")) {

                // Candidate fields id, label and candidate are mandatory; a missing one throws
                // JSONException and is only logged by the outer catch.
                String id = json.getString("id");
                int label = json.getInt("label");
                String candidate = json.getString("candidate");
                IceCandidate iceCandidate = new IceCandidate(id, label, candidate);
                // A message is dropped only when the call is live, both group ids are non-empty
                // and they differ; an empty group id on either side lets it through.
                if (!CallUtils.getInst().isHungup()&&!CallUtils.getInst().getGroupId().equals("")&&!json.optString("groupId").equals("")&&!CallUtils.getInst().getGroupId().equals(json.optString("groupId"))){
                    HostInterfaceManager.getHostApplicationItf().addlog("error: callfrag==null1!");
                    return;
                };
                // The candidate is routed to the resolved sender's friend id; info is non-null
                // here by the earlier checks.
                CallUtils.getInst().onRemoteIceCandidate(info.getFriend_id(),iceCandidate);
            } else if (type.equals("answer")) {
                // In the mode tested by isamhg with more than one peer, the first answer wins:
                // every other peer's channel is closed with reason 5 if the sender is a known
                // peer, or reason 6 if not.
                if (CallUtils.getInst().isamhg()&&CallUtils.getInst().getPeer_info_list().size()>1) {
                    if (CallUtils.getInst().getPeerInfoById(((Notification) rev_Notification).getSenderUid()) !=null) {
                        List<FriendInfo> friendInfos = new ArrayList<>();
                        for (FriendInfo peer : CallUtils.getInst().getPeer_info_list()) {
                            if (peer.getFriend_id() != ((Notification) rev_Notification).getSenderUid()){
                                friendInfos.add(peer);
                            }
                        }
                        for (FriendInfo peer : friendInfos) {
                            CallUtils.getInst().onChannelClose(peer.getFriend_id(), 5);
                        }
                    }else {
                        List<FriendInfo> friendInfos = new ArrayList<>();
                        for (FriendInfo peer : CallUtils.getInst().getPeer_info_list()) {
                            Log.e("sub","ft="+peer.getFriend_id()+"notification.getSenderUid()="+((Notification) rev_Notification).getSenderUid());
                            if (peer.getFriend_id() == ((Notification) rev_Notification).getSenderUid()){
                            }else{
                                friendInfos.add(peer);
                            }
                        }
                        for (FriendInfo peer : friendInfos) {
                            CallUtils.getInst().onChannelClose(peer.getFriend_id(), 6);
                        }

                    }

                }
                if (!CallUtils.getInst().isHungup()&&!CallUtils.getInst().getGroupId().equals("")&&!json.optString("groupId").equals("")&&!CallUtils.getInst().getGroupId().equals(json.optString("groupId"))){
                    HostInterfaceManager.getHostApplicationItf().addlog("error: callfrag==null2!");
                    return;
                };

                if (orientation.equals("landscape"))
                    CallUtils.getInst().setLanOrport("landscape");
                // If the sender is the only peer, the answer is applied only when this side placed
                // the call: audio is initialised, the description is set and the host is brought
                // to the foreground.
                if (CallUtils.getInst().getPeerInfoById(((Notification) rev_Notification).getSenderUid()) !=null && CallUtils.getInst().getPeer_info_list().size() <=1) {
                    if (CallUtils.getInst().isCallOut()) {
                        String sdp = json.getString("sdp");
                        CallUtils.getInst().initAudio();
                        final SessionDescription sdpa = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp);
                        CallUtils.getInst().onRemoteDescription(info.getFriend_id(), sdpa);
                        HostInterfaceManager.getHostApplicationItf().toForegrand();
                    }
                } else {
                    // In every other case the answer is applied to the resolved sender without the
                    // audio and foreground steps.
                    if (info != null) {
                        String sdp = json.getString("sdp");
                        final SessionDescription sdpa = new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp);
                        CallUtils.getInst().onRemoteDescription(info.getFriend_id(), sdpa);
                    }
                }
            } else if (type.equals("offer")) {
                // An offer for a different group while a call is live is refused with the same
                // 1005 busy message used earlier.
                if (!CallUtils.getInst().isHungup()&&!CallUtils.getInst().getGroupId().equals("")&&!json.optString("groupId").equals("")&&!CallUtils.getInst().getGroupId().equals(json.optString("groupId"))){
                    HostInterfaceManager.getHostApplicationItf().addlog("error: callfrag==null3!");
                    Notification notification = new Notification();
                    notification.setNotify_type(1005);
                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(info.getTopic_tome(), notification);
                    return;
                };
                if (orientation.equals("landscape"))
                    CallUtils.getInst().setLanOrport("landscape");
                HostInterfaceManager.getHostApplicationItf().toForegrand();
                // The sender is added as a peer first, then the attendants.
                CallUtils.getInst().addPeerInfo(info);
                // The message attendants are appended again, so the list can hold duplicates; the
                // getPeerInfoById check below adds each uid only once.
                if (CallUtils.getInst()!=null&&rev_Notification.getAttendants()!=null){
                    for (int i = 0;i<rev_Notification.getAttendants().size();i++){
                        FriendInfo friendi = new FriendInfo();
                        friendi.setFriend_id(rev_Notification.getAttendants().get(i).getUid());
                        friendi.setTopic_tome(rev_Notification.getAttendants().get(i).getTopic());
                        friendi.setUser_name(rev_Notification.getAttendants().get(i).getName());

                        attendants.add(friendi);
                    }
                }
                if (attendants.size()>0){
                    for (int i = 0;i<attendants.size();i++){
                        if (CallUtils.getInst().getPeerInfoById(attendants.get(i).getFriend_id()) ==null) {
                            CallUtils.getInst().addPeerInfo(attendants.get(i));
                        }
                    }
                }
                // The sender's uid is stored as the offer originator, and monitoring mode is on
                // only when isMcall is exactly "1".
                CallUtils.getInst().setRev_offer_uid(((Notification) rev_Notification).getSenderUid());
                if (isMcall!=null && isMcall.equals("1")){
                    CallUtils.getInst().setMonitoringCall(true);
                }else {
                    CallUtils.getInst().setMonitoringCall(false);
                }
                // ICE servers come from the first source available: the notification's list, then
                // a single IceServer in the host's global map, then a server request. Each ends in
                // PingUtil.ping with the same Handler.
                if (rev_Notification.getIceServers()!=null&&rev_Notification.getIceServers().size()>0) {
                    this.info = new IceServerInfo();
                    this.info.setIceServers(rev_Notification.getIceServers());
                    //pingicesever
                    PingUtil.ping(this.info.getIceServers(),handler);
                }else {
                    // setIsFaultTolerant(true) is set whenever the notification has no ICE
                    // servers, although the callback is used only on the server-request path.
                    callback.setIsFaultTolerant(true);

                    // The global map entry is cast directly to IceServer and wrapped as a
                    // one-element list.
                    Object servicelist=HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("IceServer");

                    if (servicelist!=null) {
                        this.info=new IceServerInfo();
                        LinkedList<IceServer>serverlist=new LinkedList<>();
                        serverlist.add((IceServer)servicelist);
                        this.info.setIceServers(serverlist);
                        PingUtil.ping(this.info.getIceServers(), handler);
                    }
                    else
                    {
                        HostInterfaceManager.getHostNetItf().c2s_cmd(serverurl, null, null, callback);
                    }

                }

            } else if (type.equals("bye")) {
                if (!CallUtils.getInst().isHungup()&&!CallUtils.getInst().getGroupId().equals("")&&!json.optString("groupId").equals("")&&!CallUtils.getInst().getGroupId().equals(json.optString("groupId"))){
                    HostInterfaceManager.getHostApplicationItf().addlog("error: callfrag==null5!");
                    return;
                };
                // A bye is ignored unless its sender is in the current peer list.
                FriendInfo friendInfo = null;
                for (FriendInfo peer : CallUtils.getInst().getPeer_info_list()) {
                    if (peer.getFriend_id() == ((Notification) rev_Notification).getSenderUid())
                    {
                        friendInfo =peer;
                        break;
                    }
                }
                if (friendInfo==null)
                    return;
                boolean baccept=true;

                // If the agency listener's perBye returns true, the bye is taken as handled. An
                // exception, including a missing listener, counts as not handled and processing
                // continues.
                try{
                    baccept=CallUtils.getInst().getAgencyCallListener().perBye(""+((Notification) rev_Notification).getSenderUid());
                }
                catch (Exception e){
                    baccept=false;
                    e.printStackTrace();
                }

                if (baccept==true)
                    return;


                // The emergent-call listener gets the same chance to handle the bye, and its
                // exceptions also fall through.
                boolean emergencyCallClose = false;
                try{
                    emergencyCallClose =CallUtils.getInst().getEmergentCallListener().perBye(""+((Notification) rev_Notification).getSenderUid());
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                if (emergencyCallClose)
                    return;

                // When the call is already hung up, only a leftover group id is cleared; otherwise
                // the sender's channel is closed with reason 4.
                if (CallUtils.getInst().isHungup()){
                    if (CallUtils.getInst().getGroupId()!=null && !CallUtils.getInst().getGroupId().equals(""))
                        CallUtils.getInst().setGroupId("");
                    return;
                }
                CallUtils.getInst().onChannelClose(((Notification) rev_Notification).getSenderUid(), 4);
            }else if (type.equals("hangup")) {
                if (!CallUtils.getInst().isHungup()&&!CallUtils.getInst().getGroupId().equals("")&&!json.optString("groupId").equals("")&&!CallUtils.getInst().getGroupId().equals(json.optString("groupId"))){
                    HostInterfaceManager.getHostApplicationItf().addlog("error: callfrag==null6!");
                    return;
                };
                // A hangup ends the whole call with reason 5; unlike bye, it does not check that
                // the sender is a peer.
                CallUtils.getInst().hangUp(5);
            }  else {
                HostInterfaceManager.getHostApplicationItf().addlog("no type error");
            }
        } catch (JSONException e) {
            // Reached for malformed inner JSON or missing mandatory candidate and sdp fields; the
            // message is dropped after logging.
            HostInterfaceManager.getHostApplicationItf().addlog("WebSocket message JSON parsing error: " + e.toString());
        }
    }

    /**
     * Formats ICE server URIs for logging, each followed by a semicolon: servers "a" and "b" give
     * "[a;b;]", and an empty list gives "[]".
     */
    public String toprint(LinkedList<IceServer> stiu){

        Log.e("sub","toprint");
        try {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("[");
            Log.e("sub", "iceservice=" + stiu.size());
            for (IceServer dt : stiu) {

                stringBuffer.append(dt.getUri() + ";");
            }
            stringBuffer.append("]");
            return stringBuffer.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        // An exception while building the string, such as a null list, yields an empty string
        // instead of propagating.
        return "";

    }
}
