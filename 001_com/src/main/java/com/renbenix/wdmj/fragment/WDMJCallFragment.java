/*
 * Runs the screen for one video call on top of the QMCoreApi and CallUtils call engine. It
 * inflates the layout, then either sends an invite (call-out) or waits for a manual or timed
 * accept (call-in). Once connected it shows a background video and the local preview, puts each
 * extra peer in a bottom strip, and on bye it releases renderers, timers and state before saving a
 * history record. One instance is kept in the host global map under "call_frag", guarded by a lock
 * also kept there, and the static methods create, look up, retarget or drop it. Renderers live in
 * peer_topics keyed by slot (-1 for the first peer, 0 upward for added ones), and bgPostion names
 * the slot that fills the background. Delayed Handler messages carry the value of
 * MainActivity.sLaunchCount, and several events raise that counter so an older pending message no
 * longer matches and is ignored.
 */
package com.renbenix.wdmj.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjectionManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.VideoCtrl;
import com.renbenix.common.c2s.IceServerInfo;
import com.renbenix.common.c2s.UserMsg;
import com.renbenix.plugin.substitute.activity.MainActivity;
import com.renbenix.plugin.substitute.adapter.HistoryAdapter;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.bluetooth.connect.FirmwareCommands;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.InviteView;
import com.renbenix.plugin.substitute.entity.FriendVideoBean;
import com.renbenix.plugin.substitute.entity.TurnScreenNotification;
import com.renbenix.plugin.substitute.entity.VideoCallRecordInfo;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.PercentFrameLayout;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.renbenix.wdmj.entity.HistoryTextBean;
import com.renbenix.wdmj.entity.SendTextSucBean;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.renbenix.plugin.substitute.entity.Attendant;
import com.obtenix.qmsdk.notification.impl.FlashlightOpenNotificationProc;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * Touch events on the video area go to a GestureDetector through onTouch, and the gesture
 * callbacks below decide whether a tap toggles the toolbar or a swipe is forwarded to the peer
 * device. The SwitchLensProcessItf side is reached through the global map entry stored in
 * initView, which routes switchlens() to the camera switch.
 */
public class WDMJCallFragment extends BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener, FlashlightOpenNotificationProc.SwitchLensProcessItf {
    /**
     * Request code for the screen-capture intent started in startScreenRecording; onActivityResult
     * only starts recording when the returned code equals it.
     */
    private static final int REQUEST_CODE = 11111;

    /**
     * Position values passed to localRenderLayout.setPosition in updateVideoView while ICE is not
     * yet connected: x 0, y 0, width 100, height 100, so the local preview fills its layout while
     * the call rings.
     */
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    private static final int LOCAL_X_CONNECTED = 72;
    private static final int LOCAL_Y_CONNECTED = 2;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    ImageView iv_call_out_hangup;
    LinearLayout ll_call_in;
    ImageView iv_call_switchcam;
    ImageView iv_screen_switch;
    CircleImageView civ_headphoto;
    ImageView iv_call_out_adjustlens;// 调整镜头

    LinearLayout ll_call_in2;
    TextView tv_call_out_hungup;// 挂断
    TextView tv_call_out_adjustlens;// 调整镜头
    TextView tv_call_out_switchlens;// 切换镜头
    ImageView iv_call_in_accept;
    View _layout;
    private CircleImageView civ_call_headphoto_2;
    private TextView tv_name_2;
    private LinearLayout my_list_video;//底部布局

    private ActionSheetDialog mAlertView;
    private TextView tv_status;
    private Chronometer tv_time;

    private LinearLayout show_invite;

    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    private SurfaceViewRenderer localRender;
    private SurfaceViewRenderer remoteRender;
    private PercentFrameLayout localRenderLayout;
    private RelativeLayout remoteRenderLayout;
    private RendererCommon.ScalingType scalingType;
    private boolean needLand = false;
    private InviteView inviteAlertView;
    private RelativeLayout ll_chat;
    private ListView chatList;
    private EditText etMessage;
    private TextView btn_send_txt;
    private ImageView img_close;
    private ImageView img_open;

    private boolean isFling = false;

    private GestureDetector mGestureDetector;


    /**
     * Fires message 4 on myHandler once per second from initView until getConnected or getBye
     * cancels it.
     */
    private Timer timer = null;
    private TimerTask task;
    /**
     * Countdown value shown by handler cases 4 and 10. It drops by one per tick and initView
     * resets it to 40 for each new call.
     */
    private int TimeNum = 40;
    /**
     * Holds the one-shot timer that hides the toolbar 3 s after it is shown. It is replaced on
     * each show and cancelled when the user hides the toolbar or the call ends.
     */
    private Timer timerForAutoHideToolBar;

    /**
     * Becomes true only in getConnected. updateVideoView checks it to decide between a full-layout
     * local preview and the small corner tile.
     */
    private boolean iceConnected = false;

    private String callout_status_tips = "";
    private String callin_status_tips = "";

    IceServerInfo info = null;

    /**
     * Created lazily on the main looper and shared by perCall and sendOfferSdp. Its callbacks act
     * only when msg.what still equals MainActivity.sLaunchCount.
     */
    private Handler closeCallHandler;

    private TextView tv_tips;
    private Handler tipHandler;
    private View call_views_btm;
    private long startTimeMillis;

    /**
     * Key in peer_topics of the renderer now shown full screen. It starts at -1, which matches the
     * key under which startCall and accept store the first peer.
     */
    private int bgPostion = -1;//背景视频对方位置
    /**
     * Maps slot keys to peer, name label and renderer. Key -1 is the first peer on remoteRender,
     * and keys 0, 1, … are bottom tiles made by otherPeerConnection in createpos order.
     */
    private Map<Integer, FriendVideoBean> peer_topics = new HashMap<>();
    /**
     * Peers whose invitations arrive before the local user accepts. sendNeedAnswer and
     * needAnswerListClear use it under needLock, while setNeedAnswerList adds to it without the
     * lock.
     */
    private List<FriendInfo> needAnswerList = new ArrayList<>();

    /**
     * Bound to the looper of the thread that builds the fragment. Each message code selects one UI
     * or call action: 2, 3 and 5 only change the status text; 4 and 10 run the countdown; 7 hides
     * the toolbar; 8 ends all calls; 12 accepts the incoming call.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    Log.e("sub", "other_person_calling++++++");
                    tv_status.setText(ResourceStrings.getString(R.string.other_person_calling));
                    break;
                case 3:
                    tv_status.setText(ResourceStrings.getString(R.string.other_person_hang_out));
                    L.e("对方已挂断");
                    break;
                case 4:// 紧急联系人

                    // Trace for message 4: with TimeNum at 40 the first tick shows "40" and leaves
                    // 39. The 39th tick shows "2" and leaves 1. The next tick finds 1, so it ends
                    // every call with byeAll and sends the SOS text built from the local user
                    // name.
                    if (TimeNum == 1) {

                        tv_time.setText(ResourceStrings.getString(R.string.sorry_disconnection));
                        QMCoreApi.byeAll();
                        String sendPhone = HostInterfaceManager.getHostApplicationItf().get_me().getUser_name();
                        String phone = ResourceStrings.getString(R.string.pre_sos_sms) + sendPhone + ResourceStrings.getString(R.string.suffix_sos_sms);
                        CommonUtils.judgeSend(phone);
                    } else {
                        tv_time.setText(String.valueOf(TimeNum));
                        TimeNum = TimeNum - 1;
                    }
                    break;
                case 5:
                    tv_status.setText(ResourceStrings.getString(R.string.opening_video));
                    break;
                case 7:
                    hideButtons();
                    break;
                case 8:
                    QMCoreApi.byeAll();
                    break;
                case 10:
                    // Same countdown as case 4, but when TimeNum reaches 1 it only shows the
                    // disconnect text in the status view and ends calls, with no SOS message.
                    if (TimeNum == 1) {
                        tv_status.setText(ResourceStrings.getString(R.string.sorry_disconnection));
                        QMCoreApi.byeAll();
                    } else {
                        tv_time.setText(String.valueOf(TimeNum));
                        TimeNum = TimeNum - 1;
                    }
                    break;
                case 12://自动接听
                    accept();
                    break;
                default:
                    break;
            }

        }

    };
    private ImageView qiehuan;

    private TextView remote_video_name;

    private RelativeLayout local_video_layout_2;

    /**
     * Set when a screen-capture request is made so a second getConnected does not ask again.
     * Cleared in stopScreenRecording.
     */
    private boolean isRecording = false;
    private String RecordVideoName = "";
    /**
     * Filled in getBye just before recordHistory, swapping local and peer ids depending on whether
     * this side placed the call.
     */
    private long caller_id = 0, called_id = 0;
    /**
     * Tracks whether the local camera feed is on. It is toggled by qiehuan (under the "amhg"
     * feature) and by iv_yuyin_switch, and it gates the low-network toast in getConnected.
     */
    private boolean videoEnable = true;

    private ImageView iv_yuyin_switch;
    private LinearLayout btn_layout;
    private LinearLayout ll_novideo;
    /**
     * Sent with each chat message. It is "1" until the first send succeeds and then "2", while
     * questionId takes the id returned by the server. getHistoryText later uses that id to fetch
     * the thread.
     */
    private String isNewQuestion = "1";
    private String questionId = "0";
    /**
     * Blocks a second send while a chat request is in flight. Both the success and error callbacks
     * reset it.
     */
    boolean issending = false;

    /**
     * Static so it outlives the instance. changeAgencyInstance stores the peer being replaced
     * here, and the bye for that peer is sent later by perBye or getBusy.
     */
    private static FriendInfo agencyFriend = null;

    private Lock needLock = new ReentrantLock();


    /**
     * When true, judgeIsDeviceTopic shows the hang-up-all button. getBye clears it once fewer than
     * three parties remain.
     */
    public boolean isFirstInvite = false;
    /**
     * Last rotation sent to the peer device, either "positive" or "reverse". It is seeded from the
     * peer's dev_status and flipped on each adjust-lens click.
     */
    private String dev_rotation = "positive";
    /**
     * Name labels of bottom tiles in the order they were created, so index i lines up with
     * peer_topics key i in initOtherName.
     */
    private List<TextView> tvlist = new ArrayList<>();

    /**
     * Next free peer_topics key for a bottom tile. It only grows during the life of this instance.
     */
    private int createpos = 0;
    /**
     * Serializes renderer swaps in initVideoView so two swaps cannot move the same views at once.
     */
    private Lock changeview_lock = new ReentrantLock();
    private String byename = "";
    private long tempuid = 0;
    /**
     * Renderer promoted to the background after the background peer leaves. updateVideoView
     * reapplies scaling and mirroring to it.
     */
    private SurfaceViewRenderer trenderer = null;

    /**
     * Create path that never adds a peer to an existing call, so it returns null whenever a call
     * fragment already exists.
     */
    public static WDMJCallFragment createInstance(FriendInfo peer_info) {
        return createInstance(peer_info, false);
    }

