package com.obtenix.qmsdk.monitoringcall;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.apprtc.RTCConnection;
import com.renbenix.plugin.substitute.entity.Attendant;
import com.renbenix.plugin.substitute.entity.FriendVideoBean;
import com.obtenix.qmsdk.notification.impl.FlashlightOpenNotificationProc;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

public class MonitoringCall implements FlashlightOpenNotificationProc.SwitchLensProcessItf {

    static boolean iscall;
    private int handlerid = 0;
    SurfaceViewRenderer localrenderer;
    private Activity context;
    private Timer timer = null;
    private TimerTask task;


    private int TimeNum = 40;
    private Handler bluetoothHandler;
    private Handler closeCallHandler;
    private boolean iceConnected = false;


    private List<FriendVideoBean> peer_list = new ArrayList<>();
    private List<FriendInfo> needAnswerList = new ArrayList<>();

    long speed;


    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted every second by the initCall timer. TimeNum starts at 40 and counts down
                // to 1, so byeAll first runs about 39 s after initCall. It repeats each tick until
                // getConnected or getBye cancels the timer.
                case 4:
                    if (TimeNum != 1) {
                        TimeNum--;
                    } else {
                        QMCoreApi.byeAll();
                    }
                    break;
                // Hangs up the call posted by initCall 40 s after start when the first peer's flag
                // is 11. accept removes it.
                case 8:
                    QMCoreApi.byeAll();
                    break;
                // Uses the same countdown as message 4.
                case 10:
                    if (TimeNum != 1) {
                        TimeNum--;
                    } else {
                        QMCoreApi.byeAll();
                    }
                    break;
                // Auto-answer posted 3 s after initCall. accept removes it so it cannot answer
                // twice.
                case 12:
                    accept();
                    break;
                case 2:
                    Log.e("sub", "other_person_calling++++++");
                    break;
                case 3:
                    Log.e("sub","对方已挂断");
                    break;
            }
        }

        ;
    };
    private Timer timerForAutoHideToolBar;


    private void callBusyBuySelf() {
        handlerid++;
        Notification notify = new Notification();
        notify.setNotify_type(1005);
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome(), notify);
    }

    /**
     * The lock is kept in the host global map under "call_lock", so every static accessor guards
     * "in_call" with the same lock.
     */
    private static Lock getLock() {
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_lock") == null) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("call_lock", new ReentrantLock());

        }
        return (Lock) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_lock");

    }

    public static MonitoringCall createInstance(FriendInfo info) {
        return createInstance(info, false);
    }

    public static MonitoringCall changeInstance() {
        Log.d("sub", "CallFragment changeInstance");
        // Walks experienceList. Once an entry is found among the current peers, the next entry in
        // the list is added to the call and the current call is returned. For example, with list
        // [A, B, C] and B in the call, C is added. Returns null when there is no call, no match,
        // or the match is the last entry.
        getLock().lock();
        try {
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call") != null) {
                MonitoringCall call = (MonitoringCall) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call");

                List<FriendInfo> list = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                boolean isExperience = false;
                if (list != null) {
                    for (FriendInfo info : list) {
                        if (isExperience) {
                            CallUtils.getInst().addPeerInfo(info);
                            return call;
                        }
                        if (CallUtils.getInst().getPeerInfoById(info.getFriend_id()) != null) {
                            isExperience = true;
                        }
                    }
                }
            }
            return null;
        } finally {
            getLock().unlock();
        }

    }

    public static MonitoringCall createInstance(FriendInfo info, boolean changecall) {
        Log.d("sub", "CallFragment createInstance");
        getLock().lock();
        try {
            // At most one call is kept, under "in_call".
            MonitoringCall call = (MonitoringCall) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call");
            Log.e("sub", "CallFragment createInstance:" + call);
            if (call == null) {
                call = new MonitoringCall();
                if (CallUtils.getInst().getPeerInfoById(info.getFriend_id()) == null) {
                    CallUtils.getInst().addPeerInfo(info);
                }
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("in_call", call);
                return call;
            } else {
                // 已有其它人呼叫
                if (CallUtils.getInst().getPeerInfoById(info.getFriend_id()) != null) {
                    return null;
                } else if (changecall) {
                    if (CallUtils.getInst().getPeerInfoById(info.getFriend_id()) == null) {
                        CallUtils.getInst().addPeerInfo(info);
                    }
                    return call;
                } else {
                    return null;
                }
            }
        } finally {
            getLock().unlock();
        }

    }

    public static MonitoringCall getInstance(String gId) {
        Log.d("sub", "CallFragment getInstancegId");
        getLock().lock();
        try {

            MonitoringCall call = (MonitoringCall) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call");

            // Returns null for a null or empty id or a group other than the current one. With a
            // matching id it can still return null if there is no call.
            if (gId == null || gId.equals("")) {
                return null;
            }

            if (!gId.equals(CallUtils.getInst().getGroupId())) {
                return null;
            }
            return call;
        } finally {
            getLock().unlock();
        }
    }

    public static MonitoringCall getInstance(long uId) {
        Log.d("sub", "CallFragment getInstanceuid");
        getLock().lock();
        try {
            MonitoringCall call = (MonitoringCall) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call");

            if (call == null) {
                return null;
            }
            if (CallUtils.getInst().getPeerInfoById(uId) == null) {
                return null;
            }
            return call;
        } finally {
            getLock().unlock();
        }
    }

    public static MonitoringCall getInstance() {
        Log.d("sub", "CallFragment getInstance");
        getLock().lock();
        try {
            MonitoringCall call = (MonitoringCall) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call");

            return call;
        } finally {
            getLock().unlock();
        }

    }

    public static void releaseInst() {
        Log.d("sub", "CallFragment releaseInst");
        getLock().lock();
        try {
            // Clears the monitoring flag before the instance is dropped, both under the call lock.
            CallUtils.getInst().setMonitoringCall(false);

            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("in_call");
        } finally {
            getLock().unlock();
        }

    }

    private Context getContext() {
        // Prefers the current "main_that" activity each time and falls back to the last one seen.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that") != null) {
            context = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
        }
        return context;
    }

    public void initCall() {
        // Registers this call so lens-switch notifications reach switchlens.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iSwitchLensProcessItf", this);
        TimeNum = 40;
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bgcallProcessShow") != null) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("bgcallProcessShow");
        }
        iceConnected = false;
        int width = 320;
        int height = 240;
        try {
            // "vedioModel" scales 320x240 by the model number, so 2 gives 640x480. Model 4 gives
            // 1280x720 and 6 gives 1920x1080. A value that is not a number throws before width is
            // set, so it stays 320x240.
            int model = Integer.parseInt(PreferenceUtil.getInstance().getString("vedioModel", "1"));
            width = 320 * model;
            height = 240 * model;
            switch (model) {
                case 4:
                    height = 720;
                    break;
                case 6:
                    height = 1080;
                    break;
            }
        } catch (Exception ex) {
            height = 240;
            HostInterfaceManager.getHostApplicationItf().addlog("vedioModel error");
        }




        localrenderer = new SurfaceViewRenderer(getContext());
        QMCoreApi.initCall((Activity) getContext(), width, height, localrenderer);
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 4;
                myHandler.sendMessage(message);
            }
        };

        timer = new Timer();
        timer.schedule(task, 0, 1000);
        try {
            CallUtils.getInst().stopAudio();
        } catch (Exception e) {
        }
        // With no peer there is nothing to ring, so the call ends at once.
        if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
            QMCoreApi.byeAll();
        } else {
            int status = 0;
            Log.d("sub", "callin>utype:" + CallUtils.getInst().getPeer_info_list().get(0).getUser_type() + ",uflag:" + (CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f));
            if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_type() == 1) {

                status = CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f;
            } else if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_type() == 2) {

                status = CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f;
            }

            boolean isAutoAnswer = true;
            Log.e("sub", "PreferenceUtil.getInstance().getString(\"isASAutoAnswer\", \"0\")=" + PreferenceUtil.getInstance().getString("isASAutoAnswer", "0"));
            // Only "0" turns auto-answer off; any other stored value turns it on.
            if (PreferenceUtil.getInstance().getString("isASAutoAnswer", "0").equals("0")) {
                isAutoAnswer = false;
            } else {
                isAutoAnswer = true;
            }
            // Flag 11, after masking with 0x3f, never auto-answers and hangs up after 40 s
            // instead.
            if ((CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f) == 11) {
                myHandler.sendEmptyMessageDelayed(8, 40000);

            } else {
                if (isAutoAnswer) {
                    myHandler.sendEmptyMessageDelayed(12, 3000);
                }
            }
        }


        QMCoreApi.addAdjAngMethod(new CallUtils.AdjAngCmd() {
            @Override
            public void adjAngMetod(String dx, String dy, byte cmd) {
                // Angle commands are dropped when no call is active or the "robot" function is on.
                // Otherwise they are forwarded to the bluetooth handler as message 11101.
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("in_call") == null || QMCoreApi.judgeFunction("robot")) {
                    return;
                }
                Message msg = new Message();
                msg.what = 11101;

                Bundle data = new Bundle();
                data.putByte("cmd", cmd);
                data.putString("strDx", dx);
                data.putString("strDy", dy);
                msg.setData(data);
                getBluetoothHandler().sendMessage(msg);
            }
        });
        // Resets the generation counter when it reaches 214748, before it can grow without bound.
        if (handlerid == 214748) {
            handlerid = 0;
        }
    }


    private Handler getBluetoothHandler() {
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bluetoothHandler") != null) {
            bluetoothHandler = (Handler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bluetoothHandler");
        }
        return bluetoothHandler;

    }

    private void sendOfferSdp(FriendInfo peer_info, SessionDescription sdp) {
        boolean isOgservice = false;
        List<FriendInfo> obList = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
        if (obList != null) {
            for (FriendInfo ob : obList) {
                if (ob.getFriend_id() == peer_info.getFriend_id()) {
                    isOgservice = true;
                }
            }
        }

        if (isOgservice) {
            if (closeCallHandler == null) {
                // Created once on the main looper and reused, so every pending check compares
                // against the same handlerid.
                closeCallHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        // Generation check: the 10 s message runs callBusyBuySelf only if
                        // handlerid has not changed since it was posted. Any later getAccept,
                        // getConnected, getBye or callBusyBuySelf bumps handlerid, so the pending
                        // check is skipped. For example, post with what=6, then an accept makes it
                        // 7, and the check does nothing.
                        if (msg.what == handlerid) {
                            callBusyBuySelf();
                        }

                        return false;
                    }
                });
            }
            // Bumping before posting invalidates any earlier check still queued, so only the
            // newest 10 s check can send the self-notify.
            handlerid++;
            closeCallHandler.sendEmptyMessageDelayed(handlerid, 10000);
        }
    }


    private void setSamplingrate(String sam) {

    }

    private void setResolvingpower(String wid, String hei, String fra) {
        if (RTCConnection.getInstance() != null) {
            // Integer.parseInt throws on strings that are not numbers, so all three values must be
            // numeric.
            RTCConnection.getInstance().changeCaptureFormat(Integer.parseInt(wid), Integer.parseInt(hei), Integer.parseInt(fra));
        }
    }

    private void hornReceiverSwitch(boolean state) {
        CallUtils.getInst().setSpeakerOn(state);
    }


    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    private void openOrCloseCamera(boolean state) {
        if (RTCConnection.getInstance() != null) {
            RTCConnection.getInstance().setVideoEnabled(state);
        }

    }

    private void openOrCloseMic(boolean state) {
        if (RTCConnection.getInstance() != null) {
            RTCConnection.getInstance().setLocalAudioEnabled(state);
        }
    }

    private void openOrCloseHorn(boolean state) {
        if (RTCConnection.getInstance() != null) {
            RTCConnection.getInstance().setAudioEnabled(state);
        }
    }

    private Timer bandWidthDetectionTimer = new Timer();
    BandWidthDetectionTask bandWidthDetectionTask = new BandWidthDetectionTask();
    private Handler lowBandWidthNotifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            HostInterfaceManager.getHostApplicationItf().addlog("Low BandWidth speed:" + speed);
            // The first low reading stops detection for the rest of the call. The timer is nulled
            // so getConnected and getBye skip it.
            if (bandWidthDetectionTimer != null) {
                bandWidthDetectionTimer.cancel();
                bandWidthDetectionTimer = null;
            }
        }
    };


    class BandWidthDetectionTask extends TimerTask {
        private boolean isRunning;

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        public void run() {
            showNetSpeed();
        }

        public void setIsRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
    }

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    boolean three_party_calls = false;

    private void showNetSpeed() {
        long nowTotalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Gives KB/s, since the count is in KB and the interval in ms. For example, 90 KB over
        // 6000 ms gives 90*1000/6000 = 15, which is below 20 and reported as low.
        speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换

        if (speed < 20) {
            lowBandWidthNotifyHandler.sendEmptyMessage(0);
        }

        lastTotalRxBytes = nowTotalRxBytes;
        lastTimeStamp = nowTimeStamp;
    }

    private long getTotalRxBytes() {
        long t = TrafficStats.getUidRxBytes(((Activity) getContext()).getApplicationInfo().uid);
        // The per-uid count only decides whether stats are supported, in which case the result is
        // 0. The returned value is the device-wide received total, in KB.
        return t == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

    public void accept() {
        isaccept = true;
        // Cancels any pending auto-hangup and auto-answer, since the call is now being answered.
        myHandler.removeMessages(8);
        myHandler.removeMessages(12);
        if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
            return;
        }
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            CallUtils.getInst().setSending(true);
            Log.e("sub", "sendSdpAnswer=" + CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome());
            SurfaceViewRenderer remoteView = new SurfaceViewRenderer(getContext());
            peer_list.add(new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), null, remoteView));
            QMCoreApi.acceptCall(CallUtils.getInst().getPeer_info_list().get(0), remoteView);
            for (FriendInfo info : getNeedAnswerList()) {
                // The break right after remove ends the loop before the iterator can throw
                // ConcurrentModificationException.
                if (info.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                    getNeedAnswerList().remove(info);
                    break;
                }
            }
        }

        // Peers that invited before this accept are answered now.
        if (getNeedAnswerList().size() > 0) {
            sendNeedAnswer();
        }

        if (needAnswerList != null) {

            Log.e("sub", "needAnswer:" + needAnswerList.size());

            for (FriendInfo fInfo : needAnswerList) {
                Log.e("sub", "needAnswer:" + fInfo.getFriend_id());
            }
        }

        if (CallUtils.getInst().getRev_attent() != null && CallUtils.getInst().getRev_attent().size() > 0) {
            List<Attendant> attentRemove = new ArrayList<Attendant>();

            for (final Attendant att : CallUtils.getInst().getRev_attent()) {
                // A null, empty or "SENDOFFER" flag gets an offer. Handled attendants are
                // collected and removed after the loop so the list is not changed while it is
                // being iterated.
                if (att.getFlag() == null || att.getFlag().equals("") || att.getFlag().trim().equals("SENDOFFER")) {
                    final FriendInfo other_peer_info = CallUtils.getInst().getPeerInfoById(att.getUid());

                    if (other_peer_info != null) {
                        Log.e("sub", "sendSdpOffer=" + other_peer_info.getTopic_tome());
                        SurfaceViewRenderer viewrn = otherPeerConnection(CallUtils.getInst().getPeer_info_list(), other_peer_info);
                        if (viewrn != null) {
                            QMCoreApi.inviteOtherCall(viewrn, other_peer_info,null);
                        }
                        attentRemove.add(att);
                    }
                }
            }
            for (Attendant atr : attentRemove) {
                CallUtils.getInst().getRev_attent().remove(atr);
            }
        }
        // Safe to clear after sendNeedAnswer because each queued runnable keeps its own
        // FriendInfo.
        needAnswerListClear();
        CallUtils.getInst().initAudio();

    }

    private void needAnswerListClear() {
        needAnswerList.clear();
    }

    public List<FriendInfo> getNeedAnswerList() {
        return needAnswerList;
    }

    public boolean isAccept() {
        return isaccept;
    }

    public SurfaceViewRenderer otherPeerConnection(List<FriendInfo> peer_info_list, final FriendInfo other_peer_info) {
        Log.e("sub", "create=" + other_peer_info.getUser_name());
        // A peer that already has a renderer is not added again.
        for (FriendVideoBean fvb : peer_list) {
            if (fvb.getFriendInfo().getFriend_id() == other_peer_info.getFriend_id()) {
                HostInterfaceManager.getHostApplicationItf().addlog("already call:" + other_peer_info.getFriend_id());
                return null;
            }
        }
        try {
            for (int fk = 0; fk < peer_info_list.size(); fk++) {
                if (peer_info_list.get(fk)!=null) {
                    if (other_peer_info.getFriend_id() == peer_info_list.get(fk).getFriend_id()) {
                        final SurfaceViewRenderer remoteView = new SurfaceViewRenderer(getContext());
                        peer_list.add(new FriendVideoBean(other_peer_info, null, remoteView));
                        return remoteView;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //需要发送的  needAnswer集合
    public void sendNeedAnswer() {
        for (final FriendInfo temp : needAnswerList) {
            if (temp != null) {
                CallUtils.getInst().setSending(true);
                Log.e("sub", "sendSdpAnswer=" + temp.getTopic_tome());
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CallUtils.getInst().isAreadyCall(temp.getTopic_tome())) {
                            Log.e("sub", "otherPeerConnection2=" + temp.getFriend_id());
                            SurfaceViewRenderer viewrn = otherPeerConnection(CallUtils.getInst().getPeer_info_list(), temp);
                            if (viewrn != null) {
                                QMCoreApi.acceptCall(temp, viewrn);
                            }
                        }
                    }
                });
            }
        }
    }


    public void setNeedAnswerList(FriendInfo other_peer_list) {
        // Invites are queued only before accept, with duplicates dropped by friend id. After
        // accept they are handled directly in getInvite.
        if (!isAccept()) {
            long friendId = other_peer_list.getFriend_id();
            boolean bAddAnswer = true;
            if (needAnswerList.size() > 0) {
                for (FriendInfo fInfo : needAnswerList) {
                    if (fInfo.getFriend_id() == friendId) {
                        bAddAnswer = false;
                        break;
                    }
                }
            }
            if (bAddAnswer) {
                needAnswerList.add(other_peer_list);
            }
        }
    }

    public void getInvite(String msgFrom, List<FriendInfo> peer_info_list) {
        try {
            for (int k = 0; k < peer_info_list.size(); k++) {
                // msgFrom must parse as a long; if it does not, the catch below swallows the
                // exception. Only the sender, and only if it is already a known peer, is handled.
                if (Long.valueOf(msgFrom) == peer_info_list.get(k).getFriend_id() && CallUtils.getInst().getPeerInfoById(peer_info_list.get(k).getFriend_id()) != null) {
                    if (isAccept()) {
                        // After accept, peers already in the call and the primary peer's topic are
                        // skipped.
                        if (CallUtils.getInst().isAreadyCall(peer_info_list.get(k).getTopic_tome()) || peer_info_list.get(k).getTopic_tome().equals(CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome())) {

                        } else {
                            Log.e("sub", "otherPeerConnection3=" + peer_info_list.get(k).getFriend_id());
                            SurfaceViewRenderer viewrn = otherPeerConnection(peer_info_list, peer_info_list.get(k));
                            if (viewrn != null) {
                                QMCoreApi.acceptCall(peer_info_list.get(k), viewrn);
                            }
                        }
                    } else {
                        setNeedAnswerList(peer_info_list.get(k));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //发起呼叫
    public void startCall() {
        // iscall is static, so a second startCall does nothing until a full getBye resets it.
        if (iscall) {
            return;
        }
        iscall = true;
        QMCoreApi.inviteCall(CallUtils.getInst().getPeer_info_list().get(0),null);
        SurfaceViewRenderer remoteView = new SurfaceViewRenderer(getContext());
        peer_list.add(new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), null, remoteView));
        HostInterfaceManager.getHostApplicationItf().addlog("呼出成功！");
    }

    // 接听成功了
    boolean isaccept = false;
    public boolean isFirstInvite = false;
    private String dev_rotation = "positive";

    public void getConnected(FriendInfo friendInfo) {
        Log.e("sub", "connected:" + friendInfo.getFriend_id());
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("WAITFSMS");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("startemCall");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecServices");
        openOrCloseHorn(false);
        handlerid++;
        // Only the first connection of the primary peer (index 0) ends the ring countdown and
        // starts bandwidth sampling. Later peers and repeat callbacks only clear the map keys and
        // bump handlerid.
        if (!iceConnected && friendInfo.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
            iceConnected = true;
            if (timer != null) {
                timer.cancel();
            }

            // The baseline is taken just before scheduling, so the first sample, 3 s later,
            // measures about 3 s of traffic. Later samples measure about 6 s each.
            lastTotalRxBytes = getTotalRxBytes();
            lastTimeStamp = System.currentTimeMillis();
            // A TimerTask can be scheduled only once, so isRunning keeps a second connect from
            // scheduling it again. The null check covers a timer already cancelled by a low
            // reading or by getBye.
            if (bandWidthDetectionTimer != null && !bandWidthDetectionTask.isRunning()) {
                bandWidthDetectionTimer.schedule(bandWidthDetectionTask, 3000, 6000);
                bandWidthDetectionTask.setIsRunning(true);
            }
        }
    }

    //收到忙线消息
    public void getBusy(String msg) {
        boolean isExperience = false;
        Notification n = JsonUtils.jsonToBean(msg, Notification.class);
        if (QMCoreApi.judgeFunction("nb")) {
            List<FriendInfo> list = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
            if (list != null) {
                for (FriendInfo info : list) {
                    if (info.getFriend_id() == n.getSenderUid()) {
                        isExperience = true;
                    }
                }
            }
        }

        if (isExperience) {
            boolean canContinue = false;
            // An "nb" busy from an experience peer moves the call to the next experience entry.
            // The offer and candidates are resent to the last entry of the peer list. Otherwise
            // the channel closes with 1003 or 1004.
            if (changeInstance() != null) {
                canContinue = true;
            }
            if (!canContinue) {
                CallUtils.getInst().onChannelClose(n.getSenderUid(), 1003);
            } else {
                CallUtils.getInst().reSendOffer(CallUtils.getInst().getPeer_info_list().get(CallUtils.getInst().getPeer_info_list().size() - 1));
                CallUtils.getInst().reSendCandidate(CallUtils.getInst().getPeer_info_list().get(CallUtils.getInst().getPeer_info_list().size() - 1));
            }

        } else {
            CallUtils.getInst().onChannelClose(n.getSenderUid(), 1004);
        }

    }

    public void getAccept(String from) {
        handlerid++;

    }


    //成员退出
    public void getBye(String userId) {
        Log.e("sub", "s==" + userId);
        // A non-empty id drops only that member's renderer. The break keeps removal safe during
        // iteration. An empty id tears down the whole call.
        if (!userId.equals("")) {
            for (FriendVideoBean remote : peer_list) {
                if (remote.getFriendInfo().getFriend_id() == Long.valueOf(userId)) {
                    remote.getRenderer().release();
                    peer_list.remove(remote);
                    break;
                }
            }
            return;
        }

        iscall = false;
        isaccept = false;
        three_party_calls = false;

        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ogServices");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("startemCall");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecServices");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iostimeout");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("callpostion");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "0");
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("timerHeart") != null) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("timerHeart");
        }
        // The timers are nulled after cancel so the later null checks skip them.
        if (bandWidthDetectionTimer != null) {
            bandWidthDetectionTimer.cancel();
            bandWidthDetectionTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            if (localrenderer != null) {
                localrenderer.release();
                localrenderer = null;
            }
            for (FriendVideoBean remote : peer_list) {
                remote.getRenderer().release();
            }
        } catch (Exception e) {
        }
        peer_list.clear();
        // Removes pending countdown, auto-hangup and auto-answer messages so none fire after the
        // teardown.
        myHandler.removeMessages(4);
        myHandler.removeMessages(8);
        myHandler.removeMessages(12);
        releaseInst();
        // The last bump voids any busy check still waiting in closeCallHandler.
        handlerid++;
    }


    @Override
    public void switchlens() {
        CallUtils.getInst().cameraSwitch();
    }

}
