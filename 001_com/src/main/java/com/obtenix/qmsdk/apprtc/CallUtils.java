/*
 * Keeps the state of one WebRTC call, possibly with several peers, in a lazily created singleton
 * and drives the call through the host's topic messaging. initCall reads codec and audio
 * preferences, builds the peer connection factory and starts a five-second heartbeat timer.
 * startCall then creates one peer connection per peer, as offerer or answerer, and the event
 * callbacks send local SDP and ICE candidates to that peer's topic. Remote SDP and candidates
 * arrive through setSignalingParameters, onRemoteDescription and onRemoteIceCandidate, and
 * candidates are buffered until the factory exists. Heartbeat counters in heartNumMap and a
 * 60-second wait message close stalled peers through onChannelClose, which chooses between a
 * single-peer and a whole-call hang-up. Most work is posted to the UI thread of the Activity given
 * to initCall, so initCall must run before the other call methods.
 */
package com.obtenix.qmsdk.apprtc;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.renbenix.common.IceServer;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PeerConnectionEvents;
import com.renbenix.plugincommon.PeerConnectionParameters;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.QMRtcItf;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.entity.Attendant;
import com.obtenix.qmsdk.common.CallHeartNotification;
import com.obtenix.qmsdk.common.NetWorkSpeedUtils;
import com.obtenix.qmsdk.common.UploadComonMethod;
import com.renbenix.common.WebRtcIIExpNotification;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.PingUtil;
import com.obtenix.qmsdk.monitoringcall.MonitoringCall;
import com.renbenix.plugin.substitute.entity.CallResNotification;

import call.audio.manager.CallAudioManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

/**
 * 维护通话状态类
 */
public class CallUtils {

    /**
     * Statistics period in milliseconds, handed to enableStatsEvents when the first peer connects;
     * the stats callback then feeds updateEncoderStatistics.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;
    /**
     * Single shared instance created by getInst on first use. Hang-ups reset its fields rather
     * than replacing it, so state that no hang-up clears carries over into the next call.
     */
    private static CallUtils inst;
    /**
     * Kept static and concurrent because the heartbeat timer thread reads, raises and removes
     * entries while the UI thread resets them through setiHeartNum or clears the map on hang-up.
     * ConcurrentHashMap lets the timer write values while it iterates, without a
     * ConcurrentModificationException.
     */
    private static Map<Long, Integer> heartNumMap = new ConcurrentHashMap<>();// 通话心跳Map,key=uid,value=心跳次数
    /**
     * Told the peer's topic when the 60-second wait message fires for a peer that never reached
     * ICE connected. When it is unset, the resulting exception is caught and the peer is still
     * closed.
     */
    private CallTimeOutListener callTimeOutListener = null;
    IBinder binder;

    public static Map<Long, Integer> getHeartNumMap() {
        return heartNumMap;
    }

    /**
     * Resetting to 0 restarts the five-tick budget. This class makes the call when a peer
     * connection is created and when an offer arrives, so a peer that keeps being reset never
     * reaches the close threshold.
     */
    public static void setiHeartNum(Long uid, int iHeartNum) {
        try {
            heartNumMap.put(uid, iHeartNum);
        } catch (Exception e) {

        }
    }

    /**
     * Fetched from HostInterfaceManager in initCall and set to null by both full hang-ups, which
     * is why several methods check it for null before use.
     */
    private QMRtcItf peerConnectionClient;// 通话核心控制库
    private PeerConnectionParameters peerConnectionParameters;// 通话参数对象
    /**
     * True between initCall and hang-up. onRemoteIceCandidate buffers candidates while it is false
     * and passes them straight to the client while it is true.
     */
    private boolean peerConnectionCreated = false;// 是否已创建连接
    /**
     * Empty means no group yet: sendOfferSdp generates one on the first offer, and every full
     * hang-up resets it to empty so the next call gets a fresh id.
     */
    private String groupId = "";// 群组ID



    private List<FriendInfo> peer_info_list = new ArrayList<>();// 通话参会人用户信息列表

    /**
     * Adds the peer only when no listed entry has the same friend id, so repeated offers to one
     * peer keep a single entry. The scan does not stop at the first match, which only affects
     * speed.
     */
    public void addPeerInfo(FriendInfo friendInfo) {
        boolean flag = true;
        for (int i = 0; i < peer_info_list.size(); i++) {
            if (peer_info_list.get(i).getFriend_id() == friendInfo.getFriend_id()) {
                flag = false;
            }
        }
        if (flag) {
            peer_info_list.add(friendInfo);
        }
    }
    private List<Long> calling_uids = new ArrayList<>();// 正在通话列表
    private List<Long> rev_offer_uids = new ArrayList<>();// 接收到状态开始wait接受好友UID列表
    /**
     * Starts true, so the heartbeat and all peer-connection callbacks do nothing until initCall
     * sets it to false.
     */
    private boolean isHungup = true;// 是否已经挂断
    /**
     * Holds the latest local offer so that reSendOffer can send it again. It is cleared on ICE
     * connected and on hang-up, after which reSendOffer sends nothing.
     */
    public SessionDescription localSdp = null;
    /**
     * Local ICE candidates gathered so far, created on the first candidate and replayed by
     * reSendCandidate; set to null once ICE connects.
     */
    private List<IceCandidate> localCandidateList = null;
    /**
     * The list stored for a peer is attached to the offer sent to that peer when it is non-empty,
     * and the map is cleared by full hang-ups.
     */
    public Map<Long, List<Attendant>> attendants = new HashMap<>();// 参会人列表，key=uid
    private CallAudioManager audioManager = null;
    private AudioManager am = null;
    public boolean isCallOutModel = false;// 是否是呼出的主动方
    public Map<Long, SessionDescription> sdpMap = new HashMap<>();// 会话缓存表,key=uid,value=sdp
    /**
     * Shared by every peer connection created in onConnectedToRoomInternal and included in each
     * offer and answer; emptied and set to null on hang-up.
     */
    private LinkedList<IceServer> iceServers;// iceServers
    /**
     * EGL base created in initCall whose context is shared by the renderer set up there and by
     * each renderer set up in startCall.
     */
    private EglBase rootEglBase;
    /**
     * Set by the first ICE connection of a call and cleared by disconnect. It guards the
     * start-time bookkeeping so that later peers do not reset it, and it ends the heartbeat
     * exemptions that apply only before any peer has connected.
     */
    private boolean inVideoCall = false;
    private Activity mContext;
    private long callStartedTimeMs = 0;
    private Handler monitorHandler;// 监控注册的Handler，
    private boolean isMonitoringCall = false;
    /**
     * Formatted as yyyy-MM-dd HH:mm:ss from startTimeMillis, both taken at the first ICE
     * connection of the call.
     */
    private String startTime;
    private long startTimeMillis;
    /**
     * Attendants received with the call. onRemoteDescription removes a peer from it when that peer
     * answers, and onChannelClose compares its size with the peer list to choose between a
     * single-peer and a full hang-up.
     */
    List<Attendant> rev_attent = new ArrayList<>();
    /**
     * Entries are removed on ICE connected, so the 60-second wait message can close only peers
     * still listed here.
     */
    private List<Long> waiting_uids = new ArrayList<>();// 等待连接UID
    /**
     * Token for the wait handler: each initWaitHandler call and each full hang-up raises it, and a
     * delayed message is acted on only while its what still equals the current value.
     */
    private int waithandlerId = 1;
    /**
     * Display names of peers that had a connection created, in creation order; cleared by
     * disconnect.
     */
    private List<String> callnamelist = new ArrayList<>();
    private boolean isThreePartyCall = false;// 是否是3方会议

    public List<Long> getRev_offer_uids() {
        return rev_offer_uids;
    }

    /**
     * Appends without checking for duplicates.
     */
    public void setRev_offer_uid(Long uid) {
        rev_offer_uids.add(uid);
    }

    /**
     * True from startCall until the offer or answer for it is sent, and reset on hang-up.
     */
    private boolean isSending = false;

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    private boolean isConnected = false;// 是否已经连接

    public List<String> getCallnamelist() {
        return callnamelist;
    }

    public Handler getMonitorHandler() {
        return monitorHandler;
    }

    public void setMonitorHandler(Handler monitorHandler) {
        this.monitorHandler = monitorHandler;
    }

    public String getLanOrport() {
        return lanOrport;
    }

    private String lanOrport;// 横竖屏

    /**
     * Created by each initCall and paused on hang-up; its usage figures feed the monitoring line
     * built in updateEncoderStatistics.
     */
    private CpuMonitor cpuMonitor;
    NetWorkSpeedUtils netWorkSpeedUtils;
    /**
     * Makes callConnected start the network-speed display and stats events only once per call;
     * both full hang-ups set it back to false.
     */
    private boolean initMonitor = false;

    public void setLanOrport(String lanOrport) {
        this.lanOrport = lanOrport;
    }

    /**
     * Reads the agencyService list from the host global map and returns the first entry with this
     * friend id, or null when the list is absent or has no match. The heartbeat uses a non-null
     * result to spare such peers from a timeout close.
     */
    public static FriendInfo getAgencyService(Long uid) {
        FriendInfo friendInfo = null;
        List<FriendInfo> agencyService = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
        if (agencyService != null) {
            for (FriendInfo f : agencyService) {
                if (f.getFriend_id() == uid) {
                    friendInfo = f;
                    break;
                }
            }
        }
        return friendInfo;
    }

    private void onAudioManagerChangedState() {

    }

    /**
     * Receives device changes from the audio manager started in initAudio and takes no action.
     */
    private void onAudioManagerDevicesChanged(
            final CallAudioManager.AudioDevice device, final Set<CallAudioManager.AudioDevice> availableDevices) {

    }

    /**
     * Releases the host media player and stops the call audio manager if initAudio started one.
     * Afterwards the volume methods do nothing, because am is null.
     */
    public void stopAudio() {
        HostInterfaceManager.getHostApplicationItf().releaseMediaPlayerInstance();
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
        if (am != null) {
            am = null;
        }
    }

    /**
     * Creates the instance on the first call without locking, so that first call is expected from
     * a single thread; later calls return the same object.
     */
    public static CallUtils getInst() {
        if (inst == null) {
            inst = new CallUtils();
        }
        return inst;
    }