    /**
     * Runs under the shared global lock. With no stored fragment it builds one, registers the peer
     * with CallUtils and stores the fragment under "call_frag". With one already stored, it
     * registers the peer and returns that same fragment only when addPeer is true and the peer id
     * is new; otherwise it returns null. For example, a second call from an already known peer id
     * gives null.
     */
    public static WDMJCallFragment createInstance(FriendInfo peer_info, boolean addPeer) {
        Log.d("sub", "CallFragment createInstance");
        getLock().lock();
        try {
            WDMJCallFragment frag = (WDMJCallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            Log.e("sub", "CallFragment createInstance:" + frag);
            if (frag == null) {

                frag = new WDMJCallFragment();
                CallUtils.getInst().addPeerInfo(peer_info);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("call_frag", frag);
                return frag;
            } else {
                if (CallUtils.getInst().getPeerInfoById(peer_info.getFriend_id()) == null && addPeer) {
                    CallUtils.getInst().addPeerInfo(peer_info);
                    return frag;
                } else {
                    return null;
                }
            }
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Made with the instance and scheduled at most once, in getConnected. Once it is cancelled, by
     * getBye or by the low-bandwidth handler, it is set to null so later code skips it, because a
     * cancelled Timer cannot take new tasks.
     */
    private Timer bandWidthDetectionTimer = new Timer();
    BandWidthDetectionTask bandWidthDetectionTask = new BandWidthDetectionTask();

    /**
     * Stores a ReentrantLock under "call_lock" the first time it is needed, so all static lookups
     * and every instance share one lock held in the host's global map.
     */
    private static Lock getLock() {
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_lock") == null) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("call_lock", new ReentrantLock());
        }
        return (Lock) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_lock");
    }

    /**
     * After this, getInstance returns null and the next createInstance builds a fresh fragment.
     */
    public static void releaseInst() {
        Log.d("sub", "CallFragment releaseInst");
        getLock().lock();
        try {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("call_frag");
        } finally {
            getLock().unlock();
        }
    }

    public static WDMJCallFragment getInstance() {
        Log.d("sub", "CallFragment getInstance");
        getLock().lock();
        try {
            WDMJCallFragment frag = (WDMJCallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            return frag;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Returns the stored fragment only if CallUtils already knows a peer with this uid; otherwise
     * null, even when a fragment exists.
     */
    public static WDMJCallFragment getInstance(long uid) {
        Log.d("sub", "CallFragment getInstanceuid");
        getLock().lock();
        try {
            WDMJCallFragment frag = (WDMJCallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            if (frag == null) {
                return null;
            } else {
                if (CallUtils.getInst().getPeerInfoById(uid) == null) {
                    return null;
                }
                return frag;
            }
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Null or empty group ids give null at once. Otherwise the fragment is returned only when the
     * id equals CallUtils' current group id exactly.
     */
    public static WDMJCallFragment getInstance(String groupId) {
        Log.d("sub", "CallFragment getInstancegId");
        getLock().lock();
        try {
            WDMJCallFragment frag = (WDMJCallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            if (groupId == null || groupId.equals("")) {
                return null;
            }
            if (!groupId.equals(CallUtils.getInst().getGroupId())) {
                return null;
            }
            return frag;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Finds the current first peer in the "experienceList" global entry and registers the entry
     * right after it, returning the fragment. For example, with list [A, B, C] and B as first
     * peer, C is added. If the first peer is last, absent, or no list or fragment exists, it
     * returns null.
     */
    public static WDMJCallFragment changeInstance() {
        Log.d("sub", "CallFragment changeInstance");
        getLock().lock();
        try {
            WDMJCallFragment frag = (WDMJCallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag") != null) {
                List<FriendInfo> listobj = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                if (listobj != null) {
                    boolean find = false;
                    for (FriendInfo friendInfo : listobj) {
                        if (find) {
                            CallUtils.getInst().addPeerInfo(friendInfo);
                            return frag;
                        }
                        if (friendInfo.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                            find = true;
                        }
                    }
                }
            }
            return null;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Unlike the other static helpers, it does not take the global lock. It walks "ogServices": on
     * reaching the current first peer it saves that peer in agencyFriend, removes its heartbeat
     * entry and starts looking ahead. It then adds the first later entry that has a topic,
     * skipping those without one, and returns true. It returns false when none follows.
     */
    public static boolean changeAgencyInstance() {
        Log.d("sub", "CallFragment changeInstance");

        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag") != null) {
            List<FriendInfo> listobj = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
            if (listobj != null) {
                boolean find = false;
                for (FriendInfo friendInfo : listobj) {
                    if (find) {
                        if (friendInfo.getTopic_tome() != null) {
                            CallUtils.getInst().addPeerInfo(friendInfo);
                            return true;
                        }
                    } else {
                        if (friendInfo.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                            agencyFriend = CallUtils.getInst().getPeer_info_list().get(0);
                            CallUtils.getInst().getHeartNumMap().remove(friendInfo.getFriend_id());
                            find = true;
                        }
                    }
                }
            }
        }
        return false;
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored under "iSwitchLensProcessItf" so code holding the global map can reach
        // switchlens() on this instance.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iSwitchLensProcessItf", this);
        WakeLockMgr.getInst(getOwner()).showScreen(0);//避免息屏
        // Restarts the countdown shown by handler cases 4 and 10 for this call.
        TimeNum = 40;
        _layout = inflater.inflate(R.layout.fragment_call_wdmj, container, false);
        // A finished fragment gets the bare inflated layout: no listeners, timers or call setup
        // run.
        if (isFinished()) {
            return _layout;
        }
        ll_call_in = (LinearLayout) _layout.findViewById(R.id.ll_call_in);
        iv_call_out_hangup = (ImageView) _layout.findViewById(R.id.iv_call_out_hungup);
        iv_call_switchcam = (ImageView) _layout.findViewById(R.id.iv_call_switch);
        iv_screen_switch = (ImageView) _layout.findViewById(R.id.iv_screen_switch);

        iv_call_out_adjustlens = (ImageView) _layout.findViewById(R.id.iv_call_out_adjustlens);
        ll_call_in2 = (LinearLayout) _layout.findViewById(R.id.ll_call_in2);
        tv_call_out_hungup = (TextView) _layout.findViewById(R.id.tv_call_out_hungup);
        tv_call_out_adjustlens = (TextView) _layout.findViewById(R.id.tv_call_out_adjustlens);
        tv_call_out_switchlens = (TextView) _layout.findViewById(R.id.tv_call_out_switchlens);
        iv_yuyin_switch = (ImageView) _layout.findViewById(R.id.iv_yuyin_switch);
        tv_monitor = (TextView) V.f(_layout, R.id.tv_monitor);
        show_invite = (LinearLayout) V.f(_layout, R.id.show_invite);
        btn_layout = (LinearLayout) V.f(_layout, R.id.btn_layout);
        ll_novideo = (LinearLayout) V.f(_layout, R.id.ll_novideo);
        civ_call_headphoto_2 = (CircleImageView) V.f(_layout, R.id.civ_call_headphoto_2);
        tv_name_2 = (TextView) V.f(_layout, R.id.tv_name_2);

        img_close = (ImageView) V.f(_layout, R.id.img_close);
        img_open = (ImageView) V.f(_layout, R.id.img_open);
        ll_chat = (RelativeLayout) V.f(_layout, R.id.ll_chat);
        chatList = (ListView) V.f(_layout, R.id.chatList);
        etMessage = (EditText) V.f(_layout, R.id.etMessage);
        btn_send_txt = (TextView) V.f(_layout, R.id.btn_send_txt);
        // Collapses the chat panel and swaps the open and close icons; the open listener below
        // reverses it.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_chat.setVisibility(View.GONE);
                img_open.setVisibility(View.VISIBLE);
                img_close.setVisibility(View.GONE);
            }
        });
        img_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_chat.setVisibility(View.VISIBLE);
                img_open.setVisibility(View.GONE);
                img_close.setVisibility(View.VISIBLE);
            }
        });
        isNewQuestion = "1";
        // Sends only non-empty text and only when no send is pending. On success it keeps the
        // returned question id so later messages join the same thread, then clears the field,
        // hides the keyboard and reloads the history list.
        btn_send_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etMessage.getText().toString().equals("")) {
                    if (!issending) {
                        issending = true;
                        InterfaceMethodManager.sendText(isNewQuestion, questionId, etMessage.getText().toString(), new NetCallBack() {
                            @Override
                            public void processMessage(int requestCode, String data) {
                                SendTextSucBean res = JsonUtils.jsonToBean(data, SendTextSucBean.class);
                                isNewQuestion = "2";
                                questionId = res.getQuestionId();
                                etMessage.setText("");
                                hideKeyBoard(etMessage);
                                issending = false;
                                getHistoryText();
                            }

                            @Override
                            public void onError(int errCode) {
                                issending = false;
                            }
                        });

                    }

                }
            }
        });

        // Scales the button column against a 1280x720 reference in landscape and 720x1280 in
        // portrait. For example, a 1080x1920 portrait screen gives 1.5 on both axes, so the
        // padding becomes 30 px left and 390 px top.
        float xScale = 1, yScale = 1;
        if ("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
            xScale = getScreenWidth(getOwner()) / 1280f;
            yScale = getScreenHeight(getOwner()) / 720f;
        } else {
            xScale = getScreenWidth(getOwner()) / 720f;
            yScale = getScreenHeight(getOwner()) / 1280f;
        }
        btn_layout.setPadding((int) (20 * xScale), (int) (260 * yScale), 0, 0);

        qiehuan = (ImageView) V.f(_layout, R.id.qiehuan);
        remote_video_name = (TextView) V.f(_layout, R.id.remote_video_name);
        local_video_name = (TextView) V.f(_layout, R.id.local_video_name);
        tv_tips = (TextView) V.f(_layout, R.id.tv_tips);
        local_video_layout_2 = (RelativeLayout) V.f(_layout, R.id.local_video_layout_2);
        my_list_video = (LinearLayout) V.f(_layout, R.id.my_list_video);
        call_views_btm = V.f(_layout, R.id.call_views_btm);

        fl_hang_up_all = (FrameLayout) V.f(_layout, R.id.fl_hang_up_all);
        // Sends a hang-up to every party at once. It is only visible when isFirstInvite is true,
        // as set in judgeIsDeviceTopic.
        fl_hang_up_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QMCoreApi.sendHangUp2All();
            }
        });


