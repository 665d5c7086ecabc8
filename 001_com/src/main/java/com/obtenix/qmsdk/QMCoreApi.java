package com.obtenix.qmsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.face2face.R;
import com.renbenix.common.IceServer;
import com.renbenix.common.Notification;
import com.renbenix.common.WebRtcIIExpNotification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.c2s.IceServerInfo;
import com.renbenix.common.c2s.RegistInfo;
import com.renbenix.plugin.substitute.entity.Attendant;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.FileUtils;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.PingUtil;
import com.obtenix.qmsdk.conversation.ConversationMethod;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;
import com.obtenix.qmsdk.listener.FriendListener;
import com.obtenix.qmsdk.listener.XJBVideoCallListener;
import com.obtenix.qmsdk.net.Utilities;
import com.obtenix.qmsdk.notification.impl.FriendGETOKNotificationProc;
import com.obtenix.qmsdk.plugin.HostNetImp;
import com.obtenix.qmsdk.plugin.QMRtcImp;
import com.obtenix.qmsdk.receiver.NetChangeReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.webrtc.SurfaceViewRenderer;

/**
 * SDK 对外接口: 初始化、登录注册、消息、好友和音视频通话. 大部分方法转到 CallUtils、ConversationMethod、
 * HostNetImp 和 App.
 */
public class QMCoreApi {
    public static Context ctx;
    public static String parentFileName;
    private static Conversation conversationListener;
    private static String api_key;
    private static MediaProjection mediaProjection;
    private static MediaRecorder mediaRecorder;
    private static VirtualDisplay virtualDisplay;
    /** The application the network-change receiver is registered with (once per process). */
    private static Application netChangeApp;

    /**
     * Registers the SDK's network and call interfaces with the host and prepares the MQTT trust store.
     */
    public static void initXJBCore(Application application, String parentFileName) {
        ctx = application;
        QMCoreApi.parentFileName = parentFileName;
        App.getInst().setContext(application);
        HostInterfaceManager.setHostNetItf(new HostNetImp());
        HostInterfaceManager.setQMRtcItf(new QMRtcImp());
        if (netChangeApp != application) {
            netChangeApp = application;
            application.registerReceiver(new NetChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        File keyStore = new File(application.getFilesDir(), "ssl/nginx.crt.bks");
        if (!keyStore.exists()) {
            try {
                FileUtils.copyAssetFileToFiles(application, "nginx.crt.bks", keyStore.getAbsolutePath());
            } catch (IOException e) {
                HostInterfaceManager.getHostApplicationItf().addlog("copy nginx.crt.bks error:" + e.getMessage());
            }
        }
    }

    public static void initActivityContext(Activity activity) {
        ctx = activity.getApplicationContext();
        App.getInst().setContext(activity);
    }

    public static void initIPAddress(String mainServer, String masterServer) {
        Utilities.init(mainServer, masterServer);
    }

    /**
     * A feature is on when the OEM setting contains ":name:".
     */
    public static boolean judgeFunction(String name) {
        return HostInterfaceManager.getHostApplicationItf().getApplication().getString(R.string.OEM).contains(":" + name + ":");
    }

    public static String getApi_key() {
        return api_key;
    }

    public static String getParentFileName() {
        return parentFileName;
    }

    public static void loginUser(String id, String pwd, ResultCallback callback) {
        HostInterfaceManager.getHostNetItf().login(id, pwd, callback);
    }

    /**
     * Service-staff login: the "IsService" preference makes every later login use the service user type.
     */
    public static void loginService(String id, String pwd, ResultCallback callback) {
        PreferenceUtil.getInstance().setString("IsService", "1");
        HostInterfaceManager.getHostNetItf().login(id, pwd, callback);
    }

    /**
     * Registers a phone user in the session that fetched the verification code (the code was
     * checked by the caller); the phone number is the account key.
     */
    public static void registUser(String tel, String pwd, String verifyCode, ResultCallback callback) {
        RegistInfo info = new RegistInfo();
        info.setDevice_serial_num(tel);
        info.setUser_pwd(pwd);
        info.setUser_type(7);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/register", "userinfo", info, callback);
    }

    public static void userExit() {
        PreferenceUtil.getInstance().setIsLogin(false);
        HostInterfaceManager.getHostApplicationItf().set_me(null);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
        HostInterfaceManager.getHostNetItf().closeConnetion();
    }

    public static void registMessageListener(Conversation listener) {
        conversationListener = listener;
    }

    public static Conversation getConversationListener() {
        return conversationListener;
    }

    public static void registVideoListener(XJBVideoCallListener listener) {
        App.getInst().setXJBCallBack(listener);
    }

    /**
     * msg_type 1 text, 2 voice, 3 picture (share_pic) or file (share_file).
     */
    public static void sendMessage(MessageBean message, Conversation.sendMsgListener listener) {
        switch (message.getMsg_type()) {
            case 1:
                ConversationMethod.sendText(message.getUid(), message.getToken(), message.getMsg_content(), listener);
                break;
            case 2:
                ConversationMethod.sendVoice(message.getUid(), message.getToken(), message.getVoice_file(), message.getVoice_time(), listener);
                break;
            case 3:
                if (message.getShare_pic() != null) {
                    ConversationMethod.sendPhoto(message.getUid(), message.getToken(), message.getShare_pic(), listener);
                } else {
                    ConversationMethod.sendFile(message.getUid(), message.getToken(), message.getShare_file(), listener);
                }
                break;
        }
    }

    public static void addFriend(String friendId, final FriendListener.addFriendListener listener) {
        RelationInfo info = new RelationInfo();
        try {
            info.setFriend_id(Long.parseLong(friendId.trim()));
        } catch (NumberFormatException e) {
            listener.addFriendFail();
            return;
        }
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/addfriend", "relationinfo", info, new ResultCallback() {
            @Override
            public void processMessage(String result) {
                listener.addFriendSuc();
            }

            @Override
            public void onError(int errorCode) {
                listener.addFriendFail();
            }
        });
    }