    /**
     * Must run before startCall and before any method that posts to mContext, because it sets the
     * Activity, creates the EGL base, fetches the RTC client and marks the peer connection factory
     * as created.
     */
    public void initCall(Activity c, int videoWidth, int videoHeight, SurfaceViewRenderer surfaceViewRenderer) {
        // Clears the hung-up flag first so the heartbeat task and connection callbacks set up
        // below are not ignored; this also publishes the calling status in the global map.
        setHungup(false);
        cpuMonitor = new CpuMonitor(c);
        // Hardware acceleration is on unless the preference holds something other than "1", which
        // is also the default.
        boolean videoCodecHwAcceleration =
                PreferenceUtil.getInstance().getString("HARDWARE_ACCELERATION", "1").equals("1") ? true : false;
        String videoCodec = "H264";
        // CODED_FORMAT maps "0" to VP8, "1" to VP9, "2" (the default) to H264 and "3" to H264
        // High; any other value gives VP9.
        if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("0")) {
            videoCodec = "VP8";
        } else if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("1")) {
            videoCodec = "VP9";
        } else if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("2")) {
            videoCodec = "H264";
        } else if (PreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("3")) {
            videoCodec = "H264 High";
        } else {
            videoCodec = "VP9";
        }
        String audioCodec = "opus";
        // ACOUSTIC_CODE "0", also the default, selects opus; any other value selects ISAC.
        if (PreferenceUtil.getInstance().getString("ACOUSTIC_CODE", "0").equals("0")) {
            audioCodec = "opus";
        } else {
            audioCodec = "ISAC";
        }
        HostInterfaceManager.getHostApplicationItf().addlog("HARDWARE_ACCELERATION:" + videoCodecHwAcceleration + ",CODED_FORMAT=" + videoCodec + ",ACOUSTIC_CODE=" + audioCodec);
        // Frame rate and bitrates are stored as strings and parsed here. A non-numeric value
        // throws NumberFormatException and stops initCall before the client or factory is created.
        int videoFps = Integer.valueOf(PreferenceUtil.getInstance().getString("VIDEO_FPS", "3"));
        int vb = Integer.valueOf(PreferenceUtil.getInstance().getString("VIDEO_BITRATE", "0"));
        int ab = Integer.valueOf(PreferenceUtil.getInstance().getString("AUDIO_BITRATE", "0"));
        // Boolean.valueOf returns true only for "true", ignoring case, so a missing or malformed
        // value leaves each flag false. LEVEL_CONTROL is the exception, because its default is
        // "true".
        boolean NOAUDIOPROCESSING_ENABLED =
                Boolean.valueOf(PreferenceUtil.getInstance().getString("NOAUDIOPROCESSING", "false"));
        boolean AECDUMP_ENABLED = Boolean.valueOf(PreferenceUtil.getInstance().getString("AECDUMP", "false"));
        boolean OPENSLES_ENABLED =
                Boolean.valueOf(PreferenceUtil.getInstance().getString("OPENSLES", "false"));
        boolean disableBuiltInAEC =
                Boolean.valueOf(PreferenceUtil.getInstance().getString("BUILT_IN_AEC", "false"));
        boolean disableBuiltInAGC =
                Boolean.valueOf(PreferenceUtil.getInstance().getString("BUILT_IN_AGC", "false"));
        boolean disableBuiltInNS =
                Boolean.valueOf(PreferenceUtil.getInstance().getString("BUILT_IN_NS", "false"));
        boolean disableWebRtcAGCAndHPF =
                Boolean.valueOf(PreferenceUtil.getInstance().getString("LEVEL_CONTROL", "true"));
        Log.e("sub", "fps=" + videoFps + ",vb=" + vb + ",ab=" + ab);
        Log.e("sub", "NOAUDIOPROCESSING=" + NOAUDIOPROCESSING_ENABLED);
        Log.e("sub", "AECDUMP=" + AECDUMP_ENABLED);
        Log.e("sub", "OPENSLES=" + OPENSLES_ENABLED);
        Log.e("sub", "BUILT_IN_AEC=" + disableBuiltInAEC);
        Log.e("sub", "BUILT_IN_AGC=" + disableBuiltInAGC);
        Log.e("sub", "BUILT_IN_NS=" + disableBuiltInNS);
        Log.e("sub", "LEVEL_CONTROL=" + disableWebRtcAGCAndHPF);


        // Arguments are positional, so their order must match the PeerConnectionParameters
        // constructor; the three leading literals are the same for every call.
        peerConnectionParameters = new PeerConnectionParameters(true, false,
                false, videoWidth, videoHeight, videoFps, vb, videoCodec,
                videoCodecHwAcceleration, true, ab, audioCodec,
                NOAUDIOPROCESSING_ENABLED, AECDUMP_ENABLED, OPENSLES_ENABLED, disableBuiltInAEC,
                disableBuiltInAGC, disableBuiltInNS, disableWebRtcAGCAndHPF);

        // initPeerConnection runs before the factory is created, and the renderer is bound to the
        // root EGL context before it is handed to the factory.
        peerConnectionClient = HostInterfaceManager.getQMRtcItf();
        rootEglBase = EglBase.create();
        //QMRTC
        peerConnectionClient.initPeerConnection();
        surfaceViewRenderer.init(rootEglBase.getEglBaseContext(), null);
        surfaceViewRenderer.setZOrderMediaOverlay(true);
        surfaceViewRenderer.setEnableHardwareScaler(true);
        peerConnectionClient.createPeerConnectionFactory(c, surfaceViewRenderer, rootEglBase, peerConnectionParameters);
        mContext = c;
        // From here on, remote ICE candidates go directly to the client instead of being buffered.
        peerConnectionCreated = true;

        // Heartbeat: the task runs at once and then every 5000 ms on the Timer's own thread, so
        // everything it touches is shared with the UI thread.
        timerHeartBeat = new Timer();
        timerHeartBeat.schedule(new TimerTask() {
            @Override
            public void run() {
                // Does nothing once hung up. A hang-up also cancels the timer, but a tick that is
                // already running sees the flag here.
                if (isHungup()) {
                    return;
                }
                List<Long> keyList = null;
                try {
                    keyList = new ArrayList<>();
                    // 如果已发送开启会议广播,不走通话心跳处理
                    Object startemCall = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall");
                    // With no peers registered, the tick ends without sending anything;
                    // setiHeartNum is what registers a peer.
                    if (heartNumMap == null || heartNumMap.size() == 0) {
                        return;
                    }
                    Iterator<Map.Entry<Long, Integer>> entrys = heartNumMap.entrySet().iterator();
                    while (entrys.hasNext()) {
                        Map.Entry<Long, Integer> age = entrys.next();
                        // A counter of 5 or more means five heartbeats were sent since the last
                        // reset. Trace from a reset to 0: five ticks send and raise it 0→1, 1→2,
                        // 2→3, 3→4 and 4→5, and the sixth tick, about 25 seconds later, sees 5 and
                        // takes this branch.
                        if (age.getValue() >= 5) {//通话连接建立后，心跳5次超时挂断
                            List<FriendInfo> ogServices = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                            // While no peer has reached ICE connected, agency-service peers are
                            // kept if the host's ogServices list is non-empty, and any peer is
                            // kept in emergency mode, which is marked by startemCall in the global
                            // map. Kept peers stay in the map with their counter, so they are
                            // checked again on every tick.
                            if (ogServices != null && ogServices.size() > 0 && getAgencyService(age.getKey()) != null && (!isInVideoCall())) {
                                continue;
                            } else if (startemCall != null && (!isInVideoCall())) {//已进入紧急模式下心跳5次超时，不挂断通话
                                continue;
                            } else {
                                // Records in the global map that a heartbeat timeout caused the
                                // close, then closes with tag 2. onChannelClose only logs the tag
                                // and chooses the kind of hang-up itself.
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("timerHeart", "1");
                                onChannelClose(age.getKey(), 2);
                                // Keys are only collected here and removed in the finally block.
                                keyList.add(age.getKey());
                            }
                        } else {
                            try {
                                // Below the threshold, a heartbeat notification of type 1015 is
                                // sent to the peer's topic and the counter is raised by one.
                                CallHeartNotification tip = new CallHeartNotification();
                                tip.setNotify_type(1015);
                                String topic = "";
                                if (peer_info_list != null) {
                                    // Copies the list to an array so the loop works on a snapshot
                                    // while the UI thread may change the list. If several entries
                                    // match, the last one's topic is used.
                                    FriendInfo[] peers = peer_info_list.toArray(new FriendInfo[0]);
                                    for (int ik = 0; ik < peers.length; ik++) {
                                        if (peers[ik] != null && age.getKey() == peers[ik].getFriend_id()) {
                                            topic = peers[ik].getTopic_tome();
                                        }
                                    }
                                }

                                // In device start mode with a Bluetooth connection state of 3, the
                                // heartbeat also carries a device status and a rotation taken from
                                // the TurnScreen preference: "0" gives positive and anything else
                                // gives reverse.
                                if (PluginCommon.start_mode.equals("obtenix.device") && BluetoothConnectManager.getInstance().getConnectionState() == 3) {
                                    tip.setDev_status("xjb");
                                    if (PreferenceUtil.getInstance().getString("TurnScreen", "0").equals("0")) {
                                        tip.setDev_rotation("positive");
                                    } else {
                                        tip.setDev_rotation("reverse");
                                    }
                                }
                                // A peer that is not in the peer list leaves the topic empty, so
                                // nothing is sent, but its counter is still raised and it will
                                // reach the threshold.
                                if (!topic.equals("")) {
                                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, tip);
                                }
                                // A put while iterating is allowed on ConcurrentHashMap and only
                                // replaces the value of the current key.
                                heartNumMap.put(age.getKey(), age.getValue() + 1);
                            } catch (Exception e) {
                                // A failure while sending is treated as a lost peer and closed
                                // with tag 1. Here the agency exemption needs both an agency match
                                // and emergency mode, so outside emergency mode an agency peer is
                                // closed when a send fails.
                                try {
                                    HostInterfaceManager.getHostApplicationItf().addlog("callheart:" + e.getMessage());
                                    List<FriendInfo> ogServices = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                                    if (ogServices != null && ogServices.size() > 0 && getAgencyService(age.getKey()) != null && (!isInVideoCall()) && startemCall != null) {
                                        continue;
                                    } else if (startemCall != null && (!isInVideoCall())) {//已进入紧急模式下心跳5次超时，不挂断通话
                                        continue;
                                    } else {
                                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("timerHeart", "1");
                                        onChannelClose(age.getKey(), 1);
                                        keyList.add(age.getKey());
                                    }
                                } catch (Exception ex) {
                                    // If even the failure handling throws, the whole tick stops;
                                    // the finally block still removes the keys collected so far.
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        // Removing closed peers stops repeated onChannelClose calls for them.
                        // Exempted peers were never added to keyList, so they stay in the map.
                        for (Long key : keyList) {
                            heartNumMap.remove(key);
                        }
                    } catch (Exception e) {
                    }
                }

            }

        }, 0L, 5000L);
    }

    /**
     * Heartbeat timer started by initCall; cancelled and set to null on a full hang-up.
     */
    private Timer timerHeartBeat;
    /**
     * Counts stats callbacks from 1 to 5 so that the performance upload happens on every fifth
     * one; hang-ups do not reset it.
     */
    int timenum=1;
    /**
     * 创建连接之后
     *
     * @param surfaceViewRenderer
     * @param friendInfo
     * @param isOffer
     */
    private void onConnectedToRoomInternal(final SurfaceViewRenderer surfaceViewRenderer, final FriendInfo friendInfo, boolean isOffer) {
        // Sets up one peer connection for friendInfo and starts its offer or answer; nothing
        // happens after a hang-up.
        if (isHungup()) {
            return;
        }

        // A peer already in calling_uids is skipped, so a duplicate start for the same friend
        // creates no second connection. sendByeToService and the hang-ups remove the id, after
        // which the friend can be called again.
        for (Long uid : calling_uids) {
            if (uid == friendInfo.getFriend_id()) {
                return;
            }
        }
        calling_uids.add(friendInfo.getFriend_id());
        Log.e("sub", "Creating peer connection,isCallout:" + isOffer);
        // Callbacks from the RTC client for this one peer. Each checks the hung-up flag first, and
        // those that change shared state do so on mContext's UI thread.
        PeerConnectionEvents events = new PeerConnectionEvents() {
            // Captured per connection so that events go to the right peer when several connections
            // exist.
            FriendInfo peer_info = friendInfo;

            @Override
            public void onLocalDescription(final Object o) {
                // This JSON is built only for the log line; the offer and answer senders build
                // their own messages.
                JSONObject json = new JSONObject();
                jsonPut(json, "sdp", ((SessionDescription) o).description);
                Log.e("sub", "sendSdp=" + peer_info.getTopic_tome() + "==" + json.toString());
                if (isHungup()) {
                    return;
                }
                final long delta = System.currentTimeMillis() - callStartedTimeMs;
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("sub", "Sending " + ((SessionDescription) o).type + ", delay=" + delta + "ms");
                            HostInterfaceManager.getHostApplicationItf().addlog("onLocalDescription:" + peer_info.getFriend_id() + ":" + isOffer);
                        } catch (Exception e) {
                        }
                        if (isHungup()) {
                            return;
                        }
                        // As offerer, the description is kept in localSdp for reSendOffer and sent
                        // as an offer. As answerer, it is sent as an answer carrying the current
                        // group id.
                        if (isOffer) {
                            localSdp = (SessionDescription) o;
                            if (peer_info != null) {
                                sendOfferSdp(peer_info, (SessionDescription) o);
                            }
                        } else {
                            if (peer_info != null) {
                                sendAnswerSdp(peer_info, (SessionDescription) o);
                            }
                        }
                    }
                });
            }

            @Override
            public void onIceCandidate(final Object o) {
                if (isHungup()) {
                    return;
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is created on the first candidate and set to null by ICE
                        // connected or hang-up, so reSendCandidate replays only candidates from
                        // the current connection attempt.
                        if (localCandidateList == null) {
                            localCandidateList = new ArrayList<IceCandidate>();
                        }
                        localCandidateList.add((IceCandidate) o);
                        sendLocalIceCandidate(peer_info, (IceCandidate) o);
                    }
                });
            }

            @Override
            public void onIceCandidatesRemoved(Object[] objects) {
            }

            @Override
            public void onIceConnected() {
                if (isHungup()) {
                    return;
                }
                final long delta = System.currentTimeMillis() - callStartedTimeMs;

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("sub", "ICE connected, delay=" + delta + "ms");
                        // Once connected, the cached offer and candidates are no longer needed for
                        // resending.
                        localCandidateList = null;
                        localSdp = null;
                        HostInterfaceManager.getHostApplicationItf().addlog("iceconnect:" + peer_info.getFriend_id());
                        // Only the first peer to connect in a call sets inVideoCall and the start
                        // time and reports iceconnected; later peers in a multi-party call find
                        // the flag already set.
                        if (!isInVideoCall()) {
                            inVideoCall = true;
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            startTimeMillis = System.currentTimeMillis();
                            startTime = sdf.format(new Date(startTimeMillis));
                            try {
                                //上报Log
                                UploadComonMethod.reportSignalling(groupId, HostInterfaceManager.getHostApplicationItf().get_me().getId() + "", peer_info.getFriend_id() + "", "iceconnected");
                            } catch (Exception e) {
                            }
                        }
                        // In monitoring mode, the MonitoringCall registered for the peer, or else
                        // the one for the group id, is told of the connection. Otherwise both app
                        // callbacks are notified, one with the peer's topic and one with the peer
                        // itself.
                        if (isMonitoringCall()) {
                            MonitoringCall monitoringCall = MonitoringCall.getInstance(peer_info.getFriend_id());
                            if (monitoringCall == null) {
                                monitoringCall = MonitoringCall.getInstance(getInst().getGroupId());
                            }
                            if (monitoringCall == null) {
                                return;
                            }
                            monitoringCall.getConnected(peer_info);
                        } else {
                            //回调
                            App.getInst().getCallBack().connected(peer_info.getTopic_tome());
                            App.getInst().getXJBCallBack().connected(peer_info);
                        }
                        // callConnected starts monitoring only for the first connection, guarded
                        // by initMonitor. A second peer in the list marks the call as three-party.
                        setConnected(true);
                        callConnected();
                        if (getPeer_info_list() != null && getPeer_info_list().size() > 1) {
                            isThreePartyCall = true;
                        }
                        try {
                            // Taking the peer off the waiting list disarms its 60-second timeout.
                            waiting_uids.remove(peer_info.getFriend_id());
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // A disconnection is only reported; closing the peer is left to the heartbeat and
            // wait-timeout paths.
            @Override
            public void onIceDisconnected() {
                if (isHungup()) {
                    return;
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("sub", "onIceDisconnected:");
                        try {
                            //上报Log
                            UploadComonMethod.reportSignalling(groupId, HostInterfaceManager.getHostApplicationItf().get_me().getId() + "", peer_info.getFriend_id() + "", "IceDisconnected");
                        } catch (Exception e) {
                        }

                    }
                });
            }

            @Override
            public void onPeerConnectionClosed() {
                if (isHungup()) {
                    return;
                }
            }

            // Errors are logged on the UI thread only and do not end the call.
            public void onPeerConnectionError(final String description) {
                if (isHungup()) {
                    return;
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("sub", "onPeerConnectionError:" + description);
                    }
                });
            }

            @Override
            public void onPeerConnectionStatsReady(final Object[] objects) {
                if (isHungup()) {
                    return;
                }
                // Stats are processed on the UI thread, and any failure in updateEncoderStatistics
                // is printed and ignored.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reportStats(objects);
                    }

                    private void reportStats(final Object[] objects) {
                        Log.d("sub", "onPeerConnectionStatsReady:");
                        try {
                            updateEncoderStatistics((StatsReport[]) objects);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // Logs each listed peer's id before the connection is created.
        for (int i = 0; i < peer_info_list.size(); i++) {
            HostInterfaceManager.getHostApplicationItf().addlog("peer_info=" + i + ":" + (peer_info_list != null && peer_info_list.get(i) != null ? peer_info_list.get(i).getFriend_id() : "null"));
        }

        // Checked again because a hang-up may have run while the callbacks were being built. A
        // null renderer aborts before any connection, heartbeat counter or wait timer is set up.
        if (isHungup()) {
            return;
        }
        if (surfaceViewRenderer == null) {
            HostInterfaceManager.getHostApplicationItf().addlog("renderer==null!!!!!!");
            return;
        }
        Log.e("sub", "createPeerConnection...start");
        try {
            // A qzzf preference of "1" restricts ICE to relay candidates through
            // IceTransportsType.RELAY; otherwise all candidate types are allowed. Failures while
            // creating the connection or reporting are printed, and the method continues.
            if (PreferenceUtil.getInstance().getString("qzzf", "0").equals("1")) {
                HostInterfaceManager.getHostApplicationItf().addlog("call RELAY");
                peerConnectionClient.createPeerConnection(friendInfo.getFriend_id(), surfaceViewRenderer, iceServers, PeerConnection.IceTransportsType.RELAY, isOffer, events);
            } else {
                HostInterfaceManager.getHostApplicationItf().addlog("call ALL");
                peerConnectionClient.createPeerConnection(friendInfo.getFriend_id(), surfaceViewRenderer, iceServers, PeerConnection.IceTransportsType.ALL, isOffer, events);
            }
            Log.e("sub", "pingtime:" + PingUtil.pingIceServer);
            UploadComonMethod.reportSignalling(getInst().getGroupId(), HostInterfaceManager.getHostApplicationItf().get_me().getId() + "", friendInfo.getFriend_id() + "", "callin pingtime :" + PingUtil.pingIceServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the connection is created, the peer gets a 60-second wait timeout and a heartbeat
        // counter of 0, which registers it with the heartbeat timer.
        initWaitHandler(friendInfo);
        CallUtils.setiHeartNum(friendInfo.getFriend_id(), 0);
        callnamelist.add(friendInfo.getUser_name());
        // The offerer asks the client for an offer, which comes back through onLocalDescription.
        // The answerer needs the remote offer stored by setSignalingParameters: it applies that
        // offer, asks for an answer, then applies the candidates that onRemoteIceCandidate
        // buffered for this peer, in arrival order. Without a stored offer, nothing is created and
        // only a log line is written.
        if (isOffer) {
            HostInterfaceManager.getHostApplicationItf().addlog("Creating OFFER...");
            HostInterfaceManager.getQMRtcItf().createOffer(friendInfo.getFriend_id());
        } else {
            HostInterfaceManager.getHostApplicationItf().addlog("Creating ANSWER..." + sdpMap.get(friendInfo.getFriend_id()));
            if (sdpMap.get(friendInfo.getFriend_id()) != null) {
                //调用相关方法
                peerConnectionClient.setRemoteDescription(friendInfo.getFriend_id(), sdpMap.get(friendInfo.getFriend_id()));
                Log.e("sub", "peerConnectionClient=" + peerConnectionClient + "," + friendInfo.getFriend_id());
                peerConnectionClient.createAnswer(friendInfo.getFriend_id());
                Log.e("sub", "iceCandidatesMap=" + iceCandidatesMap);
                if (iceCandidatesMap != null) {
                    List<IceCandidate> rev_iceCandidates = iceCandidatesMap.get(friendInfo.getFriend_id());
                    if (rev_iceCandidates != null) {
                        for (IceCandidate iceCandidate : rev_iceCandidates) {
                            HostInterfaceManager.getQMRtcItf().addRemoteIceCandidate(friendInfo.getFriend_id(), iceCandidate);
                        }
                        rev_iceCandidates.clear();
                        iceCandidatesMap.remove(friendInfo.getFriend_id());
                    }
                }
            } else {
                HostInterfaceManager.getHostApplicationItf().addlog("Creating Else" + sdpMap.get(friendInfo.getFriend_id()));
            }
        }

        HostInterfaceManager.getHostApplicationItf().addlog("Creating END...");
    }

    /**
     * Adds the peer to waiting_uids and posts a delayed message that closes it after 60 seconds
     * unless ICE connects first. The handler is created once per call on the calling thread's
     * looper, which is the UI thread when reached from startCall, and it is dropped on hang-up.
     */
    private void initWaitHandler(FriendInfo peer_info) {
        if (waiting_uids == null) {
            waiting_uids = new ArrayList<Long>();
        }
        if (peer_info != null) {
            Log.e("sub", "waiting_uids=" + peer_info.getFriend_id());
            waiting_uids.add(peer_info.getFriend_id());
        }
        // Raising the token makes every message posted before this call stale. Example: peer A
        // posts what=2, then peer B raises the token to 3 and posts what=3; A's message arrives
        // with 2 and is ignored, while B's matches.
        waithandlerId = waithandlerId + 1;
        if (waitHandler == null) {
            waitHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == waithandlerId) {
                        // msg.obj holds the friend id and is compared as text with each waiting
                        // uid. A match means that peer has not reached ICE connected within 60
                        // seconds.
                        String topic_tome = msg.obj.toString();
                        for (int i = 0; i < waiting_uids.size(); i++) {
                            if (waiting_uids.get(i) != null) {
                                long uid = waiting_uids.get(i);
                                if (String.valueOf(uid).equals(topic_tome)) {
                                    try {
                                        List<FriendInfo> peer_info_list = getPeer_info_list();
                                        for (FriendInfo f : peer_info_list) {
                                            if (f.getFriend_id() == uid) {
                                                // The listener receives the peer's topic, and the
                                                // peer is then closed with tag 3.
                                                callTimeOutListener.getCallTimeOut(f.getTopic_tome() + "");
                                            }
                                        }

                                    } catch (Exception e) {

                                    }
                                    Log.e("sub", "onChannelClose2");
                                    onChannelClose(uid, 3);
                                }
                            }
                        }

                    }

                    return false;
                }
            });
        }
        if (peer_info != null) {
            Message msg = new Message();
            msg.what = waithandlerId;
            msg.obj = peer_info.getFriend_id();
            // 60 * 1000 ms is the 60-second wait.
            waitHandler.sendMessageDelayed(msg, 60 * 1000);
        }
    }

    private Handler waitHandler;

    /**
     * Handles a remote offer or answer on the main looper. An ANSWER is applied to the existing
     * connection. Any other type only resets the heartbeat and raises the invite callbacks,
     * because the offer itself is stored by setSignalingParameters and applied when startCall runs
     * as answerer.
     */
    public void onRemoteDescription(final long uid, final SessionDescription sdp) {
        Handler mHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                HostInterfaceManager.getHostApplicationItf().addlog("remote sdp:" + uid + ":" + sdp.type);
                if (isHungup()) {
                    return;
                }
                if (sdp.type == SessionDescription.Type.ANSWER) {
                    // room stays 0 in monitoring mode and when the uid is not a listed peer, so
                    // the attendant lookup below then searches for 0.
                    long room = 0;
                    int isContians = -1;
                    if (isMonitoringCall()) {
                        for (FriendInfo f : getPeer_info_list()) {
                            if (f.getFriend_id() == uid) {
                                MonitoringCall monitoringCall = MonitoringCall.getInstance(f.getFriend_id());
                                if (monitoringCall == null) {
                                    monitoringCall = MonitoringCall.getInstance(getInst().getGroupId());
                                }
                                if (monitoringCall == null) {
                                    return;
                                }
                                // In monitoring mode, only an answer from the first listed peer is
                                // reported as accepted.
                                if (f.getFriend_id() == getPeer_info_list().get(0).getFriend_id()) {
                                    monitoringCall.getAccept(f.getFriend_id() + "");
                                }
                                break;
                            }
                        }
                    } else {
                        for (FriendInfo f : getPeer_info_list()) {
                            if (f.getFriend_id() == uid) {
                                room = f.getFriend_id();
                                App.getInst().getXJBCallBack().onAccept(f.getFriend_id() + "");
                                App.getInst().getCallBack().onAccept(f.getTopic_tome() + "");
                                break;
                            }
                        }
                    }
                    for (int k = 0; k < getRev_attent().size(); k++) {
                        if (room == getRev_attent().get(k).getUid()) {
                            isContians = k;
                            break;
                        }
                    }
                    // If the answering peer was among the received attendants, it is removed from
                    // that list. Otherwise every other peer is sent a notification of type 4010
                    // carrying the group id and this peer's id.
                    if (isContians == -1) {
                        CallResNotification msg = new CallResNotification();
                        msg.setSenderUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                        msg.setNotify_type(4010);
                        msg.setFriendId(room + "");
                        msg.setGroupId(getInst().getGroupId());
                        List<FriendInfo> other_info_list = getInst().getPeer_info_list();
                        for (FriendInfo f : other_info_list) {
                            if (f.getFriend_id() != room) {
                                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(f.getTopic_tome(), msg);
                            }
                        }
                    } else {
                        getRev_attent().remove(isContians);
                    }
                    // A hang-up that set the client to null after this was posted means the answer
                    // is not applied.
                    if (peerConnectionClient == null) {
                        return;
                    }
                    //调用相关方法
                    peerConnectionClient.setRemoteDescription(uid, sdp);
                } else {
                    CallUtils.setiHeartNum(uid, 0);// 收到offer初始化心跳
                    if (isMonitoringCall()) {
                        for (int i = 0; i < peer_info_list.size(); i++) {
                            if (uid == peer_info_list.get(i).getFriend_id()) {
                                // createInstance builds the MonitoringCall for the inviting peer;
                                // if it returns null, the group's instance is used, and if neither
                                // exists the invite is dropped.
                                MonitoringCall monitoringCall = MonitoringCall.createInstance(getPeer_info_list().get(i), true);
                                if (monitoringCall == null) {
                                    monitoringCall = MonitoringCall.getInstance(getGroupId());
                                }
                                if (monitoringCall == null) {
                                    return;
                                }
                                monitoringCall.getInvite(getPeer_info_list().get(i).getFriend_id() + "",getPeer_info_list());
                                monitoringCall.initCall();
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i < peer_info_list.size(); i++) {
                            if (uid == peer_info_list.get(i).getFriend_id()) {
                                App.getInst().getXJBCallBack().onInvite(peer_info_list.get(i).getFriend_id() + "",getPeer_info_list());
                                App.getInst().getCallBack().onInvite(peer_info_list.get(i).getTopic_tome() + "",getOther_token());
                                break;
                            }
                        }
                    }
                }
            }
        });

    }

    public List<FriendInfo> getPeer_info_list() {
        return peer_info_list;
    }

    /**
     * Handles data-channel text of the form Rotate;x;y; input shorter than six characters throws
     * from substring. The text is parsed only in device start mode, and x takes priority: y is
     * examined only when x is exactly 0.
     */
    public void onDataMes(String data) {
        String type = data.substring(0, 6);
        if (!type.equals("Rotate")) {
            return;
        }
        if (PluginCommon.start_mode.equals("obtenix.device")) {
            String[] s = data.split(";");
            String xs = s[1];
            String ys = s[2];
            float f1 = Float.parseFloat(xs);
            float f2 = Float.parseFloat(ys);
            String xout = "+000";
            String yout = "+000";
            // Values strictly between -100 and 100 fall in a dead zone that leaves both outputs at
            // +000. Beyond it, x is scaled by 20 per 100 and y by 10 per 100, truncated, capped at
            // 90 and written as a sign plus three digits. Example: x=250 gives 50, "+050"; x=-600
            // gives 120, capped to "-090"; x=0 with y=-300 gives 30, "-030".
            if (f1 != 0) {
                if (f1 >= 100) {
                    int rr = (int) (f1 / 100 * 20);
                    if (rr > 90) {
                        rr = 90;
                    }
                    xout = "+" + String.format("%03d", rr);
                    yout = "+000";
                } else if (f1 <= -100) {
                    int rr = (int) ((f1 * -1) / 100 * 20);
                    if (rr > 90) {
                        rr = 90;
                    }
                    xout = "-" + String.format("%03d", rr);
                    yout = "+000";
                }
            } else if (f2 != 0) {
                if (f2 >= 100) {
                    int rr = (int) (f2 / 100 * 10);
                    if (rr > 90) {
                        rr = 90;
                    }
                    yout = "+" + String.format("%03d", rr);
                    xout = "+000";
                } else if (f2 <= -100) {
                    int rr = (int) ((f2 * -1) / 100 * 10);
                    if (rr > 90) {
                        rr = 90;
                    }
                    yout = "-" + String.format("%03d", rr);
                    xout = "+000";
                }
            }

            // A command goes to the registered AdjAngCmd only when one axis moved, so adjAngCmd
            // must be set before rotation data arrives.
            if (!xout.equals("+000") || !yout.equals("+000")) {
                adjAngCmd.adjAngMetod(xout, yout, (byte) 0x3D);
            }
        }
    }

    /**
     * Builds and sends the offer for one peer, then registers the peer in the list. The agency and
     * emergency listeners are told first; when either is unset, its getter returns null and the
     * resulting exception is only printed.
     */
    private void sendOfferSdp(FriendInfo peer_info, SessionDescription sdp) {
        //发起时，需要将参会人列表传递过去
        try {
            getAgencyCallListener().perCall(peer_info.getFriend_id() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getEmergentCallListener().perCall(peer_info.getFriend_id() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        jsonPut(json, "sdp", sdp.description);
        jsonPut(json, "type", "offer");
        // The one-shot flags iscellphone, serivcecall (when non-empty) and isMcall are removed
        // from the global map after being copied, so only the next offer carries them.
        // isAudioCall, needrecording and productId are not removed here and go into every offer.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("iscellphone") != null) {
            HostInterfaceManager.getHostApplicationItf().addlog("offertype=cellphone");
            jsonPut(json, "offertype", "cellphone");
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iscellphone");
        }
        Log.e("sub", "lanOrport=" + lanOrport);
        // Orientation comes from lanOrport when it is set, else from the screenOrientation
        // preference, which defaults to portrait; a hang-up resets lanOrport to null.
        if (lanOrport != null) {
            HostInterfaceManager.getHostApplicationItf().addlog("orientation=" + lanOrport);
            jsonPut(json, "orientation", lanOrport);
        } else {
            jsonPut(json, "orientation", PreferenceUtil.getInstance().getString("screenOrientation", "portrait"));
        }
        Object productId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("productId");
        if (productId != null) {
            HostInterfaceManager.getHostApplicationItf().addlog("productId=" + productId);
            jsonPut(json, "productId", (String) productId);
        }
        Object objServiceCall = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("serivcecall");
        if (objServiceCall != null) {
            String serivcecall = (String) objServiceCall;
            if (!serivcecall.equals("")) {
                Log.e("sub", "serivcecall=" + serivcecall);
                HostInterfaceManager.getHostApplicationItf().addlog("serivcecall");
                jsonPut(json, "serivcecall", serivcecall);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("serivcecall");
            }
        }
        // The group id is created once per call, by the first offer. It is the peer's id in phone
        // start mode, otherwise this user's id, followed by a comma, the current milliseconds and
        // a six-digit zero-padded random number below 999999. Example: peer 42 at millis 1234567
        // with random 7 gives "42,1234567000007". Answers and candidates reuse it.
        if (groupId.equals("")) {
            if (PluginCommon.start_mode.equals("obtenix.phone")) {
                groupId = peer_info.getFriend_id() + "," + System.currentTimeMillis() + String.format("%06d", (new Random()).nextInt(999999));
            } else {
                groupId = HostInterfaceManager.getHostApplicationItf().get_me().getId() +"," + System.currentTimeMillis() + String.format("%06d", (new Random()).nextInt(999999));
            }

        }
        jsonPut(json, "groupId", groupId);
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isMcall") != null) {
            HostInterfaceManager.getHostApplicationItf().addlog("Mcall");
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isMcall");
            jsonPut(json, "isMcall", "1");
        }
        Object isAudioCall = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isAudioCall");
        if (isAudioCall != null) {
            String audioCall = (String) isAudioCall;
            if (audioCall.equals("1")) {
                HostInterfaceManager.getHostApplicationItf().addlog("AudioCall");
                jsonPut(json, "isAudioCall", "1");
            }
        }
        Object isRecording = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording");
        if (isRecording != null) {
            String audioCall = (String) isRecording;
            if (audioCall.equals("1")) {
                HostInterfaceManager.getHostApplicationItf().addlog("needrecording");
                jsonPut(json, "needrecording", "1");
            }
        }
        // Every signalling message in this class (offer, answer, candidate, bye and hangup) uses
        // notify type 2001 and is told apart by the JSON type field. The offer also carries this
        // user's name and topic, the peer's attendants when any exist, and the ICE servers.
        WebRtcIIExpNotification msg = new WebRtcIIExpNotification();
        msg.setNotify_type(2001);
        msg.setMsg(json.toString());
        msg.setName(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        msg.setTopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
        if (attendants.get(peer_info.getFriend_id()) != null && attendants.get(peer_info.getFriend_id()).size() > 0) {
            msg.setAttendants(attendants.get(peer_info.getFriend_id()));
        }
        if (iceServers != null) {
            msg.setIceServers(iceServers);
        }
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(peer_info.getTopic_tome(), msg);
        // Recording the peer after sending lets later lookups by id, heartbeat topics and bye
        // messages reach it.
        getInst().addPeerInfo(peer_info);
        isSending = false;
        Log.d("sub", "sendSdpOffer:" + peer_info.getTopic_tome() + ":" + json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send offer");
    }

    /**
     * Ends one peer without callbacks: sends bye, removes the peer from the SDP cache and from the
     * calling, offer and waiting lists, then closes its connection unless isamhg is set. The peer
     * stays in peer_info_list, and exceptions are printed.
     */
    public void sendByeToService(FriendInfo peer_info) {
        try {
            sendBye(peer_info);
            sdpMap.remove(peer_info.getFriend_id());
            calling_uids.remove(peer_info.getFriend_id());
            rev_offer_uids.remove(peer_info.getFriend_id());
            waiting_uids.remove(peer_info.getFriend_id());
            if (peerConnectionClient == null) {
                return;
            }
            if (!isamhg()) {
                peerConnectionClient.close(peer_info.getFriend_id());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the local answer with orientation, the current group id and the recording flag. It
     * never generates a group id, so it carries whatever setGroupId or an earlier offer left.
     */
    private void sendAnswerSdp(FriendInfo peer_info, SessionDescription sdp) {
        JSONObject json = new JSONObject();
        jsonPut(json, "sdp", sdp.description);
        jsonPut(json, "type", "answer");
        Log.e("sub", "lanOrport=" + lanOrport);
        if (lanOrport != null) {
            HostInterfaceManager.getHostApplicationItf().addlog("orientation=" + lanOrport);
            jsonPut(json, "orientation", lanOrport);
        } else {
            jsonPut(json, "orientation", PreferenceUtil.getInstance().getString("screenOrientation", "portrait"));
        }
        jsonPut(json, "groupId", groupId);
        Object isRecording = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording");
        if (isRecording != null) {
            String audioCall = (String) isRecording;
            if (audioCall.equals("1")) {
                HostInterfaceManager.getHostApplicationItf().addlog("needrecording");
                jsonPut(json, "needrecording", "1");
            }
        }
        WebRtcIIExpNotification msg = new WebRtcIIExpNotification();
        msg.setNotify_type(2001);
        msg.setMsg(json.toString());
        if (iceServers != null) {
            msg.setIceServers(iceServers);
        }
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(peer_info.getTopic_tome(), msg);
        isSending = false;
        Log.d("sub", "sendSdpAnswer:" + peer_info.getTopic_tome() + ":" + json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send answer");

    }

    /**
     * Sends one local candidate, with its m-line index, mid and SDP string under the keys label,
     * id and candidate, plus the group id.
     */
    private void sendLocalIceCandidate(FriendInfo peer_info, IceCandidate iceCandidate) {

        JSONObject json = new JSONObject();
        jsonPut(json, "type", "candidate");
        jsonPut(json, "label", iceCandidate.sdpMLineIndex);
        jsonPut(json, "id", iceCandidate.sdpMid);
        jsonPut(json, "candidate", iceCandidate.sdp);
        jsonPut(json, "groupId", getGroupId());
        WebRtcIIExpNotification msg = new WebRtcIIExpNotification();
        msg.setNotify_type(2001);
        msg.setMsg(json.toString());
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(peer_info.getTopic_tome(), msg);
        Log.d("sub", "sendLocalIceCandidate:" + json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send candidate");

    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIsCallOut(boolean isCallOut) {
        isCallOutModel = isCallOut;
    }

    public boolean isCallOut() {
        return isCallOutModel;
    }

    public LinkedList<IceServer> getIceServers() {
        return iceServers;
    }

    /**
     * When true, per-peer hang-ups keep the peer's connection open, and in device start mode
     * startCall connects to every matching friend instead of the one given.
     */
    boolean isamhg=false;

    public boolean isamhg() {
        return isamhg;
    }

    public void setIsamhg(boolean isamhg) {
        this.isamhg = isamhg;
    }

    public void setIceServers(LinkedList<IceServer> iceServers) {
        this.iceServers = iceServers;
    }

    /**
     * Stores the ICE servers for all connections and the remote SDP for this uid. Only the first
     * SDP per uid is kept; later ones are ignored until a hang-up or sendByeToService removes the
     * entry.
     */
    public void setSignalingParameters(long uid, LinkedList<IceServer> iceServers,
                                       SessionDescription remoteSdp) {
        this.iceServers = iceServers;
        if (sdpMap.get(uid) == null) {
            sdpMap.put(uid, remoteSdp);
        }

    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * Recreates the map if it was set to null, so callers never receive null.
     */
    public Map<Long, List<Attendant>> getAttendants() {
        if (attendants == null) {
            attendants = new HashMap<>();
        }
        return attendants;
    }

    /**
     * Replaces the attendant list for one uid; sendOfferSdp attaches it to the offer for that uid.
     */
    public void setAttendants(long uid, List<Attendant> attendants) {
        this.attendants.put(uid, attendants);
    }

    public AgencyCallListener getAgencyCallListener() {
        return agencyCallListener;
    }

    public void setAgencyCallListener(AgencyCallListener agencyCallListener) {
        this.agencyCallListener = agencyCallListener;
    }

    private AgencyCallListener agencyCallListener;  // 代开通话监听器，在 代开程序中 创建通话时上报

    public EmergentCallListener getEmergentCallListener() {
        return emergentCallListener;
    }

    public void setEmergentCallListener(EmergentCallListener emergentCallListener) {
        this.emergentCallListener = emergentCallListener;
    }

    private EmergentCallListener emergentCallListener;  // 紧急通话 监听器 ，创建通话时上报

    /**
     * Resets per-call flags and names; it is the last step of both full hang-ups.
     */
    private void disconnect() {
        callnamelist.clear();

        setConnected(false);
        setInVideoCall(false);

    }


    /**
     * perCall is invoked from sendOfferSdp with the peer's friend id before each offer is sent;
     * any exception it throws is printed and the offer still goes out.
     */
    public interface AgencyCallListener {
        void perCall(String friendId);

        boolean perBye(String friendId);
    }

    public interface EmergentCallListener {
        void perCall(String friendId);

        boolean perBye(String friendId);
    }

    /**
     * Receives the peer's topic when its 60-second wait expires.
     */
    public interface CallTimeOutListener {
        void getCallTimeOut(String result);
    }

    /**
     * Starts the network speed monitor and stats events at most once per call. A null client means
     * the call was already torn down, so nothing starts.
     */
    private void callConnected() {
        if (peerConnectionClient == null) {
            Log.w("sub", "Call is connected in " + "closed or error state");
            return;
        }
        if (!initMonitor) {
            netWorkSpeedUtils = new NetWorkSpeedUtils(mContext, monitorHandler);
            netWorkSpeedUtils.ShowNetSpeed();
            peerConnectionClient.getBaseState();
            peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
            initMonitor = true;
        }

    }

    /**
     * Stores the list by reference, so later removals in onRemoteDescription act on the list
     * passed in.
     */
    public void setRev_attent(List<Attendant> attendants1) {
        rev_attent = attendants1;
    }

    public List<Attendant> getRev_attent() {
        return rev_attent;
    }

    /**
     * Wraps JSONObject.put so callers need not handle a checked exception; a JSONException, such
     * as for a non-finite number, becomes a RuntimeException.
     */
    public static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Queues a remote candidate on the main looper. Before initCall marks the factory created,
     * candidates are buffered per uid in arrival order for onConnectedToRoomInternal to apply
     * after the remote offer. Afterwards they go straight to the client, or are dropped when the
     * client is null.
     */
    public void onRemoteIceCandidate(final long uid, final IceCandidate iceCandidate) {
        Handler mHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!peerConnectionCreated) {
                    if (iceCandidatesMap == null) {
                        iceCandidatesMap = new ConcurrentHashMap<>();
                    }
                    List<IceCandidate> candidate_list = iceCandidatesMap.get(uid);
                    if (candidate_list == null) {
                        candidate_list = new LinkedList<>();
                        iceCandidatesMap.put(uid, candidate_list);
                    }
                    candidate_list.add(iceCandidate);
                } else {
                    //调用相关方法
                    HostInterfaceManager.getHostApplicationItf().addlog("added RemoteIceCandidate:" + uid);
                    if (peerConnectionClient != null) {
                        peerConnectionClient.addRemoteIceCandidate(uid, iceCandidate);
                    }
                }

            }
        });

    }

    /**
     * Per-uid buffer of early remote candidates; created on first use, drained per peer in the
     * answer path, and cleared on hang-up.
     */
    private Map<Long, List<IceCandidate>> iceCandidatesMap;

    public interface AdjAngCmd {
        void adjAngMetod(String xout, String yout, byte b);
    }

    /**
     * Receives the pan commands built by onDataMes.
     */
    private AdjAngCmd adjAngCmd;

    public void setAdjAngCmd(AdjAngCmd adjAngCmd) {
        this.adjAngCmd = adjAngCmd;
    }

    /**
     * Ends the whole call on the UI thread. The hung-up flag is set first so in-flight callbacks
     * and heartbeat ticks stop; bye then goes to every peer before the peer list is cleared,
     * because sendByeAll reads that list. The tag is only logged.
     */
    public void hangUp(final int tag) {
        PingUtil.pingId++;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HostInterfaceManager.getHostApplicationItf().addlog("hungUp tag:" + tag);
                setHungup(true);
                localCandidateList = null;
                localSdp = null;
                // runOnUiThread runs the runnable at once when already on the UI thread, so the
                // byes are sent here, before peer_info_list is cleared below.
                sendByeAll();
                if (timerHeartBeat != null) {
                    timerHeartBeat.cancel();
                    timerHeartBeat = null;
                }
                lanOrport = null;
                try {
                    heartNumMap.clear();
                    sdpMap.clear();
                    calling_uids.clear();
                    rev_offer_uids.clear();
                    waitHandler = null;
                    // Raising the token makes pending wait messages stale; it wraps from 99999
                    // back to 1, so it never overflows.
                    if (waithandlerId == 99999) {
                        waithandlerId = 1;
                    } else {
                        waithandlerId = waithandlerId + 1;
                    }
                    waiting_uids.clear();
                } catch (Exception e) {
                }
                // Builds a string of the form "|id1|id2" from the peer ids for the byeall report;
                // this must happen before the list is cleared.
                String topics = "";
                for (FriendInfo f : peer_info_list) {
                    topics = topics + "|" + f.getFriend_id();
                }
                try {
                    //上报Log
                    UploadComonMethod.reportSignalling(groupId, HostInterfaceManager.getHostApplicationItf().get_me().getId() + "", topics + "", "byeall");
                } catch (Exception e) {
                }
                // Resetting the group id after the report makes the next offer generate a new one.
                groupId = "";
                if (sdpMap != null) {
                    sdpMap.clear();
                }
                if (peerConnectionClient != null) {
                    peerConnectionClient.close();
                    peerConnectionClient = null;
                }
                if (attendants != null) {
                    attendants.clear();
                }
                if (netWorkSpeedUtils != null) {
                    netWorkSpeedUtils.stopShowNetSpeed();
                    netWorkSpeedUtils = null;
                }
                initMonitor = false;
                isThreePartyCall = false;
                if (iceServers != null) {
                    iceServers.clear();
                    iceServers = null;
                }
                if (audioManager != null) {
                    audioManager.stop();
                    audioManager = null;
                }
                if (am != null) {
                    am = null;
                }
                if (iceCandidatesMap != null) {
                    iceCandidatesMap.clear();
                    iceCandidatesMap = null;
                }
                // With this false, remote candidates that arrive before the next initCall are
                // buffered again.
                peerConnectionCreated = false;
                if (timerHeartBeat != null) {
                    timerHeartBeat.cancel();
                    timerHeartBeat = null;
                }
                if (rootEglBase != null) {
                    rootEglBase = null;
                }
                if (cpuMonitor != null) {
                    cpuMonitor.pause();
                }

                //回调
                if (isMonitoringCall()) {
                    // In monitoring mode, the MonitoringCall stored under in_call in the global
                    // map receives bye, with a fallback to the instance for the group id, which
                    // was already reset to empty above. Otherwise both app callbacks get onBye
                    // with an empty id, and any exception is printed.
                    MonitoringCall monitoringCall = (MonitoringCall) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call");
                    if (monitoringCall == null) {
                        monitoringCall = MonitoringCall.getInstance(getInst().getGroupId());
                    }
                    if (monitoringCall == null) {
                        return;
                    }
                    monitoringCall.getBye("");
                } else {
                    try {
                        App.getInst().getCallBack().onBye("");
                        App.getInst().getXJBCallBack().onBye("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isSending = false;
                if (peer_info_list != null) {
                    peer_info_list.clear();
                }
                try {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("productId");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                disconnect();
            }
        });
    }

    /**
     * Ends one peer's part of the call on the UI thread: sends bye, drops the peer from the
     * heartbeat, SDP and tracking lists, closes its connection unless isamhg is set, notifies the
     * monitoring or app callbacks, and removes it from peer_info_list. When the client is already
     * null, it returns after the list cleanup.
     */
    public void hangUp(FriendInfo friendInfo, int tag) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HostInterfaceManager.getHostApplicationItf().addlog("hungUp tag:" + tag + " uid:" + friendInfo.getFriend_id());
                try {
                    sendBye(friendInfo);
                    heartNumMap.remove(friendInfo.getFriend_id());
                    sdpMap.remove(friendInfo.getFriend_id());
                    calling_uids.remove(friendInfo.getFriend_id());
                    rev_offer_uids.remove(friendInfo.getFriend_id());
                    waiting_uids.remove(friendInfo.getFriend_id());
                } catch (Exception e) {
                }
                if (peerConnectionClient == null) {
                    return;
                }
                if (!isamhg()) {
                    peerConnectionClient.close(friendInfo.getFriend_id());
                }
                //回调
                if (isMonitoringCall()) {
                    MonitoringCall monitoringCall = (MonitoringCall) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call");
                    if (monitoringCall == null) {
                        monitoringCall = MonitoringCall.getInstance(getInst().getGroupId());
                    }
                    if (monitoringCall == null) {
                        return;
                    }
                    monitoringCall.getBye(friendInfo.getFriend_id() + "");
                } else {
                    App.getInst().getCallBack().onBye(friendInfo.getTopic_tome() + "");
                    App.getInst().getXJBCallBack().onBye(friendInfo.getFriend_id() + "");
                }
                peer_info_list.remove(friendInfo);
            }
        });
    }

    /**
     * Decides how to end a peer reported lost by the heartbeat (tags 1 and 2) or by the wait
     * timeout (tag 3); the tag is only logged. A uid that is not in the peer list is ignored.
     */
    public void onChannelClose(long uid, int tag) {
        HostInterfaceManager.getHostApplicationItf().addlog("onChannelClose:tag=" + tag + " uid=" + uid);
        try {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("sub", "onChannelClose:");
                    FriendInfo friendInfo = null;
                    for (FriendInfo f : peer_info_list) {
                        if (f.getFriend_id() == uid) {
                            friendInfo = f;
                            break;
                        }
                    }
                    if (friendInfo == null) {
                        return;
                    }
                    // Once connected, or when calling out, the whole call ends if the peer count
                    // is at most the number of received attendants plus one; otherwise only this
                    // peer is dropped. Example: 2 peers and 1 attendant gives 2 <= 2, a full
                    // hang-up; 3 peers and 1 attendant gives 3 > 2, so only this peer goes. An
                    // incoming call that has not connected is ended whole.
                    if (isConnected() || isCallOut()) {
                        if (peer_info_list.size() <= (getRev_attent().size() + 1)) {
                            hangUp(2);
                        } else {
                            hangUp(friendInfo, 3);
                        }
                    } else {
                        hangUp(1);
                    }
                }
            });
        } catch (Exception e) {
            // If posting fails, for example when no Activity has been set, the call is torn down
            // directly on this thread.
            e.printStackTrace();
            hangUpByNoContext();
        }
    }

    /**
     * Each true result also writes a log line, so frequent checks show up in the host log.
     */
    public boolean isHungup() {
        if (isHungup) {
            HostInterfaceManager.getHostApplicationItf().addlog("already hangup");
        }
        return isHungup;
    }

    /**
     * Mirrors the state into the global map: callstatus is calling while the call is active and
     * absent once it is hung up.
     */
    public void setHungup(boolean b) {
        isHungup = b;
        if (!isHungup) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("callstatus", "calling");
        } else {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("callstatus");
        }
    }

    /**
     * Performs the same teardown as hangUp(int) on the caller's thread, but sends no bye, makes no
     * report and calls no callback; it is used when the UI thread cannot be reached.
     */
    public void hangUpByNoContext() {
        Log.e("sub", "hangUpByNoContext()");
        setHungup(true);
        localCandidateList = null;
        localSdp = null;
        if (timerHeartBeat != null) {
            timerHeartBeat.cancel();
            timerHeartBeat = null;
        }
        lanOrport = null;
        try {
            heartNumMap.clear();
            sdpMap.clear();
            calling_uids.clear();
            rev_offer_uids.clear();
            waitHandler = null;
            if (waithandlerId == 99999) {
                waithandlerId = 1;
            } else {
                waithandlerId = waithandlerId + 1;
            }
            waiting_uids.clear();
        } catch (Exception e) {
        }
        groupId = "";
        if (sdpMap != null) {
            sdpMap.clear();
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        if (attendants != null) {
            attendants.clear();
        }
        if (netWorkSpeedUtils != null) {
            netWorkSpeedUtils.stopShowNetSpeed();
            netWorkSpeedUtils = null;
        }
        initMonitor = false;
        isThreePartyCall = false;
        if (peer_info_list != null) {
            peer_info_list.clear();
        }
        if (iceServers != null) {
            iceServers.clear();
            iceServers = null;
        }

        isSending = false;
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
        if (am != null) {
            am = null;
        }
        if (iceCandidatesMap != null) {
            iceCandidatesMap.clear();
            iceCandidatesMap = null;
        }
        peerConnectionCreated = false;
        if (timerHeartBeat != null) {
            timerHeartBeat.cancel();
            timerHeartBeat = null;
        }
        if (rootEglBase != null) {
            rootEglBase = null;
        }
        if (cpuMonitor != null) {
            cpuMonitor.pause();
        }
        try {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("productId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        disconnect();
    }

    /**
     * Sends a hangup-type message with the group id to one peer. Unlike the other senders, it is
     * synchronized on the instance.
     */
    public synchronized void sendHangUpAll(FriendInfo peer_info) {

        JSONObject json = new JSONObject();
        jsonPut(json, "type", "hangup");
        jsonPut(json, "groupId", groupId);

        WebRtcIIExpNotification msg = new WebRtcIIExpNotification();
        msg.setNotify_type(2001);
        msg.setMsg(json.toString());
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(peer_info.getTopic_tome(), msg);

        Log.d("sub", "sendHangUpAll:" + peer_info.getTopic_tome() + ":" + json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send hangUp All");

    }

    /**
     * On the UI thread, sends one bye message object to every non-null listed peer.
     */
    public void sendByeAll() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                jsonPut(json, "type", "bye");

                WebRtcIIExpNotification msg = new WebRtcIIExpNotification();
                msg.setNotify_type(2001);
                msg.setMsg(json.toString());
                for (int i = 0; i < peer_info_list.size(); i++) {
                    if (peer_info_list.get(i) != null) {
                        HostInterfaceManager.getHostApplicationItf().addlog("send Bye " + peer_info_list.get(i).getFriend_id());
                        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(peer_info_list.get(i).getTopic_tome(), msg);
                    }
                }

                Log.d("sub", "sendBye:" + json.toString());
            }
        });

    }

    /**
     * Sends bye to one peer and stops its heartbeat; the other lists are left for the caller to
     * update.
     */
    public void sendBye(FriendInfo peer_info) {

        JSONObject json = new JSONObject();
        jsonPut(json, "type", "bye");
        WebRtcIIExpNotification msg = new WebRtcIIExpNotification();
        msg.setNotify_type(2001);
        msg.setMsg(json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send Bye " + peer_info.getFriend_id());
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(peer_info.getTopic_tome(), msg);
        heartNumMap.remove(peer_info.getFriend_id());
    }

    /**
     * Sends bye to a raw topic without touching any call state.
     */
    public void sendBye(String topic) {

        JSONObject json = new JSONObject();
        jsonPut(json, "type", "bye");
        WebRtcIIExpNotification msg = new WebRtcIIExpNotification();
        msg.setNotify_type(2001);
        msg.setMsg(json.toString());
        HostInterfaceManager.getHostApplicationItf().addlog("send Bye " + topic);
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, msg);
    }

    /**
     * Replays the cached local candidates to a peer on the UI thread; does nothing after ICE
     * connected or hang-up, when the cache is null.
     */
    public void reSendCandidate(FriendInfo peer_info) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (localCandidateList != null) {
                    for (IceCandidate iceCandidate : localCandidateList) {
                        sendLocalIceCandidate(peer_info, iceCandidate);
                    }
                }
            }
        });

    }

    /**
     * Resends the cached local offer through sendOfferSdp, so one-shot flags consumed by the first
     * send are not included. Nothing is sent without a cached offer or after a hang-up.
     */
    public void reSendOffer(FriendInfo peer_info) {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("sub", "reSending " + (localSdp != null ? localSdp.type : null) + ", delay=" + delta + "ms");
                if (isHungup()) {
                    return;
                }
                if (localSdp != null) {
                    sendOfferSdp(peer_info, localSdp);
                }
            }
        });

    }

    /**
     * Builds the monitoring line and the optional performance upload from two stats snapshots: the
     * baseline stored in the global map and the current reports. It returns at once when no
     * baseline is stored; otherwise it ends by storing the current reports as the next baseline.
     * Any exception is swallowed.
     */
    public void updateEncoderStatistics(final StatsReport[] reports) {
        try {
            StringBuilder encoderStat = new StringBuilder(128);
            StringBuilder resultBwe = new StringBuilder();
            StringBuilder info = new StringBuilder();
            StringBuilder send_info1 = new StringBuilder();
            StringBuilder rcv_info2 = new StringBuilder();
            monitorStrBuffer = new StringBuffer();
            Object obj_baseline_reports = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("baselineReport");
            if (obj_baseline_reports == null) {
                return;
            }

            StatsReport[] baselineReport = (StatsReport[]) obj_baseline_reports;
            String bweCompositeKey = "bweforvideo";
            String bweTargetBrKey = "googTargetEncBitrate";
            String bweActualBrKey = "googActualEncBitrate";
            String fpsKey = null;
            double packetSentDelta = 0;
            double packetReceiveDelta = 0;
            double packetsLost = 0;
            double packetsSend = 0;
            double packetsReceive = 0;
            String bitRateString = null;
            String acutalBitString = null;
            int count1 = baselineReport.length;
            for (int i = 0; i < count1; i++) {
                StatsReport report = baselineReport[i];
                // From the baseline, only the sent video track (track id containing ARDAMSv0) and
                // received streams with a frame width are read. Their packetsSent and
                // packetsReceived are taken after the goog prefix is stripped from value names.
                if (report.type.equals("ssrc") && report.id.contains("ssrc")
                        && report.id.contains("send")) {
                    Map<String, String> reportMap = getReportMap(report);
                    String trackId = reportMap.get("googTrackId");
                    if (trackId != null && trackId.contains("ARDAMSv0")) {
                        fpsKey = reportMap.get("googFrameRateSent");
                        send_info1.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            String name = value.name.replace("goog", "");
                            if (name.equals("packetsSent")) {
                                packetSentDelta = Double.valueOf(value.value);
                            }
                            send_info1.append(name).append("=").append(value.value)
                                    .append("\n");
                        }
                    }
                } else if (report.type.equals("ssrc") && report.id.contains("ssrc")
                        && report.id.contains("recv")) {
                    Map<String, String> reportMap = getReportMap(report);
                    String width = reportMap.get("googFrameWidthReceived");
                    if (width != null) {
                        rcv_info2.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            String name = value.name.replace("goog", "");
                            if (name.equals("packetsReceived")) {
                                packetReceiveDelta = Double.valueOf(value.value);
                            }

                            rcv_info2.append(name).append("=").append(value.value)
                                    .append("\n");
                        }
                    }
                }
            }
            int count2 = reports.length;
            // The current snapshot adds packetsLost, the bandwidth estimate report with target and
            // actual encoder bitrate, and the active candidate pair. Where several reports of one
            // kind match, the last one's values are kept.
            for (int index = 0; index < count2; ++index) {
                StatsReport report = reports[index];
                if (report.type.equals("ssrc") && report.id.contains("ssrc")
                        && report.id.contains("send")) {
                    Map<String, String> reportMap = getReportMap(report);
                    String trackId = reportMap.get("googTrackId");
                    if (trackId != null && trackId.contains("ARDAMSv0")) {
                        fpsKey = reportMap.get("googFrameRateSent");
                        send_info1.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            String name = value.name.replace("goog", "");
                            if (name.equals("packetsLost")) {
                                packetsLost = Double.valueOf(value.value);
                            }
                            if (name.equals("packetsSent")) {
                                packetsSend = Double.valueOf(value.value);
                            }
                            send_info1.append(name).append("=").append(value.value)
                                    .append("\n");
                        }
                    }
                } else if (report.type.equals("ssrc") && report.id.contains("ssrc")
                        && report.id.contains("recv")) {
                    Map<String, String> reportMap = getReportMap(report);
                    String width = reportMap.get("googFrameWidthReceived");
                    if (width != null) {
                        rcv_info2.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            String name = value.name.replace("goog", "");
                            if (name.equals("packetsReceived")) {
                                packetsReceive = Double.valueOf(value.value);
                            }
                            rcv_info2.append(name).append("=").append(value.value)
                                    .append("\n");
                        }
                    }
                } else if (report.id.equals(bweCompositeKey)) {
                    Map<String, String> reportMap = getReportMap(report);
                    String bitRate = reportMap.get(bweTargetBrKey);
                    bitRateString = bitRate;
                    String acutalBit = reportMap.get(bweActualBrKey);
                    acutalBitString = acutalBit;
                    resultBwe.append(report.id).append("\n");
                    for (StatsReport.Value value : report.values) {
                        String name = value.name.replace("goog", "").replace(
                                "Available", "");
                        resultBwe.append(name).append("=").append(value.value)
                                .append("\n");
                    }
                } else if (report.type.equals("googCandidatePair")) {
                    Map<String, String> reportMap = getReportMap(report);
                    String activeConnection = reportMap.get("googActiveConnection");
                    if (activeConnection != null && activeConnection.equals("true")) {
                        info.append(report.id).append("\n");
                        for (StatsReport.Value value : report.values) {
                            String name = value.name.replace("goog", "");
                            info.append(name).append("=").append(value.value)
                                    .append("\n");
                        }
                    }
                }
            }
            // Frame rate and bitrate lines are added only when video calls are enabled in
            // PeerConnectionParameters.
            if (PeerConnectionParameters.videoCallEnabled) {
                if (fpsKey != null) {
                    monitorStrBuffer.append("FPS:" + fpsKey).append(",");
                    encoderStat.append("Fps:  ").append(fpsKey).append("\n");
                }
                if (bitRateString != null) {
                    encoderStat.append("Target BR: ");
                    encoderStat.append(bitRateString).append("\n");
                }
                if (acutalBitString != null) {
                    encoderStat.append("Actual BR: ");
                    encoderStat.append(acutalBitString).append("\n");
                }
            }
            StringBuffer cpuStr = new StringBuffer();
            try {
                if (cpuMonitor != null) {

                    cpuStr.append("Cpu Current Usage:" + cpuMonitor.getCpuUsageCurrent());
                    cpuStr.append(";");
                    cpuStr.append("Cpu Average Usage:" + cpuMonitor.getCpuUsageAverage());
                    monitorStrBuffer.append("CPU%: ")
                            .append(cpuMonitor.getCpuUsageCurrent())
                            .append("/")
                            .append(cpuMonitor.getCpuUsageAverage())
                            .append(",");
                    encoderStat.append("CPU%: ")
                            .append(cpuMonitor.getCpuUsageCurrent())
                            .append("/")
                            .append(cpuMonitor.getCpuUsageAverage())
                            .append(". Freq: ")
                            .append(cpuMonitor.getFrequencyScaleAverage());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DecimalFormat df = new DecimalFormat("0.0000");
            String result="";
            try {
                // The loss figure sent out is packetsLost divided by packetsSent from the current
                // send report, formatted to four decimals: 3 lost of 600 sent gives 0.0050.
                double packetsSentSinceBaseline = packetsSend - packetSentDelta;
                result = df.format((packetsSentSinceBaseline - (packetsReceive - packetReceiveDelta)) / packetsSentSinceBaseline);
                double percent = packetsLost/packetsSend;
                result = df.format(percent);
                monitorStrBuffer.append("packetsLost: ").append(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Storing the current reports makes the next pass compare against this one.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("baselineReport", reports);
            String netSpeed = netWorkSpeedUtils.showNetSpeed();

            // With UploadMonitor set to "1", timenum steps through 1, 2, 3, 4 and 5; the pass that
            // finds 5 uploads and resets it to 1, so performance is uploaded on every fifth stats
            // callback.
            if(PreferenceUtil.getInstance().getString("UploadMonitor", "0").equals("1")){
                if (timenum>=5) {
                    UploadComonMethod.reportPerformance(groupId, HostInterfaceManager.getHostApplicationItf().get_me().getId() + "", "", result, fpsKey, cpuStr.toString(), netSpeed);
                }
                if (timenum==5){
                    timenum=1;
                }else{
                    timenum = timenum +1;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flattens a report's values into a name-to-value map; when a name repeats, the last value is
     * kept.
     */
    private Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }

    /**
     * Replaced on each stats pass with a line such as FPS:x,CPU%: cur/avg,packetsLost: r, so
     * readers get the buffer from the latest pass.
     */
    private StringBuffer monitorStrBuffer = new StringBuffer();

    public StringBuffer getMonitorStrBuffer() {
        return monitorStrBuffer;
    }

    /**
     * Needs a live client; the field is null before initCall and after any full hang-up.
     */
    public void setVideoEnabled(boolean isEnabled) {
        peerConnectionClient.setVideoEnabled(isEnabled);
    }

    /**
     * Starts a connection on the UI thread after initCall; isSending stays true until the offer or
     * answer is sent. The renderer is set up again with the shared EGL context, and any failure
     * there is ignored.
     */
    public void startCall(final SurfaceViewRenderer surfaceViewRenderer, final FriendInfo friendInfo, final boolean isOffer) {
        isSending = true;
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    surfaceViewRenderer.init(rootEglBase.getEglBaseContext(), null);
                    surfaceViewRenderer.setEnableHardwareScaler(true);
                    surfaceViewRenderer.setZOrderMediaOverlay(true);
                } catch (Exception e) {
                }

                // With isamhg set in device start mode, the given friend is not used. Instead,
                // every friend whose flag, masked to its low six bits, equals 0x0A or 0x0B is
                // connected, with the one that shares this user's phone number first. Any
                // exception ends the loop silently.
                if (isamhg()&&PluginCommon.start_mode.equals("obtenix.device")) {
                    List<FriendInfo> friendInfoList = HostInterfaceManager.getHostApplicationItf().get_friendList();
                    try {
                        List<FriendInfo> rev_other = new ArrayList<>();
                        for (FriendInfo friendInfo : friendInfoList) {
                            if (( friendInfo.getFriend_flag() & 0x3F) == 0x0A || ( friendInfo.getFriend_flag() & 0x3F) == 0x0B ) {
                                if (friendInfo.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
                                    rev_other.add(0, friendInfo);
                                } else {
                                    rev_other.add(friendInfo);

                                }
                            }
                        }
                        if(rev_other.size()>0){
                            for (FriendInfo friendInfo1 : rev_other) {
                                onConnectedToRoomInternal(surfaceViewRenderer, friendInfo1, isOffer);
                            }
                        }

                    } catch (Exception e) {
                    }
                }else {
                    onConnectedToRoomInternal(surfaceViewRenderer, friendInfo, isOffer);
                }
            }
        });
    }

    public void cameraSwitch() {
        // Switching needs at least two cameras and a live client.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.switchCamera();
        }
    }

    /**
     * Acts on the voice-call stream and shows the system volume UI; does nothing until initAudio
     * has set am.
     */
    public void adjustRaiseVolume() {
        if (am != null) {
            am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    public void adjustLowerVolume() {
        if (am != null) {
            am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Starts the call audio manager and caches the platform AudioManager; mContext must already
     * have been set by initCall. Device change events go to an empty handler.
     */
    public void initAudio() {
        HostInterfaceManager.getHostApplicationItf().releaseMediaPlayerInstance();
        audioManager = CallAudioManager.create(HostInterfaceManager.getHostApplicationItf().getApplication());

        Log.d("SDK", "Starting the audio manager...");
        audioManager.start(new CallAudioManager.AudioDeviceListener() {
            // This method will be called each time the number of available audio
            // devices has changed.
            @Override
            public void onAudioDeviceChanged(
                    CallAudioManager.AudioDevice audioDevice, Set<CallAudioManager.AudioDevice> availableAudioDevices) {
                onAudioManagerDevicesChanged(audioDevice, availableAudioDevices);
            }
        });
        am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setSpeakerOn(boolean isOn) {
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(isOn);
        }
    }

    /**
     * Topics of all listed peers in list order, passed to the invite callback.
     */
    public List<String> getOther_token() {
        List<String> other_token = new ArrayList<>();
        for (FriendInfo f : peer_info_list) {
            other_token.add(f.getTopic_tome());
        }
        return other_token;
    }

    public boolean isInVideoCall() {

        return inVideoCall;
    }


    public void setInVideoCall(boolean b) {
        inVideoCall = b;

    }

    /**
     * Returns the name of the first peer with this topic, or an empty string when none matches.
     */
    public String getFriendNameById(String topic_tome) {
        for (FriendInfo f : peer_info_list) {
            if (f.getTopic_tome().equals(topic_tome)) {
                return f.getUser_name();
            }
        }
        return "";
    }

    /**
     * Linear search by friend id; returns null when no peer matches.
     */
    public FriendInfo getPeerInfoById(Long uid) {
        for (int i = 0; i < peer_info_list.size(); i++) {
            if (peer_info_list.get(i).getFriend_id() == uid) {
                return peer_info_list.get(i);
            }
        }
        return null;
    }

    /**
     * Updates every listed peer with this id and skips null entries.
     */
    public void setDev_state(Long uid, String status) {
        if (peer_info_list != null) {
            for (int i = 0; i < peer_info_list.size(); i++) {
                if (peer_info_list.get(i) != null) {
                    if (uid == peer_info_list.get(i).getFriend_id()) {
                        peer_info_list.get(i).setDev_status(status);
                    }
                }
            }
        }
    }

    public Activity getmContext() {
        return mContext;
    }

    public boolean isMonitoringCall() {
        return isMonitoringCall;
    }

    public void setMonitoringCall(boolean monitoringCall) {
        isMonitoringCall = monitoringCall;
    }

    /**
     * Expects text whose second slash-separated field is a uid; for example, "x/42" checks 42.
     * Returns true if that uid has a connection in calling_uids; an empty list, a missing field or
     * a non-number gives false.
     */
    public boolean isAreadyCall(String s) {
        if (calling_uids != null) {
            try {
                for (Long uid : calling_uids) {
                    String[] ss = s.split("\\/");
                    long other_uid = Long.valueOf(ss[1]).longValue();
                    if (uid == other_uid) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public CallTimeOutListener getCallTimeOutListener() {
        return callTimeOutListener;
    }

    public void setCallTimeOutListener(CallTimeOutListener callTimeOutListener) {
        this.callTimeOutListener = callTimeOutListener;
    }
    /**
     * True once a second peer is listed when a connection reaches ICE connected; reset by both
     * full hang-ups.
     */
    public boolean isThreePartyCall() {
        return isThreePartyCall;
    }
}