        // Starts in aspect-fill. The button below toggles between fill and fit and reapplies it
        // through videoScalingSwitch, which reads the scalingType field.
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        if (scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
            iv_screen_switch.setImageResource(R.drawable.quanpingx);
        } else {
            iv_screen_switch.setImageResource(R.drawable.quanpingx);
        }
        iv_screen_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
                    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                    iv_screen_switch.setImageResource(R.drawable.quanpingx);
                } else {
                    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                    iv_screen_switch.setImageResource(R.drawable.quanpingx);
                }
                videoScalingSwitch(scalingType);
            }
        });

        // Under the "amhg" feature, qiehuan shows the current video on/off state and the no-video
        // overlay follows videoEnable.
        if (CommonUtils.judgeFunction("amhg")) {
            if (videoEnable) {
                qiehuan.setImageResource(R.drawable.yuying2);
                ll_novideo.setVisibility(View.GONE);
            } else {
                qiehuan.setImageResource(R.drawable.yuying1);
                ll_novideo.setVisibility(View.VISIBLE);
            }
        }

        // Under "amhg" the click toggles local video. Otherwise it sends a VideoCtrl with notify
        // type 2002 and cmd 1 to xjbTopic, or, when xjbTopic is empty, to the local device's own
        // topic in "obtenix.device" mode. With no target it does nothing.
        qiehuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.judgeFunction("amhg")) {
                    if (videoEnable) {
                        videoEnable = false;
                        CallUtils.getInst().setVideoEnabled(false);
                        qiehuan.setImageResource(R.drawable.yuying1);
                        ll_novideo.setVisibility(View.VISIBLE);
                    } else {
                        videoEnable = true;
                        CallUtils.getInst().setVideoEnabled(true);
                        qiehuan.setImageResource(R.drawable.yuying2);
                        ll_novideo.setVisibility(View.GONE);
                    }
                } else {
                    String sendto = "";
                    String toasttips = "";
                    if (xjbTopic.equals("")) {
                        if (PluginCommon.start_mode.equals("obtenix.device")) {
                            sendto = HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome();
                            toasttips = ResourceStrings.getString(R.string.changing_local_camera);
                        }
                    } else {
                        sendto = xjbTopic;
                        toasttips = ResourceStrings.getString(R.string.changing_remote_camera);
                    }

                    if (sendto.equals("")) {
                        return;
                    }
                    HostInterfaceManager.getHostApplicationItf().toast(toasttips);
                    VideoCtrl cc = new VideoCtrl();
                    cc.setNotify_type(2002);
                    cc.setCmd(1);
                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(sendto, cc);
                }

            }
        });

        // Reset for each layout so updateVideoView keeps the full-size preview until this call
        // connects.
        iceConnected = false;
        localRender = (SurfaceViewRenderer) _layout.findViewById(R.id.local_video_view);
        remoteRender = (SurfaceViewRenderer) _layout.findViewById(R.id.remote_video_view);
        localRenderLayout = (PercentFrameLayout) _layout.findViewById(R.id.local_video_layout);
        remoteRenderLayout = (RelativeLayout) _layout.findViewById(R.id.remote_video_layout);
        // Draws the local preview above the remote surface; without this the remote SurfaceView
        // could cover it.
        localRender.setZOrderMediaOverlay(true);

        // Clicking the main remote view swaps slot -1 back into the background. Clickable is
        // turned off right after, so it starts inactive, and initVideoView turns it on when the
        // view moves into a tile.
        remoteRender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoChangePostion(-1);
            }
        });

        remoteRender.setClickable(false);

        updateVideoView();

        // "vedioModel" picks the capture size: an unparsable value becomes 1, and values above 2
        // become 0. Value 0 means 1280x720; otherwise the size is 320*m by 240*m, so 1 gives
        // 320x240 and 2 gives 640x480.
        int videomodel = 0;
        try {
            videomodel = Integer.parseInt(PreferenceUtil.getInstance().getString("vedioModel", "1"));
        } catch (Exception e) {
            videomodel = 1;
            HostInterfaceManager.getHostApplicationItf().addlog("vedioModel error");
        }
        if (videomodel > 2) {
            videomodel = 0;
        }

        int height = 240 * videomodel, width = 320 * videomodel;
        if (videomodel == 0) {
            width = 1280;
            height = 720;
        }
        QMCoreApi.initCall(getOwner(), width, height, localRender);
        // Disables itself so repeated taps do not send several byes, and turns off a pending
        // "needSendText" flag before ending the call.
        iv_call_out_hangup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_call_out_hangup.setEnabled(false);
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needSendText") != null) {
                    boolean nst = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needSendText");
                    if (nst) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSendText", false);
                    }
                }
                QMCoreApi.byeAll();
            }
        });

        // Starts the once-per-second countdown right away with no initial delay. getConnected
        // cancels it when the call first connects.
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


        tv_status = (TextView) _layout.findViewById(R.id.tv_status);
        tv_time = (Chronometer) _layout.findViewById(R.id.chronometer);
        tv_time.setVisibility(View.GONE);

        // Any failure while stopping audio is ignored so setup can continue.
        try {
            CallUtils.getInst().stopAudio();
        } catch (Exception e) {
        }
        RelativeLayout rl_video = (RelativeLayout) _layout.findViewById(R.id.rl_video);

        // A tap that follows a scroll is ignored, because onScroll sets isFling and onDown clears
        // it. During a video call, a visible camera-switch button means the toolbar is showing, so
        // the tap hides it; otherwise the tap shows it.
        rl_video.setOnClickListener(new View.OnClickListener() { // 单击事件
            @Override
            public void onClick(View v) {
                if (isFling) {// 如果只是手势滑动，不处理单击
                    return;
                } else {// 否则，进行显隐操作

                    if (CallUtils.getInst().isInVideoCall()) {

                        if (iv_call_switchcam.getVisibility() == View.VISIBLE) {
                            /*** 挂断 + 切换镜头 + 调整镜头  全部隐藏*/
                            hideButtons();

                            if (timerForAutoHideToolBar != null) { // 触碰过之后，停止 3 秒后自动隐藏 计时器
                                timerForAutoHideToolBar.cancel();
                                timerForAutoHideToolBar = null;
                            }

                        } else {
                            /*** 挂断 + 切换镜头 + 调整镜头 全部显示*/
                            boolean out = true;
                            // If the first peer or any peer has user type 4 or 1, the reduced
                            // toolbar from showButton is used; only when none does is the full one
                            // from showButtons shown.
                            if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                                if (CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 4 || CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 1) {
                                    showButton();
                                    out = false;
                                }
                            }
                            for (int i = 0; i < CallUtils.getInst().getPeer_info_list().size(); i++) {
                                if (CallUtils.getInst().getPeer_info_list().get(i) != null) {
                                    if (CallUtils.getInst().getPeer_info_list().get(i).getUser_type() == 4 || CallUtils.getInst().getPeer_info_list().get(i).getUser_type() == 1) {
                                        showButton();
                                        out = false;
                                    }
                                }
                            }
                            if (out) {
                                showButtons();
                            }
                            if (timerForAutoHideToolBar != null) {
                                timerForAutoHideToolBar.cancel();
                            }
                            // The timer is held in a final local so its task can cancel its own
                            // Timer thread after posting message 7 three seconds later.
                            final Timer autoHideTimer = new Timer();
                            timerForAutoHideToolBar = autoHideTimer;
                            timerForAutoHideToolBar.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = 7;
                                    myHandler.sendMessage(message);
                                    autoHideTimer.cancel();
                                }
                            }, 3000);
                        }

                    }
                }
            }
        });

        civ_headphoto = (CircleImageView) _layout.findViewById(R.id.civ_call_headphoto);
        // Assumes the peer list is not empty; createInstance adds the first peer before this
        // layout is built.
        AvatarImageLoader.loadFriendPhoto(civ_headphoto, CallUtils.getInst().getPeer_info_list().get(0));
        AvatarImageLoader.loadFriendPhoto(civ_call_headphoto_2, CallUtils.getInst().getPeer_info_list().get(0));
        tv_name_2.setText(TextUtils.isEmpty(CallUtils.getInst().getPeer_info_list().get(0).getUser_name()) ? CallUtils.getInst().getPeer_info_list().get(0).getUser_tel() : CallUtils.getInst().getPeer_info_list().get(0).getUser_name());

        // Feeds raw touches to the gesture detector, whose onFling forwards swipes to the peer
        // device.
        rl_video.setOnTouchListener(this);
        mGestureDetector = new GestureDetector(getOwner(), this);


        try {
            // Peers of user type 4 or 1 get no adjust-lens button, and no qiehuan unless "amhg" is
            // on. Any other peer goes through judgeIsDeviceTopic, and all exceptions are
            // swallowed.
            if (CallUtils.getInst().getPeer_info_list().size() > 0 && Integer.valueOf(CallUtils.getInst().getPeer_info_list().get(0).getUser_type()) != null && (CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 4 || CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 1)) {
                iv_call_out_adjustlens.setVisibility(View.GONE);
                if (!CommonUtils.judgeFunction("amhg")) {
                    qiehuan.setVisibility(View.GONE);
                }
            } else {
                    judgeIsDeviceTopic();
            }
        } catch (Exception e) {
        }


        // Call-out path. The incoming-call controls and lens controls are hidden, and the status
        // shows "calling" with the alias, else the user name, else the phone number.
        if (CallUtils.getInst().isCallOut()) {// 如果主叫

            Log.d("sub", "callout>utype:" + CallUtils.getInst().getPeer_info_list().get(0).getUser_type() + ",uflag:" + (CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f));

            callout_status_tips = "\n" + ResourceStrings.getString(R.string.waite_someone_conn_video);

            iv_call_switchcam.setVisibility(View.GONE);
            ll_call_in.setVisibility(View.GONE);
            iv_call_out_adjustlens.setVisibility(View.GONE);
            ll_call_in2.setVisibility(View.GONE);
            tv_call_out_adjustlens.setVisibility(View.GONE);
            tv_call_out_switchlens.setVisibility(View.GONE);


            if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null) {
                tv_status.setText(ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() + callout_status_tips);
            } else {
                if (CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null) {
                    tv_status.setText(ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getUser_name() + callout_status_tips);
                } else {
                    tv_status.setText(ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getUser_tel() + callout_status_tips);
                }
            }

            iv_call_in_accept = (ImageView) _layout.findViewById(R.id.iv_call_in_accept);
            // Disabling the accept button here makes isAccept() true on the calling side, which
            // showButtons and showButton need before they show anything.
            iv_call_in_accept.setEnabled(false);

            if (isFinished()) {
                return _layout;
            }

            // judgeCallIOS returns true when it sends a push notice instead, so the direct invite
            // is only made for other peers.
            if(!judgeCallIOS(CallUtils.getInst().getPeer_info_list().get(0))){
                startCall();
            }

            HostInterfaceManager.getHostApplicationItf().getMediaPlayerInstance(true).start();
        } else {// 被叫

            // Call-in path. A null first peer ends the call at once.
            if (CallUtils.getInst().getPeer_info_list().get(0) == null) {
                QMCoreApi.byeAll();
            } else {
                Log.d("sub", "callin>utype:" + CallUtils.getInst().getPeer_info_list().get(0).getUser_type() + ",uflag:" + (CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f));
                // Because && binds tighter than ||, manual answer is required when the local user
                // type is 1, or when it is 2 and the low six bits of the peer flag equal 11; for
                // example, flag 0x4B masks to 11. For agency peers, the "isASAutoAnswer" setting
                // then overrides this: "0" means manual, anything else automatic.
                boolean autoAccept = true;
                if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_type() == 1 || HostInterfaceManager.getHostApplicationItf().get_me().getUser_type() == 2 && (CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f) == 11) {
                    autoAccept = false;
                }
                if (CommonUtils.isAgencyService(CallUtils.getInst().getPeer_info_list().get(0))) {
                    if (PreferenceUtil.getInstance().getString("isASAutoAnswer", "0").equals("0")) {
                        autoAccept = false;
                    } else {
                        autoAccept = true;
                    }
                }

                int delay = PreferenceUtil.getInstance().getAutoanswernum();

                if (!autoAccept) {
                    callin_status_tips = "\n" + ResourceStrings.getString(R.string.manually_placed);
                } else {
                    // The English text puts the delay number inside the sentence instead of before
                    // the localized suffix.
                    if (CommonUtils.judgeFunction("face2face") && CommonUtils.isEnLanguage()) {
                        callin_status_tips = "\nAuto -connect in " + delay + " Seconds";//英文需要交换顺序
                    } else {
                        callin_status_tips = "\n" + delay + ResourceStrings.getString(R.string.seconds_end_conn);
                    }
                }

                iv_call_switchcam.setVisibility(View.GONE);
                iv_call_out_hangup.setVisibility(View.GONE);
                iv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_hungup.setVisibility(View.GONE);
                tv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_switchlens.setVisibility(View.GONE);


                if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null) {
                    tv_status.setText(ResourceStrings.getString(R.string.receive) + CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() + ResourceStrings.getString(R.string.someone_calling) + callin_status_tips);
                } else {
                    if (CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null) {
                        tv_status.setText(ResourceStrings.getString(R.string.receive) + CallUtils.getInst().getPeer_info_list().get(0).getUser_name() + ResourceStrings.getString(R.string.someone_calling) + callin_status_tips);
                    } else {
                        tv_status.setText(ResourceStrings.getString(R.string.receive) + CallUtils.getInst().getPeer_info_list().get(0).getUser_tel() + ResourceStrings.getString(R.string.someone_calling) + callin_status_tips);
                    }
                }

                final ImageView iv_call_in_hangup = (ImageView) _layout.findViewById(R.id.iv_call_in_hungup);
                iv_call_in_hangup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_call_in_hangup.setEnabled(false);
                        QMCoreApi.byeAll();
                    }
                });
                iv_call_in_accept = (ImageView) _layout.findViewById(R.id.iv_call_in_accept);
                iv_call_in_accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accept();
                    }
                });
                HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.receive_calling));
                // Only device mode arms timers. A peer whose masked flag is 11 is hung up after 40
                // s (message 8). Otherwise auto-accept posts message 12 after the configured delay
                // in seconds, e.g. 5 gives 5000 ms. Other modes just ring and wait for a manual
                // accept.
                if (PluginCommon.start_mode.equals("obtenix.device")) {
                    if (PreferenceUtil.getInstance().getCallringring()) {
                        HostInterfaceManager.getHostApplicationItf().getMediaPlayerInstance(false).start();
                    }

                    /*** 被叫倒计时  */
                    if ((CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f) == 11) {
                        myHandler.sendEmptyMessageDelayed(8, 40000);
                    } else {
                        if (autoAccept) {
                            myHandler.sendEmptyMessageDelayed(12, delay * 1000);
                        }
                    }
                } else {
                    HostInterfaceManager.getHostApplicationItf().getMediaPlayerInstance(false).start();
                }

            }
        }


        // When the engine reports a connection timeout for a uid, a tip shows the disconnect text
        // with that peer's name.
        QMCoreApi.addCallConnectListener(new CallUtils.CallTimeOutListener() {
            @Override
            public void getCallTimeOut(String uid) {
                toastTips(ResourceStrings.getString(R.string.sorry_disconnection) + CallUtils.getInst().getFriendNameById(uid));
            }
        });

        addAgencyListener();

        // Angle-adjust commands from the engine are passed to the firmware, except when the
        // "robot" feature is on.
        QMCoreApi.addAdjAngMethod(new CallUtils.AdjAngCmd() {
            @Override
            public void adjAngMetod(String topic, String sid, byte angle_type) {

                if(!CommonUtils.judgeFunction("robot")){
                    FirmwareCommands.sendAdjustAngle(topic, sid, angle_type);
                }

            }
        });

        iv_yuyin_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoEnable) {
                    videoEnable = false;
                    CallUtils.getInst().setVideoEnabled(false);
                } else {
                    videoEnable = true;
                    CallUtils.getInst().setVideoEnabled(true);
                }
            }
        });

        // Sets the shared counter back to zero when it reaches 214748.
        if (MainActivity.sLaunchCount == 214748) {
            MainActivity.sLaunchCount = 0;
        }

        return _layout;
    }

    private FrameLayout fl_hang_up_all;

    /**
     * Registers hooks that the engine calls before a bye and before a call to agency peers. Both
     * act only in "obtenix.device" mode and only for uids listed in "ogServices".
     */
    private void addAgencyListener() {
        QMCoreApi.addAgencyCallListener(new CallUtils.AgencyCallListener() {
            @Override
            public boolean perBye(String uid) {
                if (PluginCommon.start_mode.equals("obtenix.device")) {
                    boolean isAgency = false;
                    List<FriendInfo> listobj = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                    if (listobj != null) {
                        for (FriendInfo friendInfo : listobj) {
                            if (friendInfo.getFriend_id() == Long.valueOf(uid)) {
                                isAgency = true;
                            }
                        }
                    }
                    // perBye returns true only on the calling side before video starts and for an
                    // agency uid. It then either moves to the next agency peer, saying bye to the
                    // replaced one and inviting again, or drops "ogServices" and closes the
                    // channel with code 1005. Call-in, non-agency or in-video cases return false.
                    if (CallUtils.getInst().isInVideoCall() || !isAgency) return false;
                    if (CallUtils.getInst().isInVideoCall()) return false;
                    if (CallUtils.getInst().isCallOut()) {
                        if (changeAgencyInstance()) {
                            CallUtils.getInst().getCallnamelist().clear();
                            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.service_call_busy));
                            QMCoreApi.sendBye(agencyFriend);
                            QMCoreApi.inviteCall(CallUtils.getInst().getPeer_info_list().get(0), remoteRender);
                        } else {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ogServices");
                            CallUtils.getInst().onChannelClose(CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(), 1005);

                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void perCall(String uid) {
                if (PluginCommon.start_mode.equals("obtenix.device")) {
                    boolean isAgency = false;
                    List<FriendInfo> listobj = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                    if (listobj != null) {
                        for (FriendInfo friendInfo : listobj) {
                            if (friendInfo.getFriend_id() == Long.valueOf(uid)) {
                                isAgency = true;
                            }
                        }
                    }
                    // Arms a 20 s timeout tagged with the raised counter. For example, the counter
                    // goes from 5 to 6 and message 6 is posted. If getAccept raises it to 7 first,
                    // message 6 no longer matches and is ignored; if nothing does, the first peer
                    // gets a bye and callBusyBuySelf runs.
                    if (isAgency) {
                        if (closeCallHandler == null) {
                            closeCallHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == MainActivity.sLaunchCount) {
                                        QMCoreApi.sendBye(CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome());
                                        callBusyBuySelf();
                                    }
                                    return false;
                                }
                            });
                        }
                        MainActivity.sLaunchCount++;
                        closeCallHandler.sendEmptyMessageDelayed(MainActivity.sLaunchCount, 20000);
                    }
                }

            }
        });
    }

    /**
     * Raises the counter, which voids any other pending timeout, then sends a type 1005
     * Notification to the local user's own topic.
     */
    private void callBusyBuySelf() {
        MainActivity.sLaunchCount++;
        Notification notification = new Notification();
        notification.setNotify_type(1005);
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome(), notification);
    }

    /**
     * Same agency timeout as perCall but 10 s long, and on expiry it only runs callBusyBuySelf
     * without a bye.
     */
    private void sendOfferSdp(FriendInfo friend, SessionDescription sdp) {
        boolean isAgency = false;
        List<FriendInfo> listobj = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
        if (listobj != null) {
            for (FriendInfo friendInfo : listobj) {
                if (friendInfo.getFriend_id() == friend.getFriend_id()) {
                    isAgency = true;
                }
            }
        }
        if (isAgency) {
            if (closeCallHandler == null) {
                closeCallHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == MainActivity.sLaunchCount) {
                            callBusyBuySelf();
                        }
                        return false;
                    }
                });
            }
            MainActivity.sLaunchCount++;
            closeCallHandler.sendEmptyMessageDelayed(MainActivity.sLaunchCount, 10000);
        }
    }

    /**
     * Reads the client version: tmp becomes its first character and ver the part after the last
     * dot. For "2.1.70600", tmp is "2" and 70600 ≥ 70512, so a push message is sent and true is
     * returned. A null version leaves the defaults "1" and "0", which gives false.
     */
    public boolean judgeCallIOS(FriendInfo friend) {
        //判断是否需要ios推送
        String ver = "0";
        String tmp = "1";
        try {
            tmp = friend.getClient_version().trim();
            ver = tmp.substring(tmp.lastIndexOf(".") + 1, tmp.length());
            tmp = tmp.substring(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tmp.equals("2") && Long.valueOf(ver) >= 70512l) {
            try {
                UserMsg um = new UserMsg();
                um.setUid(friend.getFriend_id());
                um.setMsg_type(1);
                um.setApp_platform_type("obtenix_appstore");
                String msg = HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ResourceStrings.getString(R.string.someone_calling);
                // 转义后再拼入 JSON
                msg = msg.replace("\\", "\\\\").replace("\"", "\\\"");
                // Builds the push body as a JSON string holding an alert with the caller name,
                // badge 0, default sound, a type field and the local user's topic.
                um.setMsginfo("{\"aps\":{\"alert\":\"" + msg + "\",\"badge\":0,\"sound\": \"default\"}, \"type\":\"2011\", \"topic\":\"" + HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome() + "\"}");
                // The send result is only logged on error; the method returns true whether or not
                // the request succeeds.
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendmsg", "usermsg", um, new ResultCallback() {
                    @Override
                    public void onError(int code) {
                        Log.e("sub", "error=" + code);
                    }

                    @Override
                    public void processMessage(String data) {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * An empty uid means the whole call ended for this device and runs the full teardown. Any
     * other uid means one remote party left a multi-party call and only that party's tile is
     * removed. Both paths end with the SOS check and the party count below.
     */
    public void getBye(String uid) {
        Log.e("sub", "s==" + uid);
        if (uid.equals("")) {/*** Mine*/

            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ogServices");//移除全部业务客服
            // Resets the global agency-call marker to "0" for the next call.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyCall", "0");
            // A "timerHeart" value of "1" shows the heartbeat notice naming the first peer. Any
            // value removes the entry, and only when the entry is absent is the plain call-over
            // tip shown.
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("timerHeart") != null) {
                if (((String) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("timerHeart")).equals("1")) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.timeheart1) + CallUtils.getInst().getPeer_info_list().get(0).getUser_name() + ResourceStrings.getString(R.string.timeheart2));
                }
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("timerHeart");
            } else {
                toastTips(ResourceStrings.getString(R.string.call_over));
            }

            // An agency call that never reached video is reported as missed.
            if(!CallUtils.getInst().isInVideoCall()){
                if(CommonUtils.isAgencyService(CallUtils.getInst().getPeer_info_list().get(0))){
                    CommonUtils.uploadAgencyMissed();
                }
            }

            // Must run before recordHistory below, which stores these ids in the uploaded record.
            if (CallUtils.getInst().isCallOut()) {
                caller_id = HostInterfaceManager.getHostApplicationItf().get_me().getId();
                called_id = CallUtils.getInst().getPeer_info_list().get(0).getFriend_id();
            } else {
                caller_id = CallUtils.getInst().getPeer_info_list().get(0).getFriend_id();
                called_id = HostInterfaceManager.getHostApplicationItf().get_me().getId();
            }

            // Recording is stopped and uploaded before renderers are released.
            stopScreenRecording();
            HostInterfaceManager.getHostApplicationItf().releaseMediaPlayerInstance();


            if (bandWidthDetectionTimer != null) {
                bandWidthDetectionTimer.cancel();
                bandWidthDetectionTimer = null;
            }

            // Stops the countdown if the call never connected; getConnected may already have
            // cancelled it.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            if (timerForAutoHideToolBar != null) {
                timerForAutoHideToolBar.cancel();
                timerForAutoHideToolBar = null;
            }

            if (localRender != null) {
                localRender.release();
                localRender = null;
            }
            // Iterates every key except -1, so the -1 entry is not visited and the primary peer's
            // renderer is skipped. remoteRender is released separately below.
            if (peer_topics != null && peer_topics.size() > 0) {
                for (int i : peer_topics.keySet()) {
                    if (i != -1 && peer_topics.get(i) != null) {
                        // Besides slot -1, any tile whose peer id equals the first peer's is also
                        // left unreleased.
                        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                            if (peer_topics.get(i).getFriendInfo().getFriend_id() != CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                                if (peer_topics.get(i).getRenderer() != null) {
                                    peer_topics.get(i).getRenderer().release();
                                }
                            }
                        }
                    }
                }
                peer_topics.clear();
            }
            if (remoteRender != null) {
                remoteRender.release();
                remoteRender = null;
            }

            if (tvlist != null) {
                tvlist.clear();
            }

            // Removes a pending auto-hangup and auto-accept so neither fires after teardown.
            myHandler.removeMessages(8);
            myHandler.removeMessages(12);


            // Leaves the call screen. If the controller is still on a call tag, it goes back, then
            // either opens the album with pictures gathered during the call or, under "btcpic",
            // hands them to the contact fragment.
            FragmentSwitcher.popFragment();
            if (FragmentController.getInstance().currentTag != null) {
                if (FragmentController.getInstance().currentTag.equals("call_in") || FragmentController.getInstance().currentTag.equals("call_out")) {
                    FragmentController.getInstance().chgFragment("back");
                    try {
                        Object object = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("picList");
                        if (object != null) {
                            LinkedList newpic_list = (LinkedList) object;
                            if (!CommonUtils.judgeFunction("btcpic")) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("newpic_list", newpic_list);
                                FragmentController.getInstance().chgFragment(SubAlbumFragment.class.getName(), bundle);
                            } else {
                                try {
                                    SubContactFragment contact = (SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                                    if (contact != null) {
                                        contact.tipsAlbum(newpic_list);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        L.e(e.toString());
                    }
                }
            }
            // Dropping the global entry lets the next createInstance build a new fragment.
            releaseInst();
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("wdmjcallfragment");
            // Device mode wakes the screen for 10 s only when the Bluetooth state is 3. With
            // "BrightscreenWay" at "1" it also needs "blackFragment" set to "1", which is then
            // removed. Other modes wake the screen for 5 s.
            if (PluginCommon.start_mode.equals("obtenix.device")) {
                if (BluetoothConnectManager.getInstance().getConnectionState() == 3) {
                    if (PreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("1")) {//判断息屏点亮方式
                        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("blackFragment") != null) {
                            if (((String) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("blackFragment")).equals("1")) {
                                WakeLockMgr.getInst(getOwner()).showScreen(10000);
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("blackFragment");
                            }
                        }
                    } else {
                        WakeLockMgr.getInst(getOwner()).showScreen(10000); //点亮
                    }
                }
            } else {
                WakeLockMgr.getInst(getOwner()).showScreen(5000); //点亮5秒钟
            }

            // If landscape was forced for this call, the orientation saved in preferences is
            // requested again.
            if (needLand) {
                String screenoriet = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
                if ("landscape".equals(screenoriet)) {
                    screenoriet = "landscape";
                    PreferenceUtil.getInstance().setString("screenOrientation", screenoriet);
                    FragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    screenoriet = "portrait";
                    PreferenceUtil.getInstance().setString("screenOrientation", screenoriet);
                    FragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            recordHistory();

            // Raises the shared counter so any agency timeout still pending from this call is
            // ignored.
            MainActivity.sLaunchCount++;
            // Both flags come from the global map. "needBackDesk" and "photoPlaying" are reset to
            // false here, and the desktop is opened only when the desktop app is installed.
            boolean isForward = false;
            boolean needBackDeskTop = false;
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nowIsForward") != null) {
                isForward = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nowIsForward");
            }

            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needBackDesk") != null) {
                needBackDeskTop = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needBackDesk");
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", false);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("photoPlaying", false);

            }
            if (CommonUtils.deskIsInstalled(getOwner())) {//判断是否安装桌面
                if (isForward || needBackDeskTop) {

                    CommonUtils.xjbBackToHome();//返回桌面
                }
            }
        } else {

            // Partial leave. Under "amhg" nothing changes. Otherwise the leaving peer's renderer
            // is hidden, made unclickable and released, and its tile container is hidden. If it
            // was the background, needChKey asks for another slot to be promoted.
            if (CommonUtils.judgeFunction("amhg")) {
                return;
            } else {
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("timerHeart") != null) {
                    if (((String) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("timerHeart")).equals("1")) {
                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.timeheart1) + CallUtils.getInst().getPeerInfoById(Long.valueOf(uid)).getUser_name() + ResourceStrings.getString(R.string.timeheart2));
                    }
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("timerHeart");
                } else {
                    toastTips(CallUtils.getInst().getPeerInfoById(Long.valueOf(uid)).getUser_name() + ResourceStrings.getString(R.string.call_over_by));
                }
                // -2 is not a valid slot key, so if no entry matches, the remove below changes
                // nothing.
                int subid = -2;
                boolean needChKey = false;
                for (Map.Entry<Integer, FriendVideoBean> entry : peer_topics.entrySet()) {
                    if (entry.getValue().getFriendInfo().getFriend_id() == Long.valueOf(uid)) {
                        entry.getValue().getRenderer().setVisibility(View.GONE);
                        entry.getValue().getRenderer().setClickable(false);
                        entry.getValue().getRenderer().release();
                        subid = entry.getKey();
                        ((View) entry.getValue().getRenderer().getParent().getParent()).setVisibility(View.GONE);
                        Log.e("sub", "map.getKey()=" + entry.getKey() + "," + bgPostion);
                        if (entry.getKey() == bgPostion) {
                            needChKey = true;
                        } else {
                            if (entry.getKey() == -1) {
                                ((View) entry.getValue().getRenderer().getParent().getParent()).setVisibility(View.GONE);
                            }
                        }
                    }
                }
                // Promotes the first other slot in map order into the background, keeps its
                // renderer in trenderer for updateVideoView, and stops after one.
                if (needChKey) {
                    for (Map.Entry<Integer, FriendVideoBean> entry : peer_topics.entrySet()) {
                        if (entry.getKey() != bgPostion) {
                            videoChangePostion(entry.getKey());

                            trenderer = entry.getValue().getRenderer();
                            if (((View) entry.getValue().getRenderer().getParent().getParent()) != null) {
                                ((View) entry.getValue().getRenderer().getParent().getParent()).setVisibility(View.GONE);
                            }

                            break;
                        }
                    }

                }
                peer_topics.remove(subid);
            }

        }
        if (CallUtils.getInst().getPeer_info_list().size() == 0 || CallUtils.getInst().getPeer_info_list().get(0) == null) {
            // SOS发送短信
            String sendPhone = HostInterfaceManager.getHostApplicationItf().get_me().getUser_name();
            String phone = ResourceStrings.getString(R.string.pre_sos_sms) + sendPhone + ResourceStrings.getString(R.string.suffix_sos_sms);
            CommonUtils.judgeSend(phone);

        }
        // Counts parties as remote peers plus the local user, plus one more if the first peer's id
        // is missing from the list. With one remote peer left, count is 2, which is under 3, so
        // the hang-up-all button is no longer offered.
        int count = CallUtils.getInst().getPeer_info_list() != null ? CallUtils.getInst().getPeer_info_list().size() + 1 : 1;
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            if (CallUtils.getInst().getPeer_info_list() != null) {
                if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                    boolean nofind = true;
                    for (FriendInfo peerinfo : CallUtils.getInst().getPeer_info_list()) {
                        if (peerinfo.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                            nofind = false;
                        }
                    }
                    if (nofind) {
                        count++;
                    }
                }
            }
        }
        Log.e("sub", "count=" + count);
        if (count < 3) {
            isFirstInvite = false;
        }
    }

    /**
     * Asks for the soft keyboard and then hides it with the field's window token.
     */
    private void hideKeyBoard(View editTextView) {
        InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextView, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Builds one history entry. A connected call gets its start time, its duration in whole
     * seconds (for example 95,400 ms gives 95) and a type: 13 or 14 when more than one name is
     * listed, else 1 for out or 0 for in. An unanswered call gets types 4 or 3, the current time
     * and 0 s.
     */
    private void recordHistory() {
        /*** 已接 + 时间 + 日期*/
        long startTime = System.currentTimeMillis();
        VideoHistory videoHistory = new VideoHistory();

        if (CallUtils.getInst().isInVideoCall()) {// 视频通话记录
            int time = (int) (startTime - startTimeMillis) / 1000;
            videoHistory.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTimeMillis)));
            videoHistory.setDuration(time);
            videoHistory.setVideomessagefile("");

            if (CallUtils.getInst().getCallnamelist().size() > 1) {
                if (CallUtils.getInst().isCallOut()) {
                    videoHistory.setMsg_type(13);//群呼
                } else {
                    videoHistory.setMsg_type(14);//群被呼
                }
            } else {
                if (CallUtils.getInst().isCallOut()) {
                    videoHistory.setMsg_type(1);// 呼出
                } else {
                    videoHistory.setMsg_type(0);// 呼入
                }
            }
            // Joins participant names with commas and appends the count, so ["Ann", null] becomes
            // "Ann,<not named>(2)". An empty list makes the substring call throw, which is caught,
            // so no content is set.
            StringBuffer msg_content = new StringBuffer();
            for (String name : CallUtils.getInst().getCallnamelist()) {
                if (name == null || name.equals("null"))
                    name = ResourceStrings.getString(R.string.not_named);
                msg_content.append(name + ",");
            }
            try {
                String strnew = msg_content.substring(0, msg_content.length() - 1) + "(" + CallUtils.getInst().getCallnamelist().size() + ")";
                videoHistory.setMsg_content(strnew);
            } catch (Exception e) {

            }

            videoHistory.setIsvideomessage(0);
            videoHistory.setReadflag(0);
        } else {// 没有接通 --记录
            if (CallUtils.getInst().isCallOut()) {
                videoHistory.setMsg_type(4);// 呼出
            } else {
                videoHistory.setMsg_type(3);// 呼入
            }
            videoHistory.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startTime));
            videoHistory.setDuration(0);
            videoHistory.setVideomessagefile("");
            videoHistory.setReadflag(0);
        }

        Log.e("sub", "getPeer_info()" + CallUtils.getInst().getPeer_info_list().get(0));
        // The first peer's id becomes the contact id, except that agency peers are recorded as
        // "-2".
        String contactid = "";
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            contactid = "" + CallUtils.getInst().getPeer_info_list().get(0).getFriend_id();
            if (CommonUtils.isAgencyService(CallUtils.getInst().getPeer_info_list().get(0))) {
                contactid = "-2";
            }
        }
        videoHistory.setContactid(contactid);
        Log.e("sub", "addhistory" + videoHistory.getContactid() + "," + videoHistory.getMsg_type());
        // Appends the record to the JSON list kept in the "tempvideohistory" preference before
        // asking for an upload. The file name is RecordVideoName plus ".mp4", which is just ".mp4"
        // when nothing was recorded.
        Type type1 = new com.google.gson.reflect.TypeToken<ArrayList<VideoCallRecordInfo>>() {}.getType();
        com.google.gson.Gson jsonParser = new com.google.gson.Gson();

        String sData = PreferenceUtil.getInstance().getString("tempvideohistory", "");
        List<VideoCallRecordInfo> dataList = (List<VideoCallRecordInfo>) jsonParser.fromJson(sData, type1);
        if (dataList == null) {
            dataList = new ArrayList<VideoCallRecordInfo>();
        }

        VideoCallRecordInfo callRecordInfo = new VideoCallRecordInfo();
        callRecordInfo.setCalled_id(called_id);
        callRecordInfo.setCall_details(videoHistory.getMsg_content());
        callRecordInfo.setCaller_id(caller_id);
        callRecordInfo.setRecord_file_url(new String(RecordVideoName + ".mp4"));
        callRecordInfo.setCall_type(videoHistory.getMsg_type());
        callRecordInfo.setCall_duration(videoHistory.getDuration());
        callRecordInfo.setCall_start_time(videoHistory.getTime());
        dataList.add(callRecordInfo);

        PreferenceUtil.getInstance().setString("tempvideohistory", jsonParser.toJson(dataList));
        CommonUtils.uploadVideoHistory();


        // Also stores the entry in the host's local history database, named after the user
        // identity.
        HostInterfaceManager.getHostApplicationItf().addHistory(getOwner(), PreferenceUtil.getInstance().getIdentity() + ".db", videoHistory);
    }

    private void needAnswerListClear() {
        needLock.lock();
        try {
            needAnswerList.clear();
        } finally {
            needLock.unlock();
        }
    }

    /**
     * Token for the latest tip. Each tip raises it twice (once in toastTips and once in
     * initCloseTips), so only the newest hide message matches.
     */
    private int tipsid = 0;

    /**
     * Shows the text and schedules its hiding. It does nothing but bump the token when tv_tips is
     * not bound, such as before initView.
     */
    public void toastTips(String tips) {
        tipsid++;
        if (tv_tips == null) {
            return;
        }
        tv_tips.setText("");
        if (tv_tips.getVisibility() == View.GONE) {
            tv_tips.setVisibility(View.VISIBLE);
        }
        if (tips != null) tv_tips.setText(tips);
        initCloseTips();
    }

    /**
     * Example: tip A raises the token to 2 and posts 2; tip B one second later raises it to 4 and
     * posts 4. At 2 s message 2 no longer matches and is skipped, and at 3 s message 4 hides B, so
     * each tip stays at least 2 s.
     */
    private void initCloseTips() {
        tipHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == tipsid) {
                    if (tv_tips == null) return false;
                    tv_tips.setText("");
                    tv_tips.setVisibility(View.GONE);
                }
                return false;
            }
        });
        tipHandler.sendEmptyMessageDelayed(++tipsid, 2000);//2秒后隐藏提示

    }


    /**
     * Disabling the accept button is what makes isAccept() true. Pending auto-accept and
     * auto-hangup messages are dropped, and the reduced or full toolbar follows the first peer's
     * user type.
     */
    public void accept() {
        if(iv_call_in_accept!=null){
            iv_call_in_accept.setEnabled(false);
        }
        myHandler.removeMessages(8);
        myHandler.removeMessages(12);
        hideButtons();// 被叫端使用

        if (CallUtils.getInst().getPeer_info_list().get(0) == null) return;

        if (CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 4 || CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 1) {
            showButton();
        } else {
            showButtons();
        }

        // Runs on a worker thread because it sleeps. Each step waits in 100 ms polls until
        // CallUtils reports no send in progress, so offers and answers go out one at a time. It
        // answers the first peer into slot -1, then the queued invitations, then offers to the
        // remaining peers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (!CallUtils.getInst().isSending()) {
                        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                            CallUtils.getInst().setSending(true);
                            Log.e("sub", "sendSdpAnswer=" + CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome());
                            peer_topics.put(-1, new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remote_video_name, remoteRender));
                            QMCoreApi.acceptCall(CallUtils.getInst().getPeer_info_list().get(0), remoteRender);
                        }
                        if (getNeedAnswerList().size() > 0) {
                            sendNeedAnswer();
                        }

                        if (getNeedAnswerList() != null) {
                            Log.e("sub", "needAnswer:" + needAnswerList.size());
                            for (FriendInfo fi : needAnswerList) {
                                Log.e("sub", "needAnswer:" + fi.getFriend_id());
                            }
                        }
                        if (CallUtils.getInst().getPeer_info_list() != null && CallUtils.getInst().getPeer_info_list().size() > 0) {
                            for (int a = 0; a < CallUtils.getInst().getPeer_info_list().size(); a++) {
                                boolean flag = false;
                                if (needAnswerList != null) {
                                    for (FriendInfo friendInfo : needAnswerList) {
                                        if (CallUtils.getInst().getPeer_info_list().get(a).getFriend_id() == friendInfo.getFriend_id()) {
                                            flag = true;
                                        }
                                    }
                                }

                                // Peers already answered from the queue are skipped. The rest are
                                // invited on the UI thread only if they are not the first peer,
                                // not the local user, not already called, and listed in rev_attent
                                // with an empty, null or "SENDOFFER" flag.
                                if (!flag) {
                                    while (true) {
                                        if (!CallUtils.getInst().isSending()) {
                                            if (CallUtils.getInst().getPeer_info_list().size() > a) {
                                                if (CallUtils.getInst().getPeer_info_list().get(a) != null) {
                                                    HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.find_three_party));
                                                    if (CallUtils.getInst().getPeer_info_list().get(a) != null) {
                                                        Log.e("sub", "sendSdpOffer=" + CallUtils.getInst().getPeer_info_list().get(a).getTopic_tome());
                                                        final int j = a;

                                                        FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (!CallUtils.getInst().getPeer_info_list().get(j).getTopic_tome().equals(CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome()) && !CallUtils.getInst().getPeer_info_list().get(j).getTopic_tome().equals(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome()) && !CallUtils.getInst().isAreadyCall(CallUtils.getInst().getPeer_info_list().get(j).getTopic_tome())) {
                                                                    FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (CallUtils.getInst().getRev_attent() != null && CallUtils.getInst().getRev_attent().size() > 0) {
                                                                                for (Attendant attendant : CallUtils.getInst().getRev_attent()) {
                                                                                    if (attendant.getUid() == CallUtils.getInst().getPeer_info_list().get(j).getFriend_id()) {
                                                                                        if (attendant.getFlag() == null || attendant.getFlag().equals("") || attendant.getFlag().trim().equals("SENDOFFER")) {
                                                                                            QMCoreApi.inviteOtherCall(otherPeerConnection(CallUtils.getInst().getPeer_info_list(), CallUtils.getInst().getPeer_info_list().get(j)), CallUtils.getInst().getPeer_info_list().get(j), null);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                            break;
                                        } else {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            needAnswerListClear();
                        }
                        break;
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }).start();


        // Audio and status are set on the calling thread right away, without waiting for the
        // worker.
        CallUtils.getInst().initAudio();
        tv_status.setText(ResourceStrings.getString(R.string.is_switched_on));
    }


    /**
     * Reports the device-wide received bytes in KB, or 0 when per-uid stats are unsupported.
     */
    private long getTotalRxBytes() {
        return TrafficStats.getUidRxBytes(FragmentController.getInstance().getOwner().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;
    long speed;

    /**
     * Runs on the detection timer thread. For example, 600 KB received over 6000 ms gives 100
     * KB/s; anything under 20 posts to the UI-side handler.
     */
    private void showNetSpeed() {
        long totalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        speed = ((totalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换

        if (speed < 20) {
            lowBandWidthNotifyHandler.sendEmptyMessage(0);//速度慢于20KB/s
        }

        lastTotalRxBytes = totalRxBytes;
        lastTimeStamp = nowTimeStamp;
    }

    private TextView tv_lowWifi;

    /**
     * Exceptions are swallowed so it is harmless when views were never bound.
     */
    private void hideButtons() {

        try {
            iv_call_out_hangup.setVisibility(View.GONE);
            ll_call_in.setVisibility(View.GONE);
            iv_call_switchcam.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_status.setVisibility(View.INVISIBLE);
            civ_headphoto.setVisibility(View.GONE);
            iv_call_out_adjustlens.setVisibility(View.GONE);
            ll_call_in2.setVisibility(View.GONE);
            tv_call_out_hungup.setVisibility(View.GONE);
            tv_call_out_adjustlens.setVisibility(View.GONE);
            tv_call_out_switchlens.setVisibility(View.GONE);
            btn_layout.setVisibility(View.GONE);
            call_views_btm.setVisibility(View.GONE);

        } catch (Exception e) {
        }

    }

    /**
     * Does nothing until the call is accepted or placed (isAccept). It shows the full toolbar, and
     * under "amhg" it then hides the lens and camera controls again.
     */
    private void showButtons() {
        if (!isAccept()) return;
        try {
            iv_call_out_hangup.setVisibility(View.VISIBLE);
            iv_call_switchcam.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
            tv_call_out_hungup.setVisibility(View.VISIBLE);
            judgeIsDeviceTopic();
            tv_call_out_switchlens.setVisibility(View.VISIBLE);
            btn_layout.setVisibility(View.GONE);
            call_views_btm.setVisibility(View.VISIBLE);
            if (CommonUtils.judgeFunction("amhg")) {
                iv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_adjustlens.setVisibility(View.GONE);
                iv_call_switchcam.setVisibility(View.GONE);
                tv_call_out_switchlens.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reduced toolbar for peers of user type 4 or 1: hang-up and time stay, while the scaling and
     * camera-switch controls are hidden.
     */
    private void showButton() {
        if (!isAccept()) return;
        try {
            iv_call_out_hangup.setVisibility(View.VISIBLE);
            tv_call_out_hungup.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
            iv_screen_switch.setVisibility(View.GONE);
            btn_layout.setVisibility(View.GONE);
            iv_call_switchcam.setVisibility(View.GONE);
            tv_call_out_switchlens.setVisibility(View.GONE);
            judgeIsDeviceTopic();

            call_views_btm.setVisibility(View.VISIBLE);
            if (CommonUtils.judgeFunction("amhg")) {
                iv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_adjustlens.setVisibility(View.GONE);
                iv_call_switchcam.setVisibility(View.GONE);
                tv_call_out_switchlens.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    public boolean isNeedLand() {
        return needLand;
    }

    /**
     * Ignored in "obtenix.device" mode. Only true requests a landscape orientation; false leaves
     * the orientation as it is, and getBye restores the saved one.
     */
    public void setNeedLand(boolean needLand) {
        if (PluginCommon.start_mode.equalsIgnoreCase("obtenix.device")) {
            return;
        }
        this.needLand = needLand;
        if (getOwner() == null) return;
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNeedLand()) {
                    FragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    // 主叫端使用
    public void getAccept(String uid) {
        // Caller side when the peer answers. It copies the peer's orientation request, raises the
        // counter so the pending agency timeout is ignored, and updates the status.
        if (CallUtils.getInst().getLanOrport() != null && CallUtils.getInst().getLanOrport().equals("landscape")) {
            setNeedLand(true);
        } else {
            setNeedLand(false);
        }

        MainActivity.sLaunchCount++;
        tv_status.setText(ResourceStrings.getString(R.string.other_person_answer));
    }

    /**
     * Called when media connects with a peer. Every call raises the counter, marks ICE connected,
     * may start recording, and installs a monitor handler on the current thread's looper to read
     * link stats.
     */
    public void getConnected(FriendInfo friendInfo) {

        MainActivity.sLaunchCount++;
        iceConnected = true;

        startScreenRecording();

        monitorHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 100) {
                    if (PreferenceUtil.getInstance().getString("OpenMonitor", "0").equals("1")) {
                        tv_monitor.setText((String) msg.obj + "\n" + CallUtils.getInst().getMonitorStrBuffer());
                    }
                    // Expects text like "Rx: 12kb/s,Tx: 8kb/s". That gives 12 + 8 = 20, below 25,
                    // so the network-bad toast is shown once if warnings are allowed and video is
                    // on, and warnings are then muted for another 10 s.
                    String str = (String) msg.obj;
                    String Rxstr = str.split(",")[0].replace("Rx:", "").replace("kb/s", "");
                    String Txstr = str.split(",")[1].replace("Tx:", "").replace("kb/s", "");

                    double Rx = Double.valueOf(Rxstr.trim());
                    double Tx = Double.valueOf(Txstr.trim());

                    if (PreferenceUtil.getInstance().getString("OpenMonitor", "0").equals("1")) {
                        HostInterfaceManager.getHostApplicationItf().addlog("Rx:" + Rx + "kb/s,Tx:" + Tx + "kb/s");
                    }

                    if ((Rx + Tx) < 25) {//低于25kb/s就提示告警
                        if (showLowWifi) {
                            if (videoEnable) {
                                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.netisbad));
                                showLowWifi = false;
                                showLowWifiHander();
                            }
                        }
                    }


                }
                return false;
            }
        });
        // showLowWifi starts false, so this first call mutes the warning for the first 10 s after
        // connecting.
        showLowWifiHander();
        CallUtils.getInst().setMonitorHandler(monitorHandler);

        // With iceConnected now true, this moves the local preview into the small corner tile.
        updateVideoView();

        for (Map.Entry<Integer, FriendVideoBean> entry : peer_topics.entrySet()) {
            if (entry.getValue().getFriendInfo().getFriend_id() == friendInfo.getFriend_id()) {
                entry.getValue().getRenderer().setZOrderMediaOverlay(true);
                entry.getValue().getRenderer().setVisibility(View.VISIBLE);
            }
        }


        // Only the first connection does this, before CallUtils reports a video call in progress.
        // It starts the on-screen timer, stops the countdown, records the start time for history,
        // and sets the byte baseline before scheduling checks 3 s in and then every 6 s.
        if (!CallUtils.getInst().isInVideoCall()) {
            hideButtons();// callOut端使用-接通后
            tv_time.setBase(SystemClock.elapsedRealtime());
            tv_time.start();

            if (timer != null) {
                timer.cancel();
            }


            startTimeMillis = System.currentTimeMillis();
            lastTotalRxBytes = getTotalRxBytes();
            lastTimeStamp = System.currentTimeMillis();

            if (bandWidthDetectionTimer != null) {
                // A TimerTask can be scheduled only once, so the running flag keeps a second
                // connection from scheduling it again.
                if (!bandWidthDetectionTask.isRunning()) {
                    bandWidthDetectionTimer.schedule(bandWidthDetectionTask, 3000, 6000);//延迟3s,间隔6s执行
                    bandWidthDetectionTask.setIsRunning(true);
                }
            }
        }
    }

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

    /**
     * Warns once per call: after logging and toasting, it cancels the detection timer for good.
     */
    private Handler lowBandWidthNotifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HostInterfaceManager.getHostApplicationItf().addlog("Low BandWidth speed:" + speed);
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.net_bad));
            if (bandWidthDetectionTimer != null) {
                bandWidthDetectionTimer.cancel();
                bandWidthDetectionTimer = null;
            }

        }
    };
    private Handler lowWifiHandler;
    private Handler monitorHandler;
    private TextView tv_monitor;

    /**
     * Each call raises lowWifiHandlerId and posts that id 10 s later. Only the newest message
     * re-enables warnings, so each new warning restarts the 10 s quiet period.
     */
    private void showLowWifiHander() {
        lowWifiHandlerId++;
        if (lowWifiHandler == null) {
            lowWifiHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == lowWifiHandlerId) {
                        showLowWifi = true;
                    }
                    return false;
                }
            });
        }
        Message msg = new Message();
        msg.what = lowWifiHandlerId;
        lowWifiHandler.sendMessageDelayed(msg, 1000 * 10);
    }

    /**
     * Copies the device state to every listed peer with this id; the first peer is covered both by
     * the check at index 0 and by the loop.
     */
    public void setDev_state(Long fuid, String dev_state) {

        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            if (fuid == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                CallUtils.getInst().getPeer_info_list().get(0).setDev_status(dev_state);
            }
        }
        if (CallUtils.getInst().getPeer_info_list() != null) {
            for (int j = 0; j < CallUtils.getInst().getPeer_info_list().size(); j++) {
                if (CallUtils.getInst().getPeer_info_list().get(j) != null) {
                    if (fuid == CallUtils.getInst().getPeer_info_list().get(j).getFriend_id()) {
                        CallUtils.getInst().getPeer_info_list().get(j).setDev_status(dev_state);
                    }
                }
            }
        }
    }

    boolean showLowWifi = false;
    int lowWifiHandlerId = 0;

    // 切换镜头
    @Override
    public void switchlens() {
        CallUtils.getInst().cameraSwitch();
    }


    /**
     * Sends the invite to the first peer with remoteRender as its video target and stores it in
     * slot -1, the starting background slot.
     */
    public void startCall() {
        QMCoreApi.inviteCall(CallUtils.getInst().getPeer_info_list().get(0), remoteRender);
        peer_topics.put(-1, new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remote_video_name, remoteRender));
        HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.calling_success));

    }


    // 生成三方连接
    public SurfaceViewRenderer otherPeerConnection(List<FriendInfo> peer_info_list, FriendInfo friend) {
        Log.e("sub", "create=" + friend.getUser_name());
        try {
            for (int a = 0; a < peer_info_list.size(); a++) {
                if (peer_info_list.get(a) != null) {
                    if (friend.getFriend_id() == peer_info_list.get(a).getFriend_id()) {
                        View view = LayoutInflater.from(getOwner()).inflate(R.layout.video_item, null);
                        my_list_video.addView(view);
                        int indexNum =  getOwner().getResources().getDisplayMetrics().widthPixels / 4;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(indexNum, indexNum);
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(indexNum,ViewGroup.LayoutParams.WRAP_CONTENT);
                        params2.gravity = Gravity.BOTTOM;
                        final RelativeLayout btm_video_layout = (RelativeLayout) V.f(view, R.id.btm_video_layout);
                        btm_video_layout.setLayoutParams(params);
                        final SurfaceViewRenderer btm_video_view = (SurfaceViewRenderer) V.f(view, R.id.btm_video_view);
                        TextView btm_video_name = (TextView) V.f(view, R.id.btm_video_name);
                        btm_video_name.setLayoutParams(params2);
                        btm_video_layout.setVisibility(View.VISIBLE);
                        if (tvlist.contains(btm_video_name)) {
                            tvlist.remove(btm_video_name);
                        }
                        tvlist.add(btm_video_name);
                        FriendVideoBean friendVideoBean = new FriendVideoBean(friend, btm_video_name, btm_video_view);
                        peer_topics.put(createpos, friendVideoBean);
                        // Captures the key before createpos is raised so the click handler swaps
                        // the right slot.
                        final int itemPosition = createpos;
                        btm_video_view.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Log.e("sub", "zt==" + itemPosition);
                                videoChangePostion(itemPosition);
                            }
                        });
                        createpos++;
                        btm_video_view.setClickable(true);
                        try {
                            if (peer_info_list.get(a).getUser_name() == null) {
                                toastTips(ResourceStrings.getString(R.string.not_named) + ResourceStrings.getString(R.string.join_call));
                            } else {
                                toastTips(peer_info_list.get(a).getUser_name() + ResourceStrings.getString(R.string.join_call));
                            }
                        } catch (Exception e) {
                            toastTips(ResourceStrings.getString(R.string.not_named) + ResourceStrings.getString(R.string.join_call));
                        }
                        return btm_video_view;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Skipped if the peer's topic is already in a call. On the UI thread, it creates a tile and
     * sends the invite only when rev_attent lists the peer with an empty, null or "SENDOFFER"
     * flag.
     */
    public void startThridCall2(final FriendInfo friend) {
        if (CallUtils.getInst().isAreadyCall(friend.getTopic_tome())) {
            return;
        }
        FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Attendant attendant : CallUtils.getInst().getRev_attent()) {
                    if (attendant.getUid() == friend.getFriend_id()) {
                        if (attendant.getFlag() == null || attendant.getFlag().equals("") || attendant.getFlag().trim().equals("SENDOFFER")) {
                            QMCoreApi.inviteOtherCall(otherPeerConnection(CallUtils.getInst().getPeer_info_list(), friend), friend, null);
                        }
                    }
                }
            }
        });

    }

    /**
     * Reads the index chosen in the invite view from the "callpostion" global entry. It marks a
     * send in progress, then invites that entry of inviteAlertView.list1 into a new tile, passing
     * the whole list along.
     */
    public void startThridCall() {
        Object objobj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("callpostion");

        if (objobj != null) {

            final int j = (Integer) objobj;

            FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CallUtils.getInst().setSending(true);
                    QMCoreApi.inviteOtherCall(otherPeerConnection(inviteAlertView.list1, inviteAlertView.list1.get(j)), inviteAlertView.list1.get(j), inviteAlertView.list1);

                }
            });

        }
    }

    @Override
    public void onShow() {
        super.onShow();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Returns true for every key, so no key, back included, reaches default handling. Back only
     * closes the invite panel when it is showing, and the volume keys adjust call volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (show_invite.getVisibility() == View.VISIBLE) {
                    inviteAlertView.hideView();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP://音量up
                CallUtils.getInst().adjustRaiseVolume();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CallUtils.getInst().adjustLowerVolume();
                break;
        }
        return true;
    }

    /**
     * Clears the scroll marker at the start of each gesture so a plain tap still toggles the
     * toolbar.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        isFling = false;
        return false;
    }

    /**
     * Before video starts swipes are consumed and ignored. After that, the start and end events go
     * to the background peer's topic, or to the first peer when the background slot has no peer
     * info.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
        if (!CallUtils.getInst().isInVideoCall()) return true;
        Log.d("sub", "onFling");
        String sendto = "";
        if (peer_topics.get(bgPostion) != null && peer_topics.get(bgPostion).getFriendInfo() != null) {
            if (peer_topics.get(bgPostion) == null) return true;
            sendto = peer_topics.get(bgPostion).getFriendInfo().getTopic_tome();
        } else {
            if (CallUtils.getInst().getPeer_info_list().get(0) == null) {
                return true;
            }
            sendto = CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome();
        }
        QMCoreApi.controlDevice(sendto, e1, e2);

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Any scroll marks the gesture so the click listener on the video area ignores the tap that
     * ends it.
     */
    @Override
    public boolean onScroll(final MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        if (!isFling) {
            isFling = true;
        }

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    /**
     * Picks the target as the background peer, or the first peer when that slot is empty, along
     * with its device state. It then finds xjbTopic from the group id and sets the lens, qiehuan
     * and hang-up-all visibility. Any exception aborts the rest silently.
     */
    private void judgeIsDeviceTopic() {
        try {

            String sendto = "";
            String dev_state = "0";
            if (peer_topics.get(bgPostion) == null) {
                sendto = "";
                dev_state = null;
            } else {
                sendto = peer_topics.get(bgPostion).getFriendInfo().getTopic_tome();
                dev_state = peer_topics.get(bgPostion).getFriendInfo().getDev_status();
            }
            if (sendto.equals("")) {
                sendto = CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome();
                dev_state = CallUtils.getInst().getPeer_info_list().get(0).getDev_status();
            }

            if (!CommonUtils.judgeFunction("amhg")) {//不需要切换前后视频
                qiehuan.setVisibility(View.GONE);
            }

            if (PluginCommon.start_mode.equals("obtenix.phone")
                    || PluginCommon.start_mode.equals("obtenix.device")) {

                if (sendto != null) {
                    if (!sendto.equals("")) {
                        if (CallUtils.getInst().getGroupId() != null && !CallUtils.getInst().getGroupId().equals("")) {
                            // The first comma-separated part of the group id names the peer whose
                            // topic becomes xjbTopic; for example "123,456" selects id 123. An
                            // empty first part stops the method here.
                            String fid = CallUtils.getInst().getGroupId().split(",")[0];
                            if (fid == null || fid.equals("")) return;
                            long fid1 = Long.valueOf(fid);
                            if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_id() == fid1) {
                                Log.e("sub", "fid1=" + fid1 + "," + CallUtils.getInst().getPeer_info_list().get(0).getDev_status());
                                xjbTopic = CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome();
                            }
                            if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                                for (FriendInfo peerInfo : CallUtils.getInst().getPeer_info_list()) {
                                    if (peerInfo.getFriend_id() == fid1) {
                                        Log.e("sub", "fid=" + fid1 + "," + peerInfo.getDev_status());
                                        xjbTopic = peerInfo.getTopic_tome();
                                        break;
                                    }
                                }

                            }
                        }
                    }
                }

                // qiehuan is shown when the target is that peer, and otherwise hidden unless
                // "amhg" is on.
                if (sendto.equals(xjbTopic)) {//判断当前选择的是否为主导方

                    iv_call_out_adjustlens.setVisibility(View.GONE);
                    tv_call_out_adjustlens.setVisibility(View.GONE);
                    qiehuan.setVisibility(View.VISIBLE);//显示前后视频切换和语音切换

                } else {//当前选择的为被动方

                    iv_call_out_adjustlens.setVisibility(View.GONE);
                    tv_call_out_adjustlens.setVisibility(View.GONE);
                    if (!CommonUtils.judgeFunction("amhg")) {

                        qiehuan.setVisibility(View.GONE);
                    }
                }
            }


            Log.e("sub", "dev_state=" + dev_state);


            // A known device state sets the rotation icon and arms the adjust-lens click. Each
            // click flips dev_rotation and sends a type 1036 notice with the new value to the
            // target topic; for example, "positive" sends "reverse".
            if (dev_state != null) {
                iv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_adjustlens.setVisibility(View.GONE);

                dev_rotation = dev_state;
                if (dev_state.equals("positive")) {
                    iv_call_out_adjustlens.setImageDrawable(getResources().getDrawable(R.drawable.zhengxiang));
                } else {
                    iv_call_out_adjustlens.setImageDrawable(getResources().getDrawable(R.drawable.fanxiang));
                }

                final String finalSendto = sendto;
                iv_call_out_adjustlens.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TurnScreenNotification cc = new TurnScreenNotification();
                        cc.setNotify_type(1036);

                        if (dev_rotation.equals("positive")) {
                            cc.setDev_rotation("reverse");
                            dev_rotation = "reverse";
                            iv_call_out_adjustlens.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.fanxiang));
                        } else {
                            cc.setDev_rotation("positive");
                            dev_rotation = "positive";
                            iv_call_out_adjustlens.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.zhengxiang));
                        }


                        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(finalSendto, cc);

                    }
                });

            } else {
                iv_call_out_adjustlens.setImageDrawable(getResources().getDrawable(R.drawable.pic_adjustlens_ban));
            }
            // The hang-up-all control tracks isFirstInvite each time controls are refreshed.
            if(isFirstInvite){
                fl_hang_up_all.setVisibility(View.VISIBLE);
            }else {
                fl_hang_up_all.setVisibility(View.GONE);
            }
            if (CommonUtils.judgeFunction("amhg")) {
                iv_call_out_adjustlens.setVisibility(View.GONE);
                tv_call_out_adjustlens.setVisibility(View.GONE);
                iv_call_switchcam.setVisibility(View.GONE);
                tv_call_out_switchlens.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

    }

    /**
     * The argument is not read; updateVideoView applies the scalingType field set by the caller.
     */
    public void videoScalingSwitch(RendererCommon.ScalingType scalingType) {
        updateVideoView();
    }


    private String xjbTopic = "";
    private TextView local_video_name;


    /**
     * Swaps the tapped slot with the background slot. It does nothing if either slot is missing or
     * the tapped one is already the background. For example, with bgPostion -1 a tap on tile 0
     * calls initVideoView(0, first peer, tile 0) and bgPostion becomes 0.
     */
    private void videoChangePostion(int position) {

        FriendVideoBean remote = peer_topics.get(bgPostion);
        FriendVideoBean local = peer_topics.get(position);
        Log.e("sub", "bg==" + position + "," + remote + "," + local + "," + bgPostion);

        if (remote == null || local == null || bgPostion == position) {
            return;
        }

        initVideoView(position, remote, local);
        bgPostion = position;

    }

    /**
     * Moves each renderer into the other's parent: the new background fills its parent and the old
     * one is centered at wrap size in the tile. The tile label, main name, avatar and second name
     * are then set for the new positions, and only the tile renderer is left on top and clickable.
     */
    private void initVideoView(int position, FriendVideoBean remote, FriendVideoBean local) {
        changeview_lock.lock();
        try {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);

            remote.getRenderer().setLayoutParams(params);
            local.getRenderer().setLayoutParams(params2);

            RelativeLayout parent = (RelativeLayout) remote.getRenderer().getParent();
            RelativeLayout parent2 = (RelativeLayout) local.getRenderer().getParent();

            parent.removeAllViews();
            parent2.removeAllViews();

            parent.addView(local.getRenderer());
            parent2.addView(remote.getRenderer());

            TextView textName = (TextView) V.f((FrameLayout) parent2.getParent(), R.id.btm_video_name);

            if(textName!=null){
                textName.setText(TextUtils.isEmpty(remote.getFriendInfo().getUser_name()) ? remote.getFriendInfo().getUser_tel() : remote.getFriendInfo().getUser_name());
            }
            remote_video_name.setText(TextUtils.isEmpty(local.getFriendInfo().getUser_name()) ? local.getFriendInfo().getUser_tel() : local.getFriendInfo().getUser_name());
            AvatarImageLoader.loadFriendPhoto(civ_call_headphoto_2, local.getFriendInfo());
            tv_name_2.setText(TextUtils.isEmpty(local.getFriendInfo().getUser_name()) ? local.getFriendInfo().getUser_tel() : local.getFriendInfo().getUser_name());

            remote.getRenderer().setZOrderMediaOverlay(true);
            local.getRenderer().setZOrderMediaOverlay(false);
            local.getRenderer().setClickable(false);
            remote.getRenderer().setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            changeview_lock.unlock();
        }
    }

    /**
     * Reapplies scaling to all renderers. After ICE connects, a preview still inside
     * localRenderLayout is moved into local_video_layout_2, sized to a quarter of the shorter
     * screen side (1080x1920 gives 270 px), and names are set. Before that, the preview fills its
     * layout. Tile labels are refreshed from the peer list, or from the invite list when no peers
     * exist.
     */
    private void updateVideoView() {

        initOther();

        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            remoteRender.setScalingType(scalingType);
            remoteRender.setMirror(false);
            if (trenderer != null) {
                trenderer.setVisibility(View.VISIBLE);
                trenderer.setScalingType(scalingType);
                trenderer.setMirror(false);
                trenderer.requestLayout();
            }
        } else {
            remoteRenderLayout.setVisibility(View.GONE);
        }
        if (remoteRender != null) {
            remoteRender.requestLayout();
        }
        if (iceConnected) {
            if (localRenderLayout.getChildCount() != 0) {
                PercentFrameLayout parent = (PercentFrameLayout) localRender.getParent();
                parent.removeAllViews();

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) local_video_layout_2.getLayoutParams();
                int minSize = getScreenWidth(getOwner()) > getScreenHeight(getOwner()) ? getScreenHeight(getOwner()) : getScreenWidth(getOwner());
                int indexNum = (int) (minSize / 4F);//分成4等分
                layoutParams.height = indexNum;
                layoutParams.width = indexNum;
                local_video_layout_2.setLayoutParams(layoutParams);

                local_video_layout_2.addView(localRender);
                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(indexNum, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.gravity = Gravity.BOTTOM;
                local_video_name.setLayoutParams(params2);
            }
            localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

            if (remote_video_name != null && CallUtils.getInst().getPeer_info_list().size() > 0) {
                if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null && !CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name().equals("")) {
                    remote_video_name.setText(CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name());
                } else {
                    if (CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null && !CallUtils.getInst().getPeer_info_list().get(0).getUser_name().equals("")) {
                        remote_video_name.setText(CallUtils.getInst().getPeer_info_list().get(0).getUser_name());
                    } else {
                        remote_video_name.setText(CallUtils.getInst().getPeer_info_list().get(0).getUser_tel());
                    }
                }

            }
            try{
                if (local_video_name != null) {
                    if (TextUtils.isEmpty(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name())) {
                        local_video_name.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                    } else {
                        local_video_name.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        } else {

            localRenderLayout.setPosition(LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
            localRender.setScalingType(scalingType);
        }

        localRender.setMirror(false);
        localRender.requestLayout();

        if (CallUtils.getInst().getPeer_info_list() != null && CallUtils.getInst().getPeer_info_list().size() > 0) {
            initOtherName(CallUtils.getInst().getPeer_info_list());
        } else if (inviteAlertView != null && inviteAlertView.list1 != null && inviteAlertView.list1.size() > 0) {
            initOtherName(inviteAlertView.list1);
        }

    }

    /**
     * Labels tile i with peer i's name, or phone number when the name is empty. It stops at the
     * first index with no peer_topics entry, so a gap leaves the later labels unchanged.
     */
    private void initOtherName(List<FriendInfo> peer_info_list) {

        for (int position = 0; position < peer_info_list.size(); position++) {
            FriendVideoBean renderer = peer_topics.get(position);
            if (renderer == null) return;
            if (tvlist != null && tvlist.size() > position) {
                tvlist.get(position).setText(TextUtils.isEmpty(peer_info_list.get(position).getUser_name()) ? peer_info_list.get(position).getUser_tel() : peer_info_list.get(position).getUser_name());
            }
        }
    }

    /**
     * Applies the current scaling to every bottom tile and keeps tiles drawn above the background;
     * slot -1 is handled in updateVideoView.
     */
    private void initOther() {

        for (Map.Entry<Integer, FriendVideoBean> entry : peer_topics.entrySet()) {
            if (entry.getKey() != -1) {
                SurfaceViewRenderer btm_video_view = entry.getValue().getRenderer();
                if (btm_video_view != null) {
                    btm_video_view.setScalingType(scalingType);
                    btm_video_view.setMirror(false);
                    btm_video_view.setZOrderMediaOverlay(true);
                    btm_video_view.requestLayout();
                }
            }
        }
    }

    public void setIsCallOut(boolean isCallOut) {
        CallUtils.getInst().setIsCallOut(isCallOut);
    }

    /**
     * True only once the accept button exists and is disabled: the caller disables it in initView,
     * the callee in accept(). Before initView binds it, the result is false.
     */
    public boolean isAccept() {
        return iv_call_in_accept != null ? !iv_call_in_accept.isEnabled() : false;
    }

    /**
     * Queues an inviter only before accept, and at most once per friend id; accept() later answers
     * the queue through sendNeedAnswer.
     */
    public void setNeedAnswerList(FriendInfo friend) {
        if (!isAccept()) {
            boolean needEdd = true;
            if (needAnswerList.size() > 0) {
                for (FriendInfo friendInfo : needAnswerList) {
                    if (friendInfo.getFriend_id() == friend.getFriend_id()) {
                        needEdd = false;
                        break;
                    }
                }
            }
            if (needEdd) {
                needAnswerList.add(friend);
            }
        }
    }

    public List<FriendInfo> getNeedAnswerList() {
        return needAnswerList;
    }

    /**
     * Called from accept's worker thread because it sleeps while waiting. It holds needLock for
     * the whole pass, marks each send in progress, and on the UI thread creates a tile and answers
     * each queued peer not already in a call.
     */
    public void sendNeedAnswer() {
        needLock.lock();
        try {
            for (final FriendInfo temp : needAnswerList) {

                while (true) {
                    if (!CallUtils.getInst().isSending()) {
                        break;
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (temp != null) {
                    CallUtils.getInst().setSending(true);
                    Log.e("sub", "sendSdpAnswer=" + temp.getTopic_tome());
                    FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!CallUtils.getInst().isAreadyCall(temp.getTopic_tome())) {
                                Log.e("sub", "otherPeerConnection2=" + temp.getFriend_id());
                                SurfaceViewRenderer btm_video_view = otherPeerConnection(CallUtils.getInst().getPeer_info_list(), temp);
                                QMCoreApi.acceptCall(temp, btm_video_view);
                            }
                        }
                    });
                }
            }
        } finally {
            needLock.unlock();
        }
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    @Override
    public String getRealName() {
        return "Call";
    }

    /**
     * By operator precedence, recording is wanted when the "screenrecording" feature is on and the
     * low six bits of the user option are 2, or whenever "needrecording" is set. isRecording is
     * set before the projection manager check, so a missing manager still blocks later tries until
     * stopScreenRecording.
     */
    private void startScreenRecording() {
        if (CommonUtils.judgeFunction("screenrecording") && ((HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x3f) == 2) || HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording") != null) {
            if (isRecording) {
                HostInterfaceManager.getHostApplicationItf().addlog("already recording!");
                return;
            }
            isRecording = true;
            Object objectMedia = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("mMediaProjectionManager");
            MediaProjectionManager mMediaProjectionManager = null;
            if (objectMedia != null) {
                mMediaProjectionManager = (MediaProjectionManager) objectMedia;
            }
            if (mMediaProjectionManager == null) {
                return;
            }
            Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
            getOwner().startActivityForResult(captureIntent, REQUEST_CODE);
            Log.e("sub", "startScreenRecording");
        }
    }

    /**
     * Stops and uploads under the same condition used to start, and always clears the flag so the
     * next call can record.
     */
    private void stopScreenRecording() {
        if (CommonUtils.judgeFunction("screenrecording") && ((HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x3f) == 2) || HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording") != null) {
            QMCoreApi.stopRecordVideo();
            HostInterfaceManager.getHostApplicationItf().uploadRecordVideo();
        }
        isRecording = false;
    }

    /**
     * The file name "Video_" plus the current millis is kept in RecordVideoName and later used by
     * recordHistory.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            if (CommonUtils.judgeFunction("screenrecording") && ((HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x3f) == 2) || HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording") != null) {
                RecordVideoName = "Video_" + System.currentTimeMillis();
                QMCoreApi.startRecordVideo(RecordVideoName, resultCode, data);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("sub", "Call onDestroy");
    }

    /**
     * Fetches the chat thread for questionId and rebuilds the list with a new adapter. User types
     * 9 and 1 map to types 10 or 6 and other senders to 9 or 5, with message type 1 choosing the
     * first of each pair. The first peer's id is stored as "curfriend".
     */
    public void getHistoryText() {
        InterfaceMethodManager.getTextList(questionId, new NetCallBack() {
            @Override
            public void processMessage(int requestCode, String data) {
                final HistoryTextBean lb = JsonUtils.jsonToBean(data, HistoryTextBean.class);
                List<VideoHistory> list = new ArrayList<>();
                if (lb.getList() != null) {
                    for (int i = 0; i < lb.getList().size(); i++) {
                        HistoryTextBean.ListBean iclb = lb.getList().get(i);
                        VideoHistory message = new VideoHistory();
                        message.setTime(iclb.getSendTime());
                        message.setMsg_content(iclb.getMsgText());
                        message.setReadflag(0);
                        if (iclb.getUserType() == 9 || iclb.getUserType() == 1) {
                            if (iclb.getMsgType() == 1) {
                                message.setMsg_type(10);// 留言
                            } else {
                                message.setMsg_type(0x06);// 回复
                            }
                        } else {
                            if (iclb.getMsgType() == 1) {
                                message.setMsg_type(9);// 留言
                            } else {
                                message.setMsg_type(5);// 回复
                            }
                        }
                        list.add(message);
                    }
                }

                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", CallUtils.getInst().getPeer_info_list().get(0).getFriend_id());
                HistoryAdapter adapter = new HistoryAdapter(getOwner(), list);
                chatList.setAdapter(adapter);
            }

            @Override
            public void onError(int errCode) {

            }
        });
    }

    /**
     * Handles an invite that names touid. For each listed entry with that id that CallUtils
     * already knows: if this side has accepted, the entry gets a tile and an answer unless it is
     * already in a call or is the first peer; if not yet accepted, it is queued.
     */
    public void getInvite(String touid, List<FriendInfo> peer_info_list) {
        if (CallUtils.getInst().getLanOrport() != null && CallUtils.getInst().getLanOrport().equals("landscape")) {
            setNeedLand(true);
        } else {
            setNeedLand(false);
        }

        for (int i = 0; i < peer_info_list.size(); i++) {
            if (Long.valueOf(touid) == peer_info_list.get(i).getFriend_id()) {
                if (CallUtils.getInst().getPeerInfoById(peer_info_list.get(i).getFriend_id()) != null) {
                    //  收到第三方的邀请
                    if (isAccept()) {
                        if (!CallUtils.getInst().isAreadyCall(peer_info_list.get(i).getTopic_tome()) && !peer_info_list.get(i).getTopic_tome().equals(CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome())) {
                            Log.e("sub", "otherPeerConnection3=" + peer_info_list.get(i).getFriend_id());
                            SurfaceViewRenderer btm_video_view = otherPeerConnection(peer_info_list, peer_info_list.get(i));
                            QMCoreApi.acceptCall(peer_info_list.get(i), btm_video_view);
                        }
                    } else {
                        setNeedAnswerList(peer_info_list.get(i));
                    }
                }
            }
        }
    }

    /**
     * The argument is the busy notice as JSON, not a bare uid. A sender in "ogServices", or the
     * local user whenever that list exists, tries the next agency peer and otherwise closes with
     * 1001 or 1002. Under "nb", a sender in "experienceList" moves to the next entry and resends
     * offer and candidates, or closes with 1003. Anyone else closes with 1004.
     */
    public void getBusy(String touid) {
        Notification s_cc = JsonUtils.jsonToBean(touid, Notification.class);

        List<FriendInfo> listobj;
        boolean isExperience = CommonUtils.judgeFunction("nb");
        boolean isMerch = false;
        if (isExperience) {
            listobj = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
            if (listobj != null) {
                for (FriendInfo friendInfo : listobj) {
                    if (friendInfo.getFriend_id() == s_cc.getSenderUid()) {
                        isMerch = true;
                    }
                }
            }
        }
        listobj = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
        boolean isAgency = false;
        if (listobj != null) {
            for (FriendInfo friendInfo : listobj) {
                Log.e("sub", "f.getFriend_id()=" + friendInfo.getFriend_id() + "," + s_cc.getSenderUid());
                if (friendInfo.getFriend_id() == s_cc.getSenderUid() || s_cc.getSenderUid() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
                    isAgency = true;
                }
            }
        }
        if (isAgency) {
            if (!changeAgencyInstance()) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.whole_service_busy));
                if (s_cc.getSenderUid() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
                    CallUtils.getInst().onChannelClose(CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(), 1001);
                } else {
                    CallUtils.getInst().onChannelClose(s_cc.getSenderUid(), 1002);
                }
            } else {
                CallUtils.getInst().getCallnamelist().clear();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.service_call_busy));
                if(agencyFriend!=null){
                    QMCoreApi.sendBye(agencyFriend);
                    agencyFriend = null;
                }
                // The old agency peer gets a bye once and is cleared, then the call restarts
                // toward the first peer on remoteRender.
                CallUtils.getInst().startCall(remoteRender, CallUtils.getInst().getPeer_info_list().get(0), true);
            }
        } else if (isMerch) {
            if (changeInstance() != null) {
                CallUtils.getInst().reSendOffer(CallUtils.getInst().getPeer_info_list().get(CallUtils.getInst().getPeer_info_list().size() - 1));
                CallUtils.getInst().reSendCandidate(CallUtils.getInst().getPeer_info_list().get(CallUtils.getInst().getPeer_info_list().size() - 1));
            } else {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.whole_service_busy));
                CallUtils.getInst().onChannelClose(s_cc.getSenderUid(), 1003);
            }
        } else {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.other_person_calling_wait));
            CallUtils.getInst().onChannelClose(s_cc.getSenderUid(), 1004);
        }
    }

}