    /**
     * Asks the account behind topic for its friend list (1030); the 1031 reply goes to callback.
     */
    public static void getFriends(String topic, ResultCallback callback) {
        FriendGETOKNotificationProc.setPending(callback);
        Notification request = new Notification();
        request.setNotify_type(1030);
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, request);
    }

    /**
     * Same as getFriends, for the account whose contacts are shown (getCurContacts).
     */
    public static void getFriendsByGid(ResultCallback callback) {
        FriendGETOKNotificationProc.setPending(callback);
        Notification request = new Notification();
        request.setNotify_type(1030);
        HostInterfaceManager.getHostNetItf().c2c_cmd(String.valueOf(getCurContacts()), request);
    }

    /**
     * The id whose contacts are being managed ("curfriend"), by default the user's own.
     */
    public static long getCurContacts() {
        Object cur = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        return cur != null ? (Long) cur : HostInterfaceManager.getHostApplicationItf().get_me().getId();
    }

    public static void initCall(Activity activity, int videoWidth, int videoHeight, SurfaceViewRenderer renderer) {
        CallUtils.getInst().initCall(activity, videoWidth, videoHeight, renderer);
    }

    public static void inviteCall(final FriendInfo friend, final SurfaceViewRenderer renderer) {
        CallUtils.getInst().setIsCallOut(true);
        withIceServers(() -> CallUtils.getInst().startCall(renderer, friend, true));
    }

    public static void acceptCall(FriendInfo friend, SurfaceViewRenderer renderer) {
        CallUtils.getInst().startCall(renderer, friend, false);
    }

    /**
     * Sends an offer to one more participant. When he was picked in the list "selected", the offer
     * names the others (attendants) and what he does with each on accepting: peers already in the
     * call are "SENDOFFER" (he offers to them); of two picked people the earlier one offers to the
     * later one once 4010 says that one answered ("wait" in the earlier one's list, "WAITOFFER" in
     * the later one's, who leaves the offer to the other).
     */
    public static void inviteOtherCall(final SurfaceViewRenderer renderer, final FriendInfo friend, List<FriendInfo> selected) {
        if (selected != null) {
            List<FriendInfo> others = new ArrayList<>(selected);
            for (FriendInfo peer : CallUtils.getInst().getPeer_info_list()) {
                if (indexOf(selected, peer.getFriend_id()) < 0) {
                    others.add(peer);
                }
            }
            int me = indexOf(selected, friend.getFriend_id());
            List<Attendant> attendants = new ArrayList<>();
            for (FriendInfo other : others) {
                if (other.getFriend_id() == friend.getFriend_id()) {
                    continue;
                }
                int at = indexOf(selected, other.getFriend_id());
                Attendant attendant = new Attendant(other.getFriend_id(), other.getTopic_tome(),
                        at < 0 ? "SENDOFFER" : at > me ? "wait" : "WAITOFFER");
                attendant.setName(other.getUser_name());
                attendants.add(attendant);
            }
            CallUtils.getInst().setAttendants(friend.getFriend_id(), attendants);
        }
        withIceServers(() -> CallUtils.getInst().startCall(renderer, friend, true));
    }

    private static int indexOf(List<FriendInfo> list, long uid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFriend_id() == uid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs then once the call has ICE servers: those of the call, else the manual one
     * ("IceServer"), else the server's list (on failure the login's), ranked by PingUtil.
     */
    private static void withIceServers(final Runnable then) {
        if (CallUtils.getInst().getIceServers() != null && !CallUtils.getInst().getIceServers().isEmpty()) {
            then.run();
            return;
        }
        Object manual = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("IceServer");
        if (manual != null) {
            LinkedList<IceServer> servers = new LinkedList<>();
            servers.add((IceServer) manual);
            rankIceServers(servers, then);
            return;
        }
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String result) {
                rankIceServers(JsonUtils.jsonToBean(result, IceServerInfo.class).getIceServers(), then);
            }

            @Override
            public void onError(int errorCode) {
                rankIceServers(HostInterfaceManager.getHostApplicationItf().get_me().getIceServers(), then);
            }
        };
        callback.setIsFaultTolerant(true);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/retrieveiceserver", null, null, callback);
    }

    private static void rankIceServers(List<IceServer> list, final Runnable then) {
        final LinkedList<IceServer> servers = list == null ? new LinkedList<>() : new LinkedList<>(list);
        PingUtil.ping(servers, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                CallUtils.getInst().setIceServers(PingUtil.pingIceServer.isEmpty() ? servers : PingUtil.sortPingIceServer());
                then.run();
            }
        });
    }

    /**
     * Hangs up with every peer; without a call screen only the call state is reset.
     */
    public static void byeAll() {
        try {
            CallUtils.getInst().hangUp(0);
        } catch (Exception e) {
            CallUtils.getInst().hangUpByNoContext();
        }
    }

    public static void sendBye(FriendInfo friend) {
        CallUtils.getInst().sendBye(friend);
    }

    public static void sendBye(String topic) {
        CallUtils.getInst().sendBye(topic);
    }

    public static void sendByeToService(FriendInfo friend) {
        CallUtils.getInst().sendByeToService(friend);
    }

    /**
     * Tells every peer to end the whole call ("hangup").
     */
    public static void sendHangUp2All() {
        for (FriendInfo peer : new ArrayList<>(CallUtils.getInst().getPeer_info_list())) {
            CallUtils.getInst().sendHangUpAll(peer);
        }
    }

    public static void addCallConnectListener(CallUtils.CallTimeOutListener listener) {
        CallUtils.getInst().setCallTimeOutListener(listener);
    }

    public static void addAdjAngMethod(CallUtils.AdjAngCmd cmd) {
        CallUtils.getInst().setAdjAngCmd(cmd);
    }

    public static void addAgencyCallListener(CallUtils.AgencyCallListener listener) {
        CallUtils.getInst().setAgencyCallListener(listener);
    }

    public static void addeEmergentCallListener(CallUtils.EmergentCallListener listener) {
        CallUtils.getInst().setEmergentCallListener(listener);
    }

    /**
     * Sends a fling on the remote video as "Rotate;dx;dy" (1011), the smaller distance as 0 since a
     * device reads one axis per message; a device turns its camera base.
     */
    public static void controlDevice(String topic, MotionEvent e1, MotionEvent e2) {
        if (e1 == null || e2 == null) {
            return;
        }
        WebRtcIIExpNotification notification = new WebRtcIIExpNotification();
        notification.setNotify_type(1011);
        float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
        boolean across = Math.abs(dx) >= Math.abs(dy);
        notification.setMsg("Rotate;" + (across ? dx : 0f) + ";" + (across ? 0f : dy));
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notification);
    }

    /**
     * Records the screen (video only) to <storage>/<parentFileName>/video/<name>.mp4, with the
     * capture permission the user granted (resultCode, data).
     */
    public static void startRecordVideo(String name, int resultCode, Intent data) {
        stopRecordVideo();
        MediaProjectionManager manager = (MediaProjectionManager) ctx.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        File file = new File(Environment.getExternalStorageDirectory(), parentFileName + "/video/" + name + ".mp4");
        file.getParentFile().mkdirs();
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        int width = dm.widthPixels / 2 * 2;
        int height = dm.heightPixels / 2 * 2;
        try {
            mediaProjection = manager.getMediaProjection(resultCode, data);
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(15);
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            mediaRecorder.prepare();
            virtualDisplay = mediaProjection.createVirtualDisplay("record", width, height, dm.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            HostInterfaceManager.getHostApplicationItf().addlog("record video error:" + e.getMessage());
            stopRecordVideo();
        }
    }

    public static void stopRecordVideo() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // nothing was recorded
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
