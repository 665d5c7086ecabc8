/*
 * Runs the call screen for video and audio calls. One fragment is shared through the host global
 * map under "call_frag" and guarded by a lock stored in the same map. Its static factories add
 * peers to the CallUtils peer list, and its public methods handle call events: accept, getAccept,
 * getConnected, getInvite, getBusy and getBye. Each peer shown on screen gets a FriendVideoBean
 * that ties it to a name label and a SurfaceViewRenderer; the first connection swaps the two main
 * renderers and starts the chronometer, bandwidth sampling and optional screen recording. The
 * final bye releases everything, saves a history record and restores the screen. Emergency and
 * agency calls fall back to the next candidate from lists in the global map when a peer is busy or
 * times out.
 */
package com.renbenix.plugin.substitute.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2c.VideoCtrl;
import com.renbenix.common.c2s.SMSInfo;
import com.renbenix.common.c2s.UserMsg;
import com.renbenix.plugin.substitute.activity.MainActivity;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.bluetooth.connect.FirmwareCommands;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.PlugInC2SApi;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.InviteView;
import com.renbenix.plugin.substitute.entity.ChangeYuYinNotification;
import com.renbenix.plugin.substitute.entity.EmergentCallBean;
import com.renbenix.plugin.substitute.entity.FriendVideoBean;
import com.renbenix.plugin.substitute.entity.MsgNotify;
import com.renbenix.plugin.substitute.entity.TurnScreenNotification;
import com.renbenix.plugin.substitute.entity.UnReadMsgBean;
import com.renbenix.plugin.substitute.entity.VideoCallRecordInfo;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.service.RecordService;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.apprtc.RTCConnection;
import com.renbenix.plugin.substitute.entity.Attendant;
import com.obtenix.qmsdk.notification.impl.FlashlightOpenNotificationProc;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import org.webrtc.SurfaceViewRenderer;

/**
 * 视频通话的Fragment
 */
public class CallFragment extends BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener,
        FlashlightOpenNotificationProc.SwitchLensProcessItf {
    /**
     * Static, so it is shared by every instance. startCall sets it so that a second call does
     * nothing. The final bye and changeEmergentInstance reset it, which lets a new call start.
     */
    static boolean callStarted;
    ImageView inHangUpView;
    /**
     * Agency peer that changeAgencyInstance replaced. getBusy and the agency perBye use it to send
     * that peer a bye once the next service has been put in its place.
     */
    private static FriendInfo agencyPeerInfo;
    /**
     * Emergency contact that changeEmergentInstance replaced. It is kept so the fallback code can
     * send it a bye; getBusy clears it after doing so.
     */
    private static FriendInfo emergentPeerInfo;

    ImageView screenSwitchView;
    ImageView callSwitchView;
    CircleImageView headAvatarView;

    private View bottomViewsLayout;

    private TextView remoteNameView, localNameView;
    /**
     * Toggles in the advanced panel. Each listener sets its own state first and then applies it
     * through the matching setter: mic to setLocalAudioEnabled2, horn to setRtcAudioEnabled,
     * receiver to setSpeakerEnabled, camera to setRtcVideoEnabled.
     */
    SwitchView micSwitch;
    SwitchView hornSwitch;
    SwitchView receiverSwitch;
    SwitchView cameraSwitch;
    Button resolutionButton;
    Button samplingButton;

    /**
     * One-shot timer created when a tap shows the controls. After 3 s it posts message 7, which
     * hides them again; a tap while the controls are visible hides them at once and cancels this
     * timer.
     */
    private Timer tapHideTimer;
    private GestureDetector gestureDetector;
    /**
     * Runs on secondTimer once per second from initView and posts message 4, which drives the
     * ringing countdown in callEventHandler.
     */
    private TimerTask secondTickTask;
    ImageView acceptView;
    /**
     * Scaling given to whichever renderer is fullscreen. screenSwitchView toggles it between fill
     * and fit, and switchFullScreenRender applies it to the renderer that moves into the large
     * slot.
     */
    private RendererCommon.ScalingType scalingType;
    /**
     * The two renderers from the layout. switchFullScreenRender exchanges them between slots, so
     * after getConnected the pipRenderer field points at the renderer that was handed to
     * QMCoreApi.initCall.
     */
    private SurfaceViewRenderer fullscreenRenderer;
    private SurfaceViewRenderer pipRenderer;
    private FrameLayout hangUpAllView;
    ImageView advancedSettingView;
    FrameLayout advancedSettingPanel;
    View closeSettingView;
    View rootView;
    private ImageView lensSwitchView;
    LinearLayout callInLayout;
    private LinearLayout videoListLayout;
    private LinearLayout pipLayout;
    private Timer secondTimer = null;
    /**
     * Countdown shown while ringing. It starts at 40 and ticks every second from t=0: the tick at
     * t=k shows 40-k, so the tick at t=39 finds 1 and gives up. It stays at 1 after that, so any
     * further ticks take the give-up branch again until secondTimer is cancelled.
     */
    private int countdown = 40;
    /**
     * Set by the first getConnected for peer 0. Later calls to getConnected, for that peer or for
     * others, only refresh the video views.
     */
    private boolean connected = false;
    private boolean needLand = false;
    /**
     * Appended to the "calling" status text on outgoing calls. Incoming calls leave it empty and
     * use callHintSuffix instead.
     */
    private String waitingSuffix = "";
    /**
     * Second line of the incoming-call status. It says either manual answer or the auto-answer
     * delay in seconds.
     */
    private String callHintSuffix = "";
    private CircleImageView smallAvatarView;
    private TextView peerNameView;
    /**
     * Topic of the peer whose id comes first in the comma-separated group id, found by
     * judgeIsDeviceTopic. Lens controls appear only while the topic in view equals it, and
     * lensSwitchView sends its camera command to this topic.
     */
    private String currentTopic = "";
    /**
     * One bean per peer that has a renderer. Lookups go by friend id; the fallback paths remove
     * index 0 because they add peer 0's bean first.
     */
    private List<FriendVideoBean> videoBeans = new ArrayList<FriendVideoBean>();

    LinearLayout callIn2Layout;
    private LinearLayout buttonLayout;
    ImageView adjustLensView;
    ImageView hangUpView;
    private ImageView yuyinSwitchView;

    /**
     * Inputs for the advanced panel. They are read only when resolutionButton or samplingButton is
     * clicked.
     */
    EditText widthEdit;
    EditText heightEdit;
    EditText fpsEdit;
    EditText samplingRateEdit;
    TextView switchLensLabel;
    TextView hangUpLabel;
    TextView adjustLensLabel;

    /**
     * Placeholder layout shown instead of video. setNoVideoVisible controls it with an inverted
     * flag.
     */
    private LinearLayout noVideoLayout;
    private TextView statusView;
    private TextView tipsView;
    private RelativeLayout localVideoLayout;

    /**
     * Bean whose video fills the large slot. getConnected sets it to peer 0, and
     * changeFocusedVideo moves it to a tapped thumbnail.
     */
    private FriendVideoBean currentVideoBean = null;
    /**
     * Set by onScroll and cleared by onDown at the start of each gesture. The video-area click
     * listener checks it so that a scroll does not also toggle the controls.
     */
    private boolean gestureScrolled = false;

    /**
     * Shows the ringing countdown as plain text first. getConnected resets its base and starts it
     * as the call-duration clock.
     */
    private Chronometer callTimer;

    /**
     * Handler on the main looper shared by the emergency and agency perCall listeners. A message
     * acts only if its what still equals MainActivity.sLaunchCount, so any later increment of that
     * counter cancels a pending 20 s timeout.
     */
    private Handler emergentHandler;
    /**
     * Main-looper handler for startIosTimeoutWatch. Its messages act only while their what still
     * equals MainActivity.sRestartCount.
     */
    private Handler iosTimeoutHandler;

    /**
     * Moves on to the next experience peer while holding the shared lock. It walks
     * "experienceList" in order, finds the first entry already in the peer list, adds the entry
     * after it and returns the fragment. It returns null when no fragment is registered, the list
     * is missing, no entry is a peer yet, or the match is the last entry. Example: with [A, B, C]
     * and A in the peer list, B is added; with only C in the peer list, nothing is added.
     */
    public static CallFragment getExperienceInstance() {
        Log.d("sub", "CallFragment changeInstance");
        getLock().lock();
        try {
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag") != null) {
                CallFragment fragment;
                fragment = (CallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
                List<FriendInfo> friend_list = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                if (friend_list != null) {
                    boolean find = false;
                    for (FriendInfo f : friend_list) {
                        if (find) {
                            CallUtils.getInst().addPeerInfo(f);
                            return fragment;
                        }
                        if (CallUtils.getInst().getPeerInfoById(f.getFriend_id()) != null) {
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
     * Starts a fresh call. Because isAdd is false, this returns null whenever a fragment is
     * already registered.
     */
    public static CallFragment createCallInstance(FriendInfo friendInfo) {
        return createOrAddCallInstance(friendInfo, false);
    }

    /**
     * Creates the shared fragment or adds a peer to it, holding the lock. With no fragment, it
     * builds one, adds the friend to the peer list if missing, and stores the fragment under
     * "call_frag". With a fragment already present, it returns it only when isAdd is true and the
     * friend is not yet a peer, adding the friend first. Every other case returns null and changes
     * nothing.
     */
    public static CallFragment createOrAddCallInstance(FriendInfo friendInfo, boolean isAdd) {
        Log.d("sub", "CallFragment createInstance");
        getLock().lock();
        try {
            CallFragment fragment = (CallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            Log.e("sub", "CallFragment createInstance:" + fragment);
            if (fragment == null) {
                fragment = new CallFragment();
                if (CallUtils.getInst().getPeerInfoById(friendInfo.getFriend_id()) == null)
                    CallUtils.getInst().addPeerInfo(friendInfo);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("call_frag", fragment);
                return fragment;
            } else if (CallUtils.getInst().getPeerInfoById(friendInfo.getFriend_id()) == null && isAdd) {
                if (CallUtils.getInst().getPeerInfoById(friendInfo.getFriend_id()) == null)
                    CallUtils.getInst().addPeerInfo(friendInfo);
                return fragment;
            }
        } finally {
            getLock().unlock();
        }
        return null;
    }

    /**
     * Returns the registered fragment, or null. The lock orders this read against the factories
     * and releaseInst.
     */
    public static CallFragment getInstance() {
        Log.d("sub", "CallFragment getInstance");
        getLock().lock();
        try {
            return (CallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
        } finally {
            getLock().unlock();

        }
    }

    /**
     * Returns the stored fragment only when gId is non-empty and equals the current CallUtils
     * group id. The fragment can still be null if none is registered.
     */
    public static CallFragment getInstanceByGroupId(String gId) {
        Log.d("sub", "CallFragment getInstancegId");
        getLock().lock();
        try {
            CallFragment fragment = (CallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            if (gId == null || gId.equals(""))
                return null;
            if (!gId.equals(CallUtils.getInst().getGroupId())) {
                return null;
            }
            return fragment;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Returns the fragment only if fid is already in the current peer list, and null otherwise.
     */
    public static CallFragment getInstanceByUid(long fid) {
        Log.d("sub", "CallFragment getInstanceuid");
        getLock().lock();
        try {
            CallFragment fragment = (CallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
            if (fragment == null)
                return null;
            if (CallUtils.getInst().getPeerInfoById(fid) == null) {
                return null;
            }
            return fragment;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Removes the registration, so getInstance then returns null and createCallInstance builds a
     * new fragment. getBye calls it when the whole call ends.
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

    /**
     * Lazily stores one ReentrantLock under "call_lock" in the host global map and returns it.
     * Every static accessor here locks it, so they are serialized wherever the map is shared;
     * being reentrant, a thread that already holds it can lock it again.
     */
    private static Lock getLock() {
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_lock") == null)
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("call_lock", new ReentrantLock());
        return (Lock) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_lock");
    }

    /**
     * Height in pixels of the default display for its current rotation. Used to size the square
     * video tiles and to scale the button padding.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Width in pixels of the default display for its current rotation. Paired with getScreenHeight
     * so callers can take the shorter side.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    // 通话状态消息：4/10 倒计时，7 隐藏按钮，8 挂断，12 自动接听
    Handler callEventHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    Log.e("sub", "other_person_calling++++++");
                    statusView.setText(ResourceStrings.getString(R.string.other_person_calling));
                    break;
                case 3:
                    statusView.setText(ResourceStrings.getString(R.string.other_person_hang_out));
                    L.e("对方已挂断");
                    break;
                // Ringing countdown. It shows and decrements countdown until countdown reaches 1.
                // At that point, unless "startemCall" is set, it hangs up every peer and sends the
                // text built from pre_sos_sms, this user's name and suffix_sos_sms.
                case 4:
                    if (countdown != 1) {
                        callTimer.setText(String.valueOf(countdown));
                        countdown--;
                    } else if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall") == null) {
                        callTimer.setText(ResourceStrings.getString(R.string.sorry_disconnection));
                        QMCoreApi.byeAll();
                        CommonUtils.judgeSend(ResourceStrings.getString(R.string.pre_sos_sms)
                                + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ResourceStrings.getString(R.string.suffix_sos_sms));
                    }
                    break;
                case 5:
                    statusView.setText(ResourceStrings.getString(R.string.opening_video));
                    break;
                case 7:
                    hideButtons();
                    break;
                // Posted 40 s after a device-mode incoming call whose caller flag, low six bits,
                // equals 11. It hangs up unless accept has already removed it.
                case 8:
                    QMCoreApi.byeAll();
                    break;
                // Same countdown as message 4, but without the "startemCall" check. When it ends
                // it writes the disconnect text into statusView instead of callTimer.
                case 10:
                    if (countdown != 1) {
                        callTimer.setText(String.valueOf(countdown));
                        countdown--;
                    } else {
                        statusView.setText(ResourceStrings.getString(R.string.sorry_disconnection));
                        QMCoreApi.byeAll();
                    }
                    break;
                // Auto-answer. initView posts it getAutoanswernum() seconds after an incoming call
                // in device mode; accept removes any copy still pending.
                case 12:
                    accept();
                    break;
            }
        }
    };

    /**
     * Clears the tip view 2 s later. Each call makes a new handler, but every handler compares
     * msg.what with the shared tipsCounter, so only the newest message clears the tip. Example: a
     * tip at t=0 sends what 2, and a second tip at t=1.5 raises the counter to 4; the t=2 message
     * then finds 2 ≠ 4 and does nothing, and the tip clears at t=3.5.
     */
    private void initCloseTips() {
        closeTipsHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg.what == tipsCounter) {
                    if (tipsView == null)
                        return false;
                    tipsView.setText("");
                    tipsView.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Pre-increment: the message carries the new counter value, which the handler checks.
        closeTipsHandler.sendEmptyMessageDelayed(++tipsCounter, 2000);
    }

    private Handler closeTipsHandler;
    private boolean recording = false;
    private String recordName = "";

    /**
     * Reads the accepted state from the accept button. accept() disables the button, and initView
     * disables it for outgoing calls, so this is true after answering or when this side placed the
     * call. It is false before the button is bound.
     */
    public boolean isAccept() {
        if (acceptView != null) {
            if (!acceptView.isEnabled()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Hides the ringing panel, status, avatar and every control. Hang-up, its label and the timer
     * stay visible when the "amhg" feature is on. An exception from an unbound view is only
     * logged, and relayoutRenderers still runs afterwards.
     */
    private void hideButtons() {
        try {
            callInLayout.setVisibility(View.GONE);
            statusView.setVisibility(View.INVISIBLE);
            headAvatarView.setVisibility(View.GONE);
            // With "amhg" on, the hang-up button and timer stay visible, because this branch is
            // the only one that hides them.
            if (!QMCoreApi.judgeFunction("amhg")) {
                hangUpView.setVisibility(View.GONE);
                hangUpLabel.setVisibility(View.GONE);
                callTimer.setVisibility(View.GONE);
            }
            callSwitchView.setVisibility(View.GONE);
            adjustLensView.setVisibility(View.GONE);
            callIn2Layout.setVisibility(View.GONE);
            adjustLensLabel.setVisibility(View.GONE);
            switchLensLabel.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            bottomViewsLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            HostInterfaceManager.getHostApplicationItf().addlog("err:hideButtons:" + e);
        }
        relayoutRenderers();
    }

    /**
     * Shows the in-call controls, but only after the call has been accepted. judgeIsDeviceTopic
     * sets the lens controls first; then the checks for "amhg", device mode with "tvdev", and
     * audio-only calls each hide more, and a later check overrides an earlier one. Exceptions are
     * swallowed, and the renderers are laid out again afterwards.
     */
    private void showButtons() {
        if (!isAccept())
            return;
        Log.e("sub", "showButtons");
        try {
            hangUpView.setVisibility(View.VISIBLE);
            callSwitchView.setVisibility(View.VISIBLE);
            callTimer.setVisibility(View.VISIBLE);
            hangUpLabel.setVisibility(View.VISIBLE);
            judgeIsDeviceTopic();
            switchLensLabel.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            bottomViewsLayout.setVisibility(View.VISIBLE);
            // Runs after judgeIsDeviceTopic, so these hides win over anything it made visible.
            if (QMCoreApi.judgeFunction("amhg")) {
                adjustLensView.setVisibility(View.GONE);
                adjustLensLabel.setVisibility(View.GONE);
                callSwitchView.setVisibility(View.GONE);
                switchLensLabel.setVisibility(View.GONE);
            }
            if (PluginCommon.start_mode.equals("obtenix.device") && QMCoreApi.judgeFunction("tvdev")) {
                callSwitchView.setVisibility(View.GONE);
                switchLensLabel.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
            // Audio-only calls have no camera to switch or adjust, so every lens control and the
            // button row are removed last.
            if (isAudioCall()) {
                adjustLensView.setVisibility(View.GONE);
                adjustLensLabel.setVisibility(View.GONE);
                callSwitchView.setVisibility(View.GONE);
                switchLensLabel.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        relayoutRenderers();
    }

    /**
     * Same as showButtons, but it also shows the scaling toggle and does not hide the ringing
     * panel. accept and the tap handler pick it when a peer has user type 1 or 4.
     */
    private void showVideoControls() {
        if (!isAccept())
            return;
        try {
            hangUpView.setVisibility(View.VISIBLE);
            hangUpLabel.setVisibility(View.VISIBLE);
            callTimer.setVisibility(View.VISIBLE);
            screenSwitchView.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            callSwitchView.setVisibility(View.VISIBLE);
            switchLensLabel.setVisibility(View.VISIBLE);
            judgeIsDeviceTopic();
            bottomViewsLayout.setVisibility(View.VISIBLE);
            if (QMCoreApi.judgeFunction("amhg")) {
                adjustLensView.setVisibility(View.GONE);
                adjustLensLabel.setVisibility(View.GONE);
                callSwitchView.setVisibility(View.GONE);
                switchLensLabel.setVisibility(View.GONE);
            }
            if (PluginCommon.start_mode.equals("obtenix.device") && QMCoreApi.judgeFunction("tvdev")) {
                callSwitchView.setVisibility(View.GONE);
                switchLensLabel.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
            if (isAudioCall()) {
                adjustLensView.setVisibility(View.GONE);
                adjustLensLabel.setVisibility(View.GONE);
                callSwitchView.setVisibility(View.GONE);
                switchLensLabel.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
        relayoutRenderers();
    }

    /**
     * Bound to receiverSwitch. Routes call audio through CallUtils.setSpeakerOn.
     */
    private void setSpeakerEnabled(boolean enabled) {
        CallUtils.getInst().setSpeakerOn(enabled);
    }

    /**
     * Bound to cameraSwitch. Does nothing when no RTCConnection instance exists.
     */
    private void setRtcVideoEnabled(boolean enabled) {
        if (RTCConnection.getInstance() != null)
            RTCConnection.getInstance().setVideoEnabled(enabled);
    }

    /**
     * Bound to hornSwitch. Does nothing when no RTCConnection instance exists.
     */
    private void setRtcAudioEnabled(boolean enabled) {
        if (RTCConnection.getInstance() != null)
            RTCConnection.getInstance().setAudioEnabled(enabled);
    }

    private void applySamplingRate(String samplingRate) {
    }

    /**
     * The click listener has already rejected empty fields, but any other non-numeric text makes
     * Integer.parseInt throw here. Nothing is parsed when there is no RTCConnection.
     */
    private void applyCaptureFormat(String width, String height, String fps) {
        if (RTCConnection.getInstance() != null)
            RTCConnection.getInstance().changeCaptureFormat(Integer.parseInt(width),
                    Integer.parseInt(height), Integer.parseInt(fps));
    }

    /**
     * Bound to micSwitch. Turns only the local audio on or off, through RTCConnection.
     */
    private void setLocalAudioEnabled2(boolean enabled) {
        if (RTCConnection.getInstance() != null)
            RTCConnection.getInstance().setLocalAudioEnabled(enabled);
    }

    /**
     * Generation counter for tips. toastTips and initCloseTips each raise it, and only a clear
     * message carrying the latest value hides the tip.
     */
    private int tipsCounter = 0;
    /**
     * Generation counter for low-network warnings. Only the newest delayed message sets
     * lowWifiPending.
     */
    int lowWifiCounter = 0;

    private TextView monitorText;
    private Handler monitorHandler;
    private Handler lowWifiHandler;
    /**
     * Becomes true 10 s after the last warning was armed. The monitor handler toasts only while it
     * is true, then clears it and re-arms, so warnings come at least 10 s apart.
     */
    boolean lowWifiPending = false;
    private LinearLayout inviteLayout;

    private InviteView friendPicker;

    /**
     * Arms the next low-network warning. It raises lowWifiCounter and posts a message carrying
     * that value 10 s later, so older pending messages no longer match. The handler is created
     * lazily and uses the looper of the first thread that calls this method.
     */
    private void showLowWifiHander() {
        lowWifiCounter++;
        if (lowWifiHandler == null) {
            lowWifiHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(android.os.Message msg) {
                    if (msg.what == lowWifiCounter) {
                        lowWifiPending = true;
                    }
                    return false;
                }
            });
        }
        android.os.Message msg = new android.os.Message();
        msg.what = lowWifiCounter;
        lowWifiHandler.sendMessageDelayed(msg, 10000);
    }

    /**
     * Re-attaches every thumbnail renderer, meaning any renderer that is neither the fullscreen
     * nor the pip one. Each goes back into its RelativeLayout at index 0, the bottom-most child,
     * with MATCH_PARENT centered params. It runs after any show or hide of controls and after a
     * peer joins or leaves.
     */
    private void relayoutRenderers() {
        for (FriendVideoBean video : videoBeans) {
            if (video == null)
                continue;
            else if (video.getRenderer().equals(fullscreenRenderer))
                continue;
            else if (video.getRenderer().equals(pipRenderer))
                continue;
            Log.e("sub", "relayout render:" + video.getFriendInfo().getFriend_id());
            RelativeLayout parent = (RelativeLayout) video.getRenderer().getParent();
            parent.removeView(video.getRenderer());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Index 0 draws the renderer behind the parent's other children.
            parent.addView(video.getRenderer(), 0, lp);
            (video.getRenderer()).requestLayout();
        }
    }

    /**
     * Puts the peer's user name in the bean's label, or the phone number when the name is null or
     * empty. The local named setted is true in that fallback case.
     */
    private void refreshBeanName(FriendVideoBean video) {
        TextView name = video.getTextView();
        boolean setted = TextUtils.isEmpty(video.getFriendInfo().getUser_name());
        FriendInfo peer = video.getFriendInfo();
        name.setText(setted ? peer.getUser_tel() : peer.getUser_name());
    }

    /**
     * Last known orientation of the remote device. judgeIsDeviceTopic seeds it from dev_status;
     * "positive" is one state and any other value is treated as reverse. Each adjust-lens tap
     * flips it.
     */
    private String deviceRotation = "positive";

    /**
     * Builds one history entry for the ended call and stores it in two places: appended to the
     * JSON list under "tempvideohistory", which CommonUtils.uploadVideoHistory then sends, and
     * passed to the host database. A call that reached video records its start time and duration;
     * any other call records the current time and duration 0.
     */
    private void recordHistory() {
        long now = System.currentTimeMillis();
        VideoHistory addHistory = new VideoHistory();
        if (CallUtils.getInst().isInVideoCall()) {
            // The cast applies to the millisecond difference before the division. Example: 95,400
            // ms gives 95 s.
            int duration = (int) (now - callStartTime) / 1000;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(callStartTime);
            String startDate = formatter.format(curDate);
            addHistory.setTime(startDate);
            addHistory.setDuration(duration);
            addHistory.setVideomessagefile("");
            // More than one name means a multi-party call and gets type 13 or 14; one-to-one calls
            // get 1 or 0. The first value of each pair is for calls this side placed.
            if (CallUtils.getInst().getCallnamelist().size() > 1) {
                if (CallUtils.getInst().isCallOut())
                    addHistory.setMsg_type(13);
                else
                    addHistory.setMsg_type(14);
            } else {
                if (CallUtils.getInst().isCallOut())
                    addHistory.setMsg_type(1);
                else
                    addHistory.setMsg_type(0);
            }
            // Joins the names with commas, swapping null or the text "null" for not_named, then
            // drops the trailing comma and adds the count. Example: ["Ann", null] gives
            // "Ann,<not_named>(2)". With no names, substring throws and the content stays unset.
            StringBuffer names = new StringBuffer();
            for (String name : CallUtils.getInst().getCallnamelist()) {
                if (name == null || name.equals("null"))
                    name = ResourceStrings.getString(R.string.not_named);
                names.append(name + ",");
            }
            try {
                addHistory.setMsg_content(names.substring(0, names.length() - 1) + "(" + CallUtils.getInst().getCallnamelist().size() + ")");
            } catch (Exception ex) {
            }
            addHistory.setIsvideomessage(0);
            addHistory.setReadflag(0);
        } else {
            if (CallUtils.getInst().isCallOut())
                addHistory.setMsg_type(4);
            else
                addHistory.setMsg_type(3);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(now);
            String startDate = formatter.format(curDate);
            addHistory.setTime(startDate);
            addHistory.setDuration(0);
            addHistory.setVideomessagefile("");
            addHistory.setReadflag(0);
        }
        try {
            Log.e("sub", "getPeer_info()" + CallUtils.getInst().getPeer_info_list().get(0));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The contact is the first peer's friend id. For an agency service peer it becomes "-2";
        // with no peers it stays empty.
        String contactID = "";
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            contactID = "" + CallUtils.getInst().getPeer_info_list().get(0).getFriend_id();
            if (CommonUtils.isAgencyService(CallUtils.getInst().getPeer_info_list().get(0))) {
                contactID = "-2";
            }
        }
        if (contactID.equals("-2")) {
            addHistory.setContactid("" + CallUtils.getInst().getPeer_info_list().get(0).getFriend_id());
        } else {
            addHistory.setContactid("" + contactID);
        }
        Log.e("sub", "addhistory" + addHistory.getContactid() + "," + addHistory.getMsg_type());

        // Gson returns null for the empty default string, so a missing key starts a new list.
        Type type = new TypeToken<ArrayList<VideoCallRecordInfo>>() {
        }.getType();
        Gson gson = new Gson();
        List<VideoCallRecordInfo> list = gson.fromJson(PreferenceUtil.getInstance().getString("tempvideohistory", ""), type);
        if (list == null)
            list = new ArrayList<VideoCallRecordInfo>();
        VideoCallRecordInfo info = new VideoCallRecordInfo();
        // callerId and calledId are filled by getBye just before this runs, and recordName is set
        // by onActivityResult when recording starts.
        info.setCalled_id(calledId);
        info.setCall_details(addHistory.getMsg_content());
        info.setCaller_id(callerId);
        info.setRecord_file_url(new String(recordName + ".mp4"));
        info.setCall_type(addHistory.getMsg_type());
        info.setCall_duration(addHistory.getDuration());
        info.setCall_start_time(addHistory.getTime());
        list.add(info);

        PreferenceUtil.getInstance().setString("tempvideohistory", gson.toJson(list));
        CommonUtils.uploadVideoHistory();

        if (contactID.equals("-2"))
            addHistory.setContactid("-2");

        // Outside device mode, an unanswered incoming call (type 3) adds an unread entry, unless
        // this side hung it up. hangUpByLocal is consumed here.
        if (!PluginCommon.start_mode.equals("obtenix.device")) {
            if (addHistory.getMsg_type() == 3) {
                if (hangUpByLocal) {
                    hangUpByLocal = false;
                } else {
                    addUnreadMessage(addHistory.getContactid());
                }
            }
        }
        HostInterfaceManager.getHostApplicationItf().addHistory(getOwner(), PreferenceUtil.getInstance().getIdentity() + ".db",
                addHistory);
    }

    /**
     * Set by getBye from the call direction: this user's id on one side, peer 0's id on the other.
     * recordHistory reads them.
     */
    private long callerId = 0;
    private long calledId = 0;

    private void needAnswerListClear() {
        needAnswerList.clear();

    }

    /**
     * Runs on the Timer thread every 6 s. The rate is the KB received since the last sample times
     * 1000 over the elapsed milliseconds, which gives KB/s. Example: 60 KB in 6000 ms gives 10,
     * which is below 20, so a message goes to lowBandwidthHandler.
     */
    private void showNetSpeed() {
        long curRxBytes = getTotalRxBytes();
        long nowTime = System.currentTimeMillis();

        // Integer arithmetic, so any fraction is dropped before the comparison with 20.
        currentSpeed = 1000 * (curRxBytes - lastRxBytes) / (nowTime - lastSampleTime);
        if (currentSpeed < 20)
            lowBandwidthHandler.sendEmptyMessage(0);
        lastRxBytes = curRxBytes;
        lastSampleTime = nowTime;
    }

    /**
     * Last rate from showNetSpeed in KB/s. The low-bandwidth log line reads it.
     */
    long currentSpeed;
    /**
     * Starts true. In "amhg" mode lensSwitchView flips it and tells the peer; yuyinSwitchView
     * flips it only locally. The low-network toast shows only while it is true.
     */
    private boolean voiceMode = true;
    /**
     * Read by judgeIsDeviceTopic, which shows the hang-up-all button while it is true and more
     * than one peer exists. getBye clears it when its party count falls below 3.
     */
    public boolean firstInvite = false;

    /**
     * Makes the given bean's video fullscreen. The two beans exchange name labels so each label
     * stays with its slot, both labels are refreshed, the header name is updated, and the
     * renderers are swapped. Nothing happens when either bean is null or the bean is already
     * focused.
     */
    private void changeFocusedVideo(FriendVideoBean video) {
        if (video == null || currentVideoBean == null || video == currentVideoBean) {
            Log.e("sub", "curbg==" + currentVideoBean + ",changeFV=," + video);
            return;
        }
        Log.e("sub", "curbg==" + currentVideoBean.getFriendInfo().getFriend_id() + ",changeFV=," + video.getFriendInfo().getFriend_id());
        TextView cache = video.getTextView();
        // Labels are exchanged before the renderers, so refreshBeanName writes each peer's name
        // into the label of the slot it is moving to.
        video.setTextView(currentVideoBean.getTextView());
        currentVideoBean.setTextView(cache);
        refreshBeanName(video);
        refreshBeanName(currentVideoBean);
        peerNameView.setText(TextUtils.isEmpty(video.getFriendInfo().getUser_name()) ? video.getFriendInfo().getUser_tel() : video.getFriendInfo().getUser_name());
        switchFullScreenRender(video.getRenderer());
        currentVideoBean = video;
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so the toast runs
     * there rather than on the Timer thread. After the first warning it cancels and nulls
     * netSpeedTimer, which stops sampling for this call.
     */
    private Handler lowBandwidthHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            HostInterfaceManager.getHostApplicationItf().addlog("Low BandWidth speed:" + currentSpeed);
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.net_bad));
            if (netSpeedTimer != null) {
                netSpeedTimer.cancel();
                netSpeedTimer = null;
            }
        }
    };

    /**
     * Created with the fragment and scheduled once, in getConnected. Once cancelled, by low
     * bandwidth or by the final bye, it is not rescheduled, because the field is null.
     */
    private Timer netSpeedTimer = new Timer();
    /**
     * The running flag keeps getConnected from scheduling this same task twice, which
     * Timer.schedule rejects with IllegalStateException.
     */
    NetSpeedTask netSpeedTask = new NetSpeedTask();

    class NetSpeedTask extends TimerTask {
        private boolean running;

        public boolean getRunning() {
            return running;
        }

        public void setRunning(boolean r__) {
            running = r__;
        }

        @Override
        public void run() {
            showNetSpeed();
        }
    }

    /**
     * Returns 0 when per-uid statistics are unsupported for this app. Otherwise it returns the
     * device-wide received bytes in KB, and showNetSpeed takes deltas of that value.
     */
    private long getTotalRxBytes() {
        return TrafficStats.getUidRxBytes(FragmentController.getInstance().getOwner().getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / 1024); // convert to KB
    }

    private long lastRxBytes = 0;
    private long lastSampleTime = 0;
    /**
     * Peers who asked to join before this side accepted. setNeedAnswerList fills it without
     * duplicates; accept answers them through sendNeedAnswer and then clears it.
     */
    private List<FriendInfo> needAnswerList = new ArrayList<FriendInfo>();

    private long callStartTime;

    /**
     * Runs only when recording applies: the "screenrecording" feature with this user's option (low
     * six bits) equal to 2, or a "needrecording" entry. The recording flag is set before anything
     * else, so a repeat call is ignored. The method then asks the owner activity for capture
     * permission with request code 11111, and onActivityResult continues from there.
     */
    @TargetApi(21)
    private void startScreenRecording() {
        Log.e("sub", "startScreenRecording="
                + HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording"));
        // This same condition is checked again in stopScreenRecording and onActivityResult, so all
        // three must change together.
        if ((QMCoreApi.judgeFunction("screenrecording") && (HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x3f) == 2)
                || HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording") != null) {
            if (recording) {
                HostInterfaceManager.getHostApplicationItf().addlog("already recording!");
                return;
            }
            recording = true;
            MediaProjectionManager mediaProjectionManager = null;
            Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("mMediaProjectionManager");
            if (obj != null) {
                mediaProjectionManager = (MediaProjectionManager) obj;
            }
            if (mediaProjectionManager == null)
                return;
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            getOwner().startActivityForResult(captureIntent, 11111);
            Log.e("sub", "startScreenRecording");
        }
    }

    /**
     * Under the same condition as startScreenRecording, it stops the SDK recorder and, if running,
     * the bound RecordService (then unbinds it), and asks the host to upload. The recording flag
     * is cleared in every case.
     */
    private void stopScreenRecording() {
        if ((QMCoreApi.judgeFunction("screenrecording") && (HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x3f) == 2)
                || HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording") != null) {
            QMCoreApi.stopRecordVideo();
            if (recordService != null && recordService.isRunning()) {
                recordService.stopRecord();
                getOwner().unbindService(recordConnection);
                recorderBound = false;
            }
            HostInterfaceManager.getHostApplicationItf().uploadRecordVideo();
        }
        recording = false;
    }

    /**
     * Stores the RecordService from its binder once onShow has bound it. A disconnect leaves the
     * reference as it is.
     */
    private ServiceConnection recordConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            recordService = binder.getRecordService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private RecordService recordService;
    private boolean recorderBound = false;

    /**
     * True only when the global map holds the string "1" under "isAudioCall". A missing key means
     * a video call.
     */
    public boolean isAudioCall() {
        Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isAudioCall");
        return obj != null && ((String) obj).equals("1");
    }

    /**
     * Handles the capture-permission result from startScreenRecording and rechecks the recording
     * condition. It builds a timestamped file name under the external storage video folder;
     * File.mkdir creates only the last directory level.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 11111 && resultCode == Activity.RESULT_OK && ((QMCoreApi.judgeFunction("screenrecording")
                && (HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x3f) == 2) || HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needrecording") != null)) {
            recordName = "Video_" + System.currentTimeMillis();
            // recordName is also what recordHistory stores as the record file, with ".mp4" added.
            String path = Environment.getExternalStorageDirectory() + "/" + QMCoreApi.parentFileName + "/video/" + recordName + ".mp4";
            File file = new File(path);
            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdir();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // In device mode with a bound RecordService, recording goes through the service at
            // 640×480. If that fails to start, execution falls through to the SDK recorder.
            if (PluginCommon.start_mode.equals("obtenix.device") && recordService != null) {
                recordService.setConfig(640, 480, 1, path);
                if (startRecordWithProjection(resultCode, intent)) {
                    return;
                }
            }
            QMCoreApi.startRecordVideo(recordName, resultCode, intent);
        }
    }

    /**
     * Returns false when the manager or the projection is missing, so the caller falls back to
     * QMCoreApi.startRecordVideo. Otherwise it returns whatever RecordService.startRecord reports.
     */
    @TargetApi(21)
    private boolean startRecordWithProjection(int resultCode, Intent intent) {
        HostInterfaceManager.getHostApplicationItf().addlog("startScreenRecorderInternal");
        MediaProjectionManager mpm = null;
        Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("mMediaProjectionManager");
        if (obj != null) {
            mpm = (MediaProjectionManager) obj;
        }
        if (mpm == null)
            return false;
        MediaProjection mp = mpm.getMediaProjection(resultCode, intent);
        if (mp == null) {
            Log.e("sub", "media projection is null");
            return false;
        }
        recordService.setMediaProject(mp);
        return recordService.startRecord();
    }

    /**
     * Hides the pip layout when no peer is left, then refreshes the name labels. It uses the peer
     * list, or the picker's list when the peer list is empty.
     */
    private void updateVideoView() {
        Log.e("sub", "updateVideoView");
        relayoutRenderers();
        if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
            pipLayout.setVisibility(View.GONE);
        }
        if (CallUtils.getInst().getPeer_info_list() != null && CallUtils.getInst().getPeer_info_list().size() > 0) {
            initOtherName(CallUtils.getInst().getPeer_info_list());
        } else if (friendPicker != null && friendPicker.list1 != null && friendPicker.list1.size() > 0) {
            initOtherName(friendPicker.list1);
        }
    }

    @Override
    public String getRealName() {
        return "Call";
    }

    /**
     * Swaps two renderers between their parents. newFullRender moves into the old fullscreen
     * renderer's parent with WRAP_CONTENT centered params, the chosen scalingType, no media
     * overlay and no click. The old fullscreen renderer moves to newFullRender's parent with
     * MATCH_PARENT params, aspect fill, as a clickable overlay. The method returns the demoted
     * renderer, or newFullRender unchanged when its parent is not a RelativeLayout.
     */
    private SurfaceViewRenderer switchFullScreenRender(SurfaceViewRenderer newFullRender) {
        if (newFullRender.getParent() instanceof RelativeLayout) {
            SurfaceViewRenderer oldFullRender = fullscreenRenderer;
            fullscreenRenderer = newFullRender;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
            oldFullRender.setLayoutParams(lp2);
            oldFullRender.setZOrderMediaOverlay(true);
            oldFullRender.setClickable(true);
            oldFullRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

            newFullRender.setLayoutParams(lp);
            newFullRender.setZOrderMediaOverlay(false);
            newFullRender.setClickable(false);
            newFullRender.setScalingType(scalingType);

            // Both views are removed before either is added, because addView throws
            // IllegalStateException for a child that still has a parent.
            RelativeLayout oldParent = (RelativeLayout) newFullRender.getParent();
            oldParent.removeView(newFullRender);
            RelativeLayout newParent = (RelativeLayout) oldFullRender.getParent();
            newParent.removeView(oldFullRender);
            oldParent.addView(oldFullRender);
            newParent.addView(newFullRender);
            return oldFullRender;
        } else {
            Log.e("sub", "switchFullScreenRender error!" + newFullRender.getParent());
            return newFullRender;
        }
    }

    /**
     * Answers an incoming call. It first disables acceptView, which makes isAccept true for
     * showButtons and setNeedAnswerList, and removes pending messages 8 and 12. It then shows
     * controls based on the first peer's user type, answers that peer on the pip renderer, answers
     * queued joiners, and sends offers to waiting attendants. Finally it clears the queue and
     * starts call audio. With no peer it returns after hiding the controls.
     */
    public void accept() {
        if (acceptView != null) {
            // Must come before showButtons, which returns early unless isAccept is true.
            acceptView.setEnabled(false);
        }
        callEventHandler.removeMessages(8);
        callEventHandler.removeMessages(12);
        hideButtons();
        if (CallUtils.getInst().getPeer_info_list().size() <= 0)
            return;
        if (CallUtils.getInst().getPeer_info_list().get(0).getUser_type() != 4
                && CallUtils.getInst().getPeer_info_list().get(0).getUser_type() != 1) {
            showButtons();
        } else {
            showVideoControls();
        }
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            CallUtils.getInst().setSending(true);
            Log.e("sub", "sendSdpAnswer=" + CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome());
            videoBeans.add(new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remoteNameView, pipRenderer));
            QMCoreApi.acceptCall(CallUtils.getInst().getPeer_info_list().get(0), pipRenderer);
            // Peer 0 is dropped from the join queue so it is not answered twice. The break also
            // ends the for-each loop right after the removal, so the iterator is never advanced
            // again.
            for (FriendInfo answer : getNeedAnswerList()) {
                if (answer.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                    getNeedAnswerList().remove(answer);
                    break;
                }
            }
        }
        if (getNeedAnswerList().size() > 0) {
            sendNeedAnswer();
        }
        if (needAnswerList != null) {
            Log.e("sub", "needAnswer:" + needAnswerList.size());
            for (FriendInfo answer : needAnswerList) {
                Log.e("sub", "needAnswer:" + answer.getFriend_id());
            }
        }
        // Only attendants whose flag is empty, missing or "SENDOFFER" get an offer; others stay in
        // the list. Offered ones are collected first and removed after the loop, so the list is
        // not changed while it is being iterated.
        if (CallUtils.getInst().getRev_attent() != null && CallUtils.getInst().getRev_attent().size() > 0) {
            List<Attendant> offered = new ArrayList<Attendant>();
            for (Attendant attendant : CallUtils.getInst().getRev_attent()) {
                if (attendant.getFlag() != null && !attendant.getFlag().equals("")
                        && !attendant.getFlag().trim().equals("SENDOFFER"))
                    continue;
                FriendInfo peer = CallUtils.getInst().getPeerInfoById(attendant.getUid());
                if (peer != null) {
                    Log.e("sub", "sendSdpOffer=" + peer.getTopic_tome());
                    SurfaceViewRenderer renderer = otherPeerConnection(CallUtils.getInst().getPeer_info_list(), peer);
                    if (renderer != null) {
                        QMCoreApi.inviteOtherCall(renderer, peer, null);
                    }
                    offered.add(attendant);
                }
            }
            for (Attendant attendant : offered) {
                CallUtils.getInst().getRev_attent().remove(attendant);
            }
        }
        // Each queued peer was captured in its own Runnable by sendNeedAnswer, so clearing the
        // list does not cancel that work.
        needAnswerListClear();
        CallUtils.getInst().initAudio();
        statusView.setText(ResourceStrings.getString(R.string.is_switched_on));
    }

    /**
     * The peer answered an outgoing call. The orientation follows CallUtils.getLanOrport, with
     * "landscape" versus anything else.
     */
    public void getAccept(String s) {
        if (CallUtils.getInst().getLanOrport() != null && CallUtils.getInst().getLanOrport().equals("landscape")) {
            setNeedLand(true);
        } else {
            setNeedLand(false);
        }

        // Raising sLaunchCount makes any pending 20 s emergency or agency timeout in
        // emergentHandler stale.
        MainActivity.sLaunchCount++;
        statusView.setText(ResourceStrings.getString(R.string.other_person_answer));
    }

    /**
     * Handles a busy notice from notify.getSenderUid(). With "startemCall" set it tries the next
     * emergency contact. When the sender is listed in "ogServices", or is this user while that
     * list is non-empty, it tries the next agency. When the "nb" feature is on and the sender is
     * in "experienceList", it adds the next experience peer. Any other sender gets its channel
     * closed. The close codes 1001 to 1004 tell these outcomes apart.
     */
    public void getBusy(final String s) {
        Notification notify = JsonUtils.jsonToBean(s, Notification.class);
        boolean exist = false;
        if (QMCoreApi.judgeFunction("nb")) {
            List<FriendInfo> friend_list = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
            if (friend_list != null) {
                for (FriendInfo f : friend_list) {
                    if (f.getFriend_id() == notify.getSenderUid())
                        exist = true;
                }
            }
        }
        boolean inService = false;
        List<FriendInfo> services = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
        if (services != null) {
            for (FriendInfo f : services) {
                Log.e("sub", "f.getFriend_id()=" + f.getFriend_id() + "," + notify.getSenderUid());
                if (f.getFriend_id() == notify.getSenderUid()
                        || notify.getSenderUid() == HostInterfaceManager.getHostApplicationItf().get_me().getId())
                    inService = true;
            }
        }
        // No emergency contact is left. A notice from this user, which callBusyBuySelf produces,
        // closes peer 0's channel and sends the help text with "needSendText" set; a notice from
        // anyone else closes the sender's channel.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall") != null) {
            if (!changeEmergentInstance()) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.onekeyfail));
                if (notify.getSenderUid() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
                    CallUtils.getInst().onChannelClose(CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(), 1001);
                    String sms = ResourceStrings.getString(R.string.pre_sos_sms)
                            + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ResourceStrings.getString(R.string.suffix_sos_sms);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSendText", true);
                    CommonUtils.judgeSend(sms);
                } else {
                    CallUtils.getInst().onChannelClose(notify.getSenderUid(), 1002);
                }
            } else {
                // changeEmergentInstance has already put the next contact in peer 0. The previous
                // contact gets a bye and its bean at index 0 is dropped. The status and avatars
                // then show the new contact, and the call restarts unless judgeCallIOS sent a push
                // instead.
                CallUtils.getInst().getCallnamelist().clear();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.onekeynext));
                if (emergentPeerInfo != null) {
                    QMCoreApi.sendByeToService(emergentPeerInfo);
                    try {
                        videoBeans.remove(0);
                    } catch (Exception ex) {
                    }
                    emergentPeerInfo = null;
                }
                AvatarImageLoader.loadFriendPhoto(headAvatarView, CallUtils.getInst().getPeer_info_list().get(0));
                AvatarImageLoader.loadFriendPhoto(smallAvatarView, CallUtils.getInst().getPeer_info_list().get(0));
                if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null) {
                    statusView.setText(ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() + waitingSuffix);
                } else if (CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null) {
                    statusView.setText(ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getUser_name() + waitingSuffix);
                } else {
                    statusView.setText(ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getUser_tel() + waitingSuffix);
                }
                if (!judgeCallIOS(CallUtils.getInst().getPeer_info_list().get(0))) {
                    CallUtils.getInst().startCall(pipRenderer, CallUtils.getInst().getPeer_info_list().get(0), true);
                    videoBeans.add(new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remoteNameView, pipRenderer));
                }
            }
        } else if (inService) {
            // Agency version of the same fallback. Failure closes a channel without any text
            // message; success sends agencyPeerInfo a bye and restarts the call on the pip
            // renderer.
            if (!changeAgencyInstance()) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.whole_service_busy));
                if (notify.getSenderUid() == HostInterfaceManager.getHostApplicationItf().get_me().getId()) {
                    CallUtils.getInst().onChannelClose(CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(), 1001);
                } else {
                    CallUtils.getInst().onChannelClose(notify.getSenderUid(), 1002);
                }
            } else {
                CallUtils.getInst().getCallnamelist().clear();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.service_call_busy));
                if (agencyPeerInfo != null) {
                    QMCoreApi.sendByeToService(agencyPeerInfo);
                    try {
                        videoBeans.remove(0);
                    } catch (Exception ex) {
                    }
                    agencyPeerInfo = null;
                }
                CallUtils.getInst().startCall(pipRenderer, CallUtils.getInst().getPeer_info_list().get(0), true);
                videoBeans.add(new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remoteNameView, pipRenderer));
            }
        } else if (exist) {
            // getExperienceInstance appends the next peer to the peer list, so the offer and
            // candidates are sent again to the last entry.
            boolean result = getExperienceInstance() != null;
            if (!result) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.whole_service_busy));
                CallUtils.getInst().onChannelClose(notify.getSenderUid(), 1003);
            } else {
                CallUtils.getInst().reSendOffer(CallUtils.getInst().getPeer_info_list().get(CallUtils.getInst().getPeer_info_list().size() - 1));
                CallUtils.getInst().reSendCandidate(CallUtils.getInst().getPeer_info_list().get(CallUtils.getInst().getPeer_info_list().size() - 1));
            }
        } else {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.other_person_calling_wait));
            CallUtils.getInst().onChannelClose(notify.getSenderUid(), 1004);
        }
    }

    /**
     * Handles a bye. A non-empty s is the friend id of one peer leaving a multi-party call, and
     * only that peer's tile is torn down. An empty s ends the whole call: timers and renderers are
     * released, the fragment is popped and unregistered, the screen, orientation and desk are
     * restored, and the history is recorded. Both paths then lay out the thumbnails again, update
     * firstInvite and may send text messages.
     */
    public void getBye(String s) {
        Log.e("sub", "s==" + s);
        if (!s.equals("")) {
            // With "amhg" on, byes for a single peer are ignored and that peer's tile is left in
            // place.
            if (QMCoreApi.judgeFunction("amhg"))
                return;
            FriendVideoBean currentFbean = null;
            for (FriendVideoBean fvb : videoBeans) {
                // The Long is unboxed here, so friend ids compare by value. A non-numeric s throws
                // NumberFormatException.
                if (fvb.getFriendInfo().getFriend_id() == Long.valueOf(s)) {
                    currentFbean = fvb;
                    break;
                }
            }
            if (currentFbean != null) {
                Log.e("sub", "remove fv=" + currentFbean + "," + currentVideoBean);

                // If the leaving peer is the focused one, focus first moves to the first other
                // bean, so the large slot shows a live video before this renderer is released.
                if (currentVideoBean != null) {
                    if (currentFbean.equals(currentVideoBean)) {
                        for (FriendVideoBean fvb : videoBeans) {
                            if (fvb.equals(currentVideoBean))
                                continue;
                            changeFocusedVideo(fvb);
                            break;
                        }
                    }
                }
                // Hides and releases the renderer before the bean is removed, so it no longer
                // takes clicks or frames.
                currentFbean.getRenderer().setVisibility(View.GONE);
                currentFbean.getRenderer().setClickable(false);
                currentFbean.getRenderer().release();
                // Hides the renderer's grandparent, the view that holds the whole thumbnail tile.
                View parent = (View) currentFbean.getRenderer().getParent().getParent();
                parent.setVisibility(View.GONE);
                videoBeans.remove(currentFbean);

                // A "timerHeart" entry replaces the normal tip with the timeheart toast when its
                // value is "1". The entry is consumed either way; without it the ordinary "call
                // over" tip is shown.
                Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("timerHeart");
                if (obj != null) {
                    if (((String) obj).equals("1")) {
                        HostInterfaceManager.getHostApplicationItf().toast(
                                ResourceStrings.getString(R.string.timeheart1) + currentFbean.getFriendInfo().getUser_name() + ResourceStrings.getString(R.string.timeheart2));
                    }
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("timerHeart");
                } else {
                    toastTips(currentFbean.getFriendInfo().getUser_name() + ResourceStrings.getString(R.string.call_over_by));
                }
            }
        } else {
            // Resets the call-wide flags so the next call can start. Raising sRestartCount makes
            // any pending iOS timeout check stale.
            callStarted = false;
            multiPartyFull = false;
            MainActivity.sRestartCount++;
            Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("timerHeart");
            if (obj != null) {
                if (((String) obj).equals("1")) {
                    HostInterfaceManager.getHostApplicationItf().toast(
                            ResourceStrings.getString(R.string.timeheart1) + CallUtils.getInst().getPeer_info_list().get(0).getUser_name() + ResourceStrings.getString(R.string.timeheart2));
                }
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("timerHeart");
            } else {
                toastTips(ResourceStrings.getString(R.string.call_over));
            }

            // Caller and callee for recordHistory, taken from the call direction. This path needs
            // at least one peer in the list.
            if (CallUtils.getInst().isCallOut()) {
                callerId = HostInterfaceManager.getHostApplicationItf().get_me().getId();
                calledId = CallUtils.getInst().getPeer_info_list().get(0).getFriend_id();
            } else {
                callerId = CallUtils.getInst().getPeer_info_list().get(0).getFriend_id();
                calledId = HostInterfaceManager.getHostApplicationItf().get_me().getId();
            }
            // Recording is stopped before the renderers are released, while the call is still on
            // screen.
            stopScreenRecording();
            HostInterfaceManager.getHostApplicationItf().releaseMediaPlayerInstance();
            if (netSpeedTimer != null) {
                netSpeedTimer.cancel();
                netSpeedTimer = null;
            }
            if (secondTimer != null) {
                secondTimer.cancel();
                secondTimer = null;
            }
            if (pipRenderer != null) {
                pipRenderer.release();
                pipRenderer.setVisibility(View.GONE);
            }
            if (fullscreenRenderer != null) {
                fullscreenRenderer.release();
                fullscreenRenderer.setVisibility(View.GONE);
            }
            // The two main renderers were already released above but are still referenced, so they
            // are skipped here. Thumbnails are released only when more than one bean exists.
            if (videoBeans != null && videoBeans.size() > 1) {
                for (FriendVideoBean fvBean : videoBeans) {
                    if (fvBean.getRenderer() == null)
                        continue;
                    else if (fvBean.getRenderer().equals(fullscreenRenderer))
                        continue;
                    else if (fvBean.getRenderer().equals(pipRenderer))
                        continue;
                    fvBean.getRenderer().release();
                    fvBean.getRenderer().setVisibility(View.GONE);
                    fvBean.setRenderer(null);
                }
            }
            pipRenderer = null;
            fullscreenRenderer = null;
            videoBeans.clear();
            callEventHandler.removeMessages(4);
            callEventHandler.removeMessages(8);
            callEventHandler.removeMessages(12);
            // Pops this fragment. If the controller still shows a call screen it goes back, then
            // shows the pictures queued in "picList": as a tip on the contacts screen when
            // "btcpic" is on, otherwise in the album screen.
            FragmentSwitcher.popFragment();
            if (FragmentController.getInstance().currentTag != null
                    && (FragmentController.getInstance().currentTag.equals("call_in") || FragmentController.getInstance().currentTag.equals("call_out"))) {
                FragmentController.getInstance().chgFragment("back");
                try {
                    Object tmpobj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("picList");
                    if (tmpobj != null) {
                        LinkedList listBeans = (LinkedList) tmpobj;
                        if (QMCoreApi.judgeFunction("btcpic")) {
                            try {
                                SubContactFragment contactsFg = (SubContactFragment) FragmentController.getInstance()
                                        .getFragmentByTag(SubContactFragment.class.getName());
                                if (contactsFg != null)
                                    contactsFg.tipsAlbum(listBeans);
                            } catch (Exception ex) {
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("newpic_list", listBeans);
                            FragmentController.getInstance().chgFragment(SubAlbumFragment.class.getName(), bundle);
                        }
                    }
                } catch (Exception e) {
                    L.e(e.toString());
                }
            }

            // From here on getInstance returns null and createCallInstance builds a fresh
            // fragment.
            releaseInst();
            // In device mode the screen wakes for 10 s only when the Bluetooth connection state is
            // 3. In that case, with "BrightscreenWay" set to "1", it wakes only if "blackFragment"
            // was "1", and consumes that key. Other modes wake the screen for 5 s.
            if (PluginCommon.start_mode.equals("obtenix.device")) {
                if (BluetoothConnectManager.getInstance().getConnectionState() == 3) {
                    if (PreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("1")) {
                        Object value = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("blackFragment");
                        if (value != null && ((String) value).equals("1")) {
                            WakeLockMgr.getInst(getOwner()).showScreen(10000);
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("blackFragment");
                        }
                    } else {
                        WakeLockMgr.getInst(getOwner()).showScreen(10000);
                    }
                }
            } else {
                WakeLockMgr.getInst(getOwner()).showScreen(5000);
            }
            // When a landscape switch was requested during the call, the saved "screenOrientation"
            // preference is applied again and written back unchanged.
            if (needLand) {
                if ("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
                    PreferenceUtil.getInstance().setString("screenOrientation", "landscape");
                    FragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    PreferenceUtil.getInstance().setString("screenOrientation", "portrait");
                    FragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            // Must follow the callerId and calledId assignments above, which recordHistory reads.
            recordHistory();

            MainActivity.sLaunchCount++;
            // Returns to the desk app when it is installed and either "nowIsForward" or
            // "needBackDesk" is true. Whenever the "needBackDesk" key exists, it is reset and
            // "photoPlaying" is cleared.
            Object storedFlag = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nowIsForward");
            boolean nowIsForward = false;
            if (storedFlag != null) {
                nowIsForward = (boolean) storedFlag;
            }
            boolean needBackDesk = false;
            storedFlag = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needBackDesk");
            if (storedFlag != null) {
                needBackDesk = (boolean) storedFlag;
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", false);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("photoPlaying", false);
            }
            if (CommonUtils.deskIsInstalled(getOwner())) {
                if (nowIsForward || needBackDesk) {
                    CommonUtils.xjbBackToHome();
                }
            }
        }
        relayoutRenderers();
        // Runs on both paths. When no peer is left, the help text is sent through
        // CommonUtils.judgeSend.
        if (CallUtils.getInst().getPeer_info_list().size() <= 0 && CallUtils.getInst().getPeer_info_list().size() == 0) {
            CommonUtils.judgeSend(ResourceStrings.getString(R.string.pre_sos_sms)
                    + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ResourceStrings.getString(R.string.suffix_sos_sms));
        }
        // n counts this side plus every peer. Example: two peers give n = 3 and keep firstInvite;
        // one peer gives 2 and clears it.
        int n = 1;
        if (CallUtils.getInst().getPeer_info_list() != null) {
            n += CallUtils.getInst().getPeer_info_list().size();
            Log.e("sub", "count+n=" + CallUtils.getInst().getPeer_info_list().size());
        }
        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
            if (CallUtils.getInst().getPeer_info_list() != null && CallUtils.getInst().getPeer_info_list().size() > 0) {
                boolean isNMe = true;
                for (FriendInfo f : CallUtils.getInst().getPeer_info_list()) {
                    if (f.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id())
                        isNMe = false;
                }
                if (isNMe) {
                    Log.e("sub", "count+1=" + CallUtils.getInst().getPeer_info_list().get(0).getFriend_id());
                    n += 1;
                }
            }
        }
        Log.e("sub", "count=" + n);
        if (n < 3)
            firstInvite = false;
        // With "sendsms" in device mode and "WAITFSMS" equal to "1", a missed-call text goes once
        // to peer 0's phone. getConnected removes "WAITFSMS", so calls that connected skip this.
        if (QMCoreApi.judgeFunction("sendsms")) {
            try {
                if (PluginCommon.start_mode.equals("obtenix.device")) {
                    Object waitFsms = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("WAITFSMS");
                    if ((waitFsms != null) && ((String) waitFsms).equals("1")) {
                        HostInterfaceManager.getHostApplicationItf().addlog("CALL SENDSMS");
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("WAITFSMS");
                        SmsSendCallback callback = new SmsSendCallback();
                        SMSInfo mSMSInfo = new SMSInfo();
                        mSMSInfo.setContent(
                                HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ResourceStrings.getString(R.string.miss_phone));
                        mSMSInfo.setPhonenum(CallUtils.getInst().getPeer_info_list().get(0).getUser_tel());
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendsms", "smsinfo", mSMSInfo, callback);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Called for each connected peer. A repeat connection, or any peer other than peer 0, only
     * refreshes views. The first connection of peer 0 sets up bandwidth monitoring, swaps the
     * renderers so peer 0 fills the screen, and starts the chronometer. It also stops the
     * countdown and schedules rate sampling after 3 s, then every 6 s.
     */
    public void getConnected(final FriendInfo info) {
        Log.e("sub", "connected:" + info.getFriend_id());
        // Removing these keys marks the call as reached: no missed-call text, no emergency
        // fallback and no emergency contact list.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("WAITFSMS");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("startemCall");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecServices");
        MainActivity.sLaunchCount++;
        // Needs a non-empty peer list. A focused renderer goes below media overlays; any other
        // renderer loses its btm_video_process view and becomes an overlay thumbnail.
        if (connected || info.getFriend_id() != CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
            updateVideoView();
            for (FriendVideoBean fvBean : videoBeans) {
                if (fvBean.getFriendInfo().getFriend_id() == info.getFriend_id()) {
                    if (fvBean.equals(currentVideoBean)) {
                        fvBean.getRenderer().setZOrderMediaOverlay(false);
                    } else {
                        RelativeLayout parent = (RelativeLayout) fvBean.getRenderer().getParent();
                        View sub = parent.findViewById(R.id.btm_video_process);
                        if (sub != null) {
                            parent.removeView(sub);
                        }
                        fvBean.getRenderer().setZOrderMediaOverlay(true);

                    }
                    fvBean.getRenderer().setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        // setNoVideoVisible takes an inverted flag, so false here shows the no-video layout.
        if (isAudioCall()) {
            setNoVideoVisible(false);
        }

        connected = true;
        startScreenRecording();
        // Receives message 100 with text shaped like "Rx:10kb/s,Tx:12kb/s". That example parses to
        // 10 and 12; the sum 22 is below 25, so a warning shows if one is pending. Once three or
        // more parties are present, multiPartyFull latches true and this stops until getBye resets
        // it.
        monitorHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                if (msg.what == 100) {
                    int count = 1;
                    if (CallUtils.getInst().getPeer_info_list() != null && CallUtils.getInst().getPeer_info_list().size() > 0) {
                        count = CallUtils.getInst().getPeer_info_list().size() + 1;
                    }
                    // Peers plus this side. Two peers give 3, which sets the latch.
                    if (count >= 3) {
                        multiPartyFull = true;
                    }
                    if (!multiPartyFull) {
                        if (PreferenceUtil.getInstance().getString("OpenMonitor", "0").equals("1")) {
                            monitorText.setText(msg.obj + "\n" + CallUtils.getInst().getMonitorStrBuffer());
                        }
                        // Expects the Rx part before the first comma and the Tx part after it; the
                        // labels and units are stripped before parsing.
                        String show = (String) msg.obj;
                        String[] shows = show.split(",");
                        String show1 = shows[0].replace("Rx:", "").replace("kb/s", "");
                        String show2 = shows[1].replace("Tx:", "").replace("kb/s", "");
                        double d1 = Double.valueOf(show1.trim());
                        double d2 = Double.valueOf(show2.trim());
                        if (PreferenceUtil.getInstance().getString("OpenMonitor", "0").equals("1")) {
                            HostInterfaceManager.getHostApplicationItf().addlog("Rx:" + d1 + "kb/s,Tx:" + d2 + "kb/s");
                        }
                        // Warns only after the 10 s re-arm period (lowWifiPending) and while
                        // voiceMode is true. Audio-only calls re-arm without the toast.
                        if ((d1 + d2) < 25) {
                            if (lowWifiPending && voiceMode) {
                                if (!isAudioCall())
                                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.netisbad));
                                lowWifiPending = false;
                                showLowWifiHander();
                            }
                        }
                    }
                }
                return false;
            }
        });
        showLowWifiHander();
        CallUtils.getInst().setMonitorHandler(monitorHandler);
        pipLayout.setVisibility(View.VISIBLE);
        // The pip box is a square one quarter of the shorter screen side. Example: 1080×1920 gives
        // 270×270.
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) localVideoLayout.getLayoutParams();
        int width = getScreenWidth(getOwner());
        int height = getScreenHeight(getOwner());
        if (width > height) {
            width = height;
        }
        width /= 4;
        lParams.width = lParams.height = width;
        localVideoLayout.setLayoutParams(lParams);
        // After this swap, fullscreenRenderer holds peer 0's video and pipRenderer is the renderer
        // handed to QMCoreApi.initCall. Mirroring is then turned on only for the pip renderer.
        pipRenderer = switchFullScreenRender(pipRenderer);
        fullscreenRenderer.setMirror(false);
        pipRenderer.setMirror(true);
        // This listener stays with the renderer object. It fires only once a later swap moves this
        // renderer into a clickable overlay slot, and then focuses that renderer's bean.
        fullscreenRenderer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (FriendVideoBean fvBean : videoBeans) {
                    if (fvBean.getRenderer().equals(v)) {
                        Log.e("sub", "fv clicked==" + fvBean.getFriendInfo().getFriend_id());
                        changeFocusedVideo(fvBean);
                        break;
                    }
                }
            }
        });
        // Peer 0's label uses the alias, then the user name, then the phone number; null and empty
        // strings both fall through.
        if (remoteNameView != null && CallUtils.getInst().getPeer_info_list().size() > 0) {
            if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null
                    && !CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name().equals("")) {
                remoteNameView.setText(CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name());
            } else if (CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null
                    && !CallUtils.getInst().getPeer_info_list().get(0).getUser_name().equals("")) {
                remoteNameView.setText(CallUtils.getInst().getPeer_info_list().get(0).getUser_name());
            } else {
                remoteNameView.setText(CallUtils.getInst().getPeer_info_list().get(0).getUser_tel());
            }
            // Binds peer 0's bean to the renderer now in the large slot and makes it the focused
            // bean.
            for (FriendVideoBean fvBean : videoBeans) {
                if (fvBean.getFriendInfo().getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                    fvBean.setRenderer(fullscreenRenderer);
                    currentVideoBean = fvBean;
                }
            }
        }
        try {
            if (localNameView != null) {
                localNameView.setText(TextUtils.isEmpty(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name())
                        ? HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() : HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        updateVideoView();
        hideButtons();
        // The chronometer counts from now, replacing the countdown text callTimer showed while
        // ringing.
        callTimer.setBase(SystemClock.elapsedRealtime());
        callTimer.start();
        // Stops the ringing countdown, so message 4 no longer hangs up a call that is already
        // connected.
        if (secondTimer != null) {
            secondTimer.cancel();
        }
        callStartTime = System.currentTimeMillis();
        // Baseline for the first showNetSpeed sample.
        lastRxBytes = getTotalRxBytes();
        lastSampleTime = System.currentTimeMillis();
        // Schedules the rate sampling only once per fragment, and never after the timer was
        // nulled.
        if (netSpeedTimer != null && !netSpeedTask.getRunning()) {
            netSpeedTimer.schedule(netSpeedTask, 3000, 6000);
            netSpeedTask.setRunning(true);
        }
    }

    /**
     * Handles a join invitation from adj, a friend id as text. The matching entry must already be
     * a known peer. Once accepted, it is connected on a new thumbnail unless its topic is already
     * in a call or is peer 0's. Before accepting, it is queued for accept instead. Exceptions,
     * including a non-numeric adj, are printed and ignored.
     */
    public void getInvite(String adj, List<FriendInfo> distinctList) {
        try {
            if (CallUtils.getInst().getLanOrport() != null && CallUtils.getInst().getLanOrport().equals("landscape")) {
                setNeedLand(true);
            } else {
                setNeedLand(false);
            }
            for (int i = 0; i < distinctList.size(); i++) {
                if (Long.valueOf(adj) == distinctList.get(i).getFriend_id()
                        && CallUtils.getInst().getPeerInfoById(distinctList.get(i).getFriend_id()) != null) {
                    // Before the user accepts, joiners wait in needAnswerList, and accept answers
                    // them.
                    if (isAccept()) {
                        if (!CallUtils.getInst().isAreadyCall(distinctList.get(i).getTopic_tome())) {
                            if (!distinctList.get(i).getTopic_tome().equals(CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome())) {
                                Log.e("sub", "otherPeerConnection3=" + distinctList.get(i).getFriend_id());
                                SurfaceViewRenderer renderer = otherPeerConnection(distinctList, distinctList.get(i));
                                if (renderer != null) {
                                    QMCoreApi.acceptCall(distinctList.get(i), renderer);
                                }
                            }
                        }
                    } else {
                        setNeedAnswerList(distinctList.get(i));
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public List<FriendInfo> getNeedAnswerList() {
        return needAnswerList;
    }

    /**
     * Marks CallUtils as sending and posts one task per queued peer to the UI thread. Each task
     * creates a thumbnail and accepts the call, unless that topic is already in a call. Null
     * entries are skipped.
     */
    public void sendNeedAnswer() {
        for (final FriendInfo need : needAnswerList) {
            if (need == null)
                continue;
            CallUtils.getInst().setSending(true);
            Log.e("sub", "sendSdpAnswer=" + need.getTopic_tome());
            FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!CallUtils.getInst().isAreadyCall(need.getTopic_tome())) {
                        Log.e("sub", "otherPeerConnection2=" + need.getFriend_id());
                        SurfaceViewRenderer renderer = otherPeerConnection(CallUtils.getInst().getPeer_info_list(), need);
                        if (renderer != null) {
                            QMCoreApi.acceptCall(need, renderer);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the call screen. The global-map registration and screen wake come first; a fragment
     * that is already finished returns just the inflated view. Then the controls are bound and
     * wired, the renderers are found before QMCoreApi.initCall, and the 1 s countdown starts. The
     * outgoing or incoming branch sets the status text and starts the call, the ring or the
     * auto-answer, and the listeners are registered last.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment as the SwitchLensProcessItf in the global map; switchlens is its
        // callback.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iSwitchLensProcessItf", this);
        WakeLockMgr.getInst(getOwner()).showScreen(0);
        countdown = 40;
        rootView = inflater.inflate(R.layout.fragment_call, container, false);
        // A pending "bgcallProcessShow" pops the screen on top first, and the key is consumed.
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("bgcallProcessShow") != null) {
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("bgcallProcessShow");
        }
        // When the fragment is already finished, nothing below runs: no field is bound, no timer
        // starts and no call is placed.
        if (isFinished())
            return rootView;
        callInLayout = (LinearLayout) rootView.findViewById(R.id.ll_call_in);
        hangUpView = (ImageView) rootView.findViewById(R.id.iv_call_out_hungup);
        callSwitchView = (ImageView) rootView.findViewById(R.id.iv_call_switch);
        screenSwitchView = (ImageView) rootView.findViewById(R.id.iv_screen_switch);
        adjustLensView = (ImageView) rootView.findViewById(R.id.iv_call_out_adjustlens);
        callIn2Layout = (LinearLayout) rootView.findViewById(R.id.ll_call_in2);
        hangUpLabel = (TextView) rootView.findViewById(R.id.tv_call_out_hungup);
        adjustLensLabel = (TextView) rootView.findViewById(R.id.tv_call_out_adjustlens);
        switchLensLabel = (TextView) rootView.findViewById(R.id.tv_call_out_switchlens);
        if (QMCoreApi.judgeFunction("noadjustthelens")) {
            adjustLensView.setVisibility(View.GONE);
            adjustLensLabel.setVisibility(View.GONE);
        }
        yuyinSwitchView = (ImageView) rootView.findViewById(R.id.iv_yuyin_switch);
        monitorText = (TextView) V.f(rootView, R.id.tv_monitor);
        inviteLayout = (LinearLayout) V.f(rootView, R.id.show_invite);
        buttonLayout = (LinearLayout) V.f(rootView, R.id.btn_layout);
        noVideoLayout = (LinearLayout) V.f(rootView, R.id.ll_novideo);
        smallAvatarView = (CircleImageView) V.f(rootView, R.id.civ_call_headphoto_2);
        peerNameView = (TextView) V.f(rootView, R.id.tv_name_2);
        advancedSettingPanel = (FrameLayout) V.f(rootView, R.id.fl_advanced_setting);
        closeSettingView = V.f(rootView, R.id.close_view);
        micSwitch = (SwitchView) V.f(rootView, R.id.sv_remotesetting_mic);
        // Auto-answer starts on. The incoming branch turns it off for certain user types and
        // flags, or by preference.
        boolean isAutoAnswer = true;
        // Every toggle starts on, matching audio, speaker and video being enabled at the start.
        micSwitch.setState(true);
        hornSwitch = (SwitchView) V.f(rootView, R.id.sv_remotesetting_horn);
        hornSwitch.setState(true);
        receiverSwitch = (SwitchView) V.f(rootView, R.id.sv_horn_receiver_switch);
        receiverSwitch.setState(true);
        cameraSwitch = (SwitchView) V.f(rootView, R.id.sv_remotesetting_camera);
        cameraSwitch.setState(true);
        widthEdit = (EditText) V.f(rootView, R.id.et_width);
        heightEdit = (EditText) V.f(rootView, R.id.et_height);
        fpsEdit = (EditText) V.f(rootView, R.id.et_fps);
        samplingRateEdit = (EditText) V.f(rootView, R.id.et_samplingrate);
        resolutionButton = (Button) V.f(rootView, R.id.btn_resolvingpower);
        samplingButton = (Button) V.f(rootView, R.id.btn_samplingrate);
        advancedSettingView = (ImageView) V.f(rootView, R.id.iv_advancedsetting);
        advancedSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advancedSettingPanel.setVisibility(View.VISIBLE);
            }
        });
        closeSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advancedSettingPanel.setVisibility(View.GONE);
            }
        });
        // Each toggle sets its own state before applying it, so the switch shows the new value
        // even when no RTCConnection exists yet.
        micSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn() {
                micSwitch.setState(true);
                setLocalAudioEnabled2(true);
            }

            @Override
            public void toggleToOff() {
                micSwitch.setState(false);
                setLocalAudioEnabled2(false);
            }
        });
        hornSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn() {
                hornSwitch.setState(true);
                setRtcAudioEnabled(true);
            }

            @Override
            public void toggleToOff() {
                hornSwitch.setState(false);
                setRtcAudioEnabled(false);
            }
        });
        receiverSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn() {
                receiverSwitch.setState(true);
                setSpeakerEnabled(true);
            }

            @Override
            public void toggleToOff() {
                receiverSwitch.setState(false);
                setSpeakerEnabled(false);
            }
        });
        cameraSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

            @Override
            public void toggleToOn() {
                cameraSwitch.setState(true);
                setRtcVideoEnabled(true);
            }

            @Override
            public void toggleToOff() {
                cameraSwitch.setState(false);
                setRtcVideoEnabled(false);
            }
        });
        // Checks width, then height, then fps, and toasts for the first empty one. Only when all
        // three are present does it apply the capture format.
        resolutionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String width = widthEdit.getText().toString();
                String height = heightEdit.getText().toString();
                String fps = fpsEdit.getText().toString();
                if (width == null || width.equals("")) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.please_input) + ResourceStrings.getString(R.string.width));
                } else if (height == null || height.equals("")) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.please_input) + ResourceStrings.getString(R.string.height));
                } else if (fps == null || fps.equals("")) {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.please_input) + "fps");
                } else {
                    applyCaptureFormat(width, height, fps);
                }
            }
        });
        samplingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rate = samplingRateEdit.getText().toString();
                if (rate == null || rate.equals("")) {
                    HostInterfaceManager.getHostApplicationItf()
                            .toast(ResourceStrings.getString(R.string.please_input) + ResourceStrings.getString(R.string.samplingrate));
                } else {
                    applySamplingRate(rate);
                }
            }
        });

        // Scales the padding from a 720×1280 design, or 1280×720 in landscape. Example: a
        // 1080×1920 portrait screen gives x = y = 1.5, so the left padding is 30 px and the top
        // 390 px.
        float x, y;
        if ("landscape".equals(PreferenceUtil.getInstance().getString("screenOrientation", "portrait"))) {
            x = (float) (getScreenWidth(getOwner())) / 1280;
            y = (float) (getScreenHeight(getOwner())) / 720;
        } else {
            x = (float) (getScreenWidth(getOwner())) / 720;
            y = (float) (getScreenHeight(getOwner())) / 1280;
        }
        buttonLayout.setPadding((int) (20 * x), (int) (260 * y), 0, 0);
        lensSwitchView = (ImageView) V.f(rootView, R.id.qiehuan);
        remoteNameView = (TextView) V.f(rootView, R.id.remote_video_name);
        localNameView = (TextView) V.f(rootView, R.id.local_video_name);
        tipsView = (TextView) V.f(rootView, R.id.tv_tips);
        localVideoLayout = (RelativeLayout) V.f(rootView, R.id.local_video_layout_2);
        videoListLayout = (LinearLayout) V.f(rootView, R.id.my_list_video);
        bottomViewsLayout = V.f(rootView, R.id.call_views_btm);
        inHangUpView = (ImageView) rootView.findViewById(R.id.iv_call_in_hungup);
        hangUpAllView = (FrameLayout) V.f(rootView, R.id.fl_hang_up_all);
        hangUpAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("sub", "sendHangUp2All");
                QMCoreApi.sendHangUp2All();
            }
        });
        // Starts with aspect fill; both branches of each toggle use the same icon.
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

        if (scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
            screenSwitchView.setImageResource(R.drawable.quanpingx);
        } else {
            screenSwitchView.setImageResource(R.drawable.quanpingx);
        }
        // Flips between fill and fit and applies the result only to the current fullscreen
        // renderer.
        screenSwitchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
                    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                    screenSwitchView.setImageResource(R.drawable.quanpingx);
                } else {
                    scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                    screenSwitchView.setImageResource(R.drawable.quanpingx);
                }
                videoScalingSwitch(scalingType);
            }
        });
        // Opens the invite picker with "curfriend" set to peer 0's id, or to the first id in the
        // group id during a group call. With no group and no peer, the picker is created but not
        // shown.
        callSwitchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CallFragment fg = (CallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
                friendPicker = new InviteView(FragmentController.getInstance().getOwner(), inviteLayout, fg);
                if (CallUtils.getInst().getGroupId().equals("")) {
                    if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
                        return;
                    }
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", CallUtils.getInst().getPeer_info_list().get(0).getFriend_id());
                } else if (CallUtils.getInst().getGroupId() != null && !CallUtils.getInst().getGroupId().equals("")) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend",
                            Long.valueOf(CallUtils.getInst().getGroupId().split(",")[0]));
                }
                friendPicker.getFriends();
                friendPicker.showView();
            }
        });
        // In "amhg" mode the icon and the no-video layout follow voiceMode from the start.
        if (QMCoreApi.judgeFunction("amhg")) {
            if (voiceMode) {
                lensSwitchView.setImageResource(R.drawable.yuying2);
                noVideoLayout.setVisibility(View.GONE);
            } else {
                lensSwitchView.setImageResource(R.drawable.yuying1);
                noVideoLayout.setVisibility(View.VISIBLE);
            }
        }
        // With "amhg", it flips voiceMode and sends notice type 16, carrying the new flag, to the
        // focused peer's topic; nothing is sent while no bean is focused. Otherwise it sends
        // VideoCtrl 2002 with cmd 1 to currentTopic, or, in device mode without a currentTopic, to
        // this user's own topic. With neither, it does nothing.
        lensSwitchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (QMCoreApi.judgeFunction("amhg")) {
                    if (currentVideoBean == null)
                        return;
                    ChangeYuYinNotification notify = new ChangeYuYinNotification();
                    notify.setNotify_type(16);
                    notify.setSenderUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                    if (voiceMode) {
                        voiceMode = false;
                        notify.setFlag(true);
                        lensSwitchView.setImageResource(R.drawable.yuying1);
                    } else {
                        voiceMode = true;
                        notify.setFlag(false);
                        lensSwitchView.setImageResource(R.drawable.yuying2);
                    }
                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(currentVideoBean.getFriendInfo().getTopic_tome(), notify);
                } else {
                    String topic = "";
                    String str = "";
                    if (currentTopic.equals("")) {
                        if (PluginCommon.start_mode.equals("obtenix.device")) {
                            topic = HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome();
                            str = ResourceStrings.getString(R.string.changing_local_camera);
                        }
                    } else {
                        topic = currentTopic;
                        str = ResourceStrings.getString(R.string.changing_remote_camera);
                    }
                    if (topic.equals(""))
                        return;
                    HostInterfaceManager.getHostApplicationItf().toast(str);
                    VideoCtrl cmd = new VideoCtrl();
                    cmd.setNotify_type(2002);
                    cmd.setCmd(1);
                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, cmd);
                }
            }
        });
        // Reset here so getConnected treats the first connection of this screen as new.
        connected = false;
        fullscreenRenderer = (SurfaceViewRenderer) rootView.findViewById(R.id.svr_fullscreen_video);
        pipRenderer = (SurfaceViewRenderer) rootView.findViewById(R.id.svr_pip_video);
        pipLayout = (LinearLayout) rootView.findViewById(R.id.ll_pip_view);
        updateVideoView();
        // "vedioModel" multiplies 320×240. Values 4 and 6 override the height: 4 gives 1280×720, 6
        // gives 1920×1080, 2 gives 640×480. A non-numeric value keeps 1.
        int resolutionRate = 1;
        try {
            resolutionRate = Integer.parseInt(PreferenceUtil.getInstance().getString("vedioModel", "1"));
        } catch (Exception ex) {
            HostInterfaceManager.getHostApplicationItf().addlog("vedioModel error");
        }
        int videoWidth = 320 * resolutionRate;
        int videoHeight = 240 * resolutionRate;
        switch (resolutionRate) {
            case 1:
                break;
            case 4:
                videoHeight = 720;
                break;
            case 6:
                videoHeight = 1080;
                break;
        }
        // The SDK is given fullscreenRenderer here; getConnected later moves that renderer into
        // the pip box.
        QMCoreApi.initCall(getOwner(), videoWidth, videoHeight, fullscreenRenderer);
        // Disables itself, so a second tap does nothing. It clears "needSendText" if it was true
        // and marks the hang-up as local, so recordHistory does not count a missed call.
        hangUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUpView.setEnabled(false);
                Object hasText = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("needSendText");
                if (hasText != null) {
                    if ((boolean) hasText) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSendText", false);
                    }
                }
                hangUpByLocal = true;
                QMCoreApi.byeAll();
            }
        });
        // Each tick posts message 4, so the countdown runs on the handler's thread rather than on
        // the Timer thread.
        secondTickTask = new TimerTask() {
            @Override
            public void run() {
                android.os.Message msg = new android.os.Message();
                msg.what = 4;
                callEventHandler.sendMessage(msg);
            }
        };
        // No delay and a 1 s period: the first tick shows 40 at once. getConnected and getBye
        // cancel it.
        secondTimer = new Timer();
        secondTimer.schedule(secondTickTask, 0, 1000);

        statusView = (TextView) rootView.findViewById(R.id.tv_status);
        callTimer = (Chronometer) rootView.findViewById(R.id.chronometer);
        callTimer.setVisibility(View.GONE);
        try {
            // Stops any audio that is still playing; failures are ignored.
            CallUtils.getInst().stopAudio();
        } catch (Exception ex) {
        }
        // During a video call a tap toggles the controls. Showing them picks the video controls
        // when any peer has user type 1 or 4, otherwise the normal set, and hides them again after
        // 3 s through message 7.
        RelativeLayout video = (RelativeLayout) rootView.findViewById(R.id.rl_video);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap that ended a scroll is ignored; onScroll sets this flag.
                if (gestureScrolled) {
                    return;
                }
                if (CallUtils.getInst().isInVideoCall()) {
                    if (callSwitchView.getVisibility() == View.VISIBLE) {
                        hideButtons();
                        if (tapHideTimer != null) {
                            tapHideTimer.cancel();
                            tapHideTimer = null;
                        }
                    } else {
                        boolean flag = true;
                        for (int i = 0; i < CallUtils.getInst().getPeer_info_list().size(); i++) {
                            if (CallUtils.getInst().getPeer_info_list().get(i) != null) {
                                if ((CallUtils.getInst().getPeer_info_list().get(i).getUser_type() == 4) || CallUtils.getInst().getPeer_info_list().get(i).getUser_type() == 1) {
                                    showVideoControls();
                                    flag = false;
                                }
                            }
                        }
                        if (flag) {
                            showButtons();
                        }
                        tapHideTimer = new Timer();
                        tapHideTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                android.os.Message msg = new android.os.Message();
                                msg.what = 7;
                                callEventHandler.sendMessage(msg);
                            }
                        }, 3000);
                    }
                }
            }
        });
        headAvatarView = (CircleImageView) rootView.findViewById(R.id.civ_call_headphoto);
        try {
            AvatarImageLoader.loadFriendPhoto(headAvatarView, CallUtils.getInst().getPeer_info_list().get(0));
            AvatarImageLoader
                    .loadFriendPhoto(smallAvatarView, CallUtils.getInst().getPeer_info_list().get(0));
            peerNameView.setText(TextUtils.isEmpty(CallUtils.getInst().getPeer_info_list().get(0).getUser_name()) ? CallUtils.getInst().getPeer_info_list().get(0).getUser_tel() : CallUtils.getInst().getPeer_info_list().get(0).getUser_name());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // onTouch returns the detector's answer, which is false for taps because onDown returns
        // false, so the click listener above still runs.
        video.setOnTouchListener(this);

        gestureDetector = new GestureDetector(getOwner(), this);

        // Peers of user type 1 or 4 never get the adjust-lens button, and lose the lens switch
        // unless "amhg" is on. Other peers go through judgeIsDeviceTopic.
        try {
            if (CallUtils.getInst().getPeer_info_list().size() > 0 && Integer.valueOf(CallUtils.getInst().getPeer_info_list().get(0).getUser_type()) != null
                    && ((CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 4)
                    || CallUtils.getInst().getPeer_info_list().get(0).getUser_type() == 1)) {
                adjustLensView.setVisibility(View.GONE);
                if (!QMCoreApi.judgeFunction("amhg"))
                    lensSwitchView.setVisibility(View.GONE);
            } else {
                judgeIsDeviceTopic();
            }
        } catch (Exception ex) {
        }
        // A user of category 4 with "servicerecording" always records; the "needrecording" key
        // satisfies the recording checks.
        if (QMCoreApi.judgeFunction("servicerecording") && HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needrecording", "1");
        }


        // Outgoing call. It hides the answer and lens controls, shows "calling" with alias, name
        // or phone, and disables acceptView, so isAccept is true from the start. Then it starts
        // the call unless judgeCallIOS sent a push instead, and starts the host media player.
        if (CallUtils.getInst().isCallOut()) {
            Log.d("sub",
                    "callout>utype:" + CallUtils.getInst().getPeer_info_list().get(0).getUser_type() + ",uflag:"
                            + (CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f));
            waitingSuffix = "\n" + ResourceStrings.getString(R.string.waite_someone_conn_video);
            callSwitchView.setVisibility(View.GONE);
            callInLayout.setVisibility(View.GONE);
            adjustLensView.setVisibility(View.GONE);
            callIn2Layout.setVisibility(View.GONE);
            adjustLensLabel.setVisibility(View.GONE);
            switchLensLabel.setVisibility(View.GONE);
            if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null) {
                statusView.setText(
                        ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() + waitingSuffix);
            } else if (CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null) {
                statusView.setText(ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getUser_name() + waitingSuffix);
            } else {
                statusView.setText(ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getUser_tel() + waitingSuffix);
            }
            // Disabling the button is what isAccept reads; the outgoing side never answers.
            acceptView = (ImageView) rootView.findViewById(R.id.iv_call_in_accept);
            acceptView.setEnabled(false);
            if (isFinished())
                return rootView;
            if (isAudioCall()) {
                CallUtils.getInst().setVideoEnabled(false);
                setNoVideoVisible(false);
            }
            // judgeCallIOS returns true when it sent a push, and then no call is started now.
            boolean callios = judgeCallIOS(CallUtils.getInst().getPeer_info_list().get(0));
            if (!callios)
                startCall();
            HostInterfaceManager.getHostApplicationItf().getMediaPlayerInstance(true).start();
        } else {
            // Incoming call; with no peer it hangs up immediately. Auto-answer is turned off for
            // user type 1, or for type 2 when the caller's flag (low six bits) is 11. For agency
            // peers "isASAutoAnswer" decides instead, and "isserivcecall" turns it off over both,
            // consuming the key.
            if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
                QMCoreApi.byeAll();
            } else {
                Log.d("sub",
                        "callin>utype:" + CallUtils.getInst().getPeer_info_list().get(0).getUser_type() + ",uflag:"
                                + (CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f));
                // Only the low six bits of the caller's flag are compared with 11, here and below.
                if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_type() == 1
                        || (HostInterfaceManager.getHostApplicationItf().get_me().getUser_type() == 2
                        && (CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f) == 11)) {
                    isAutoAnswer = false;
                }
                // For agency peers this overrides the user-type rule above: "0" turns auto-answer
                // off, any other value turns it on.
                if (CommonUtils.isAgencyService(CallUtils.getInst().getPeer_info_list().get(0))) {
                    if (PreferenceUtil.getInstance().getString("isASAutoAnswer", "0").equals("0"))
                        isAutoAnswer = false;
                    else
                        isAutoAnswer = true;
                }
                // Runs last, so "isserivcecall" wins over every earlier rule; the key is removed
                // so it applies to one call only.
                try {
                    if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isserivcecall") != null) {
                        try {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isserivcecall");
                        } catch (Exception ex) {
                        }
                        isAutoAnswer = false;
                    }
                } catch (Exception ex) {
                }
                // Auto-answer delay in seconds. It is shown in the hint and used for the message
                // 12 delay.
                int answerSeconds = PreferenceUtil.getInstance().getAutoanswernum();
                // A flag of 11 always shows the manual-answer hint, whatever isAutoAnswer is.
                if ((CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag() & 0x3f) == 11) {
                    callHintSuffix = "\n" + ResourceStrings.getString(R.string.manually_placed);
                } else {
                    if (isAutoAnswer) {
                        if (QMCoreApi.judgeFunction("face2face") && CommonUtils.isEnLanguage()) {
                            callHintSuffix = "\nAuto -connect in " + answerSeconds + " Seconds";
                        } else
                            callHintSuffix = "\n" + answerSeconds + ResourceStrings.getString(R.string.seconds_end_conn);
                    } else {
                        callHintSuffix = "\n" + ResourceStrings.getString(R.string.manually_placed);
                    }
                }
                callSwitchView.setVisibility(View.GONE);
                hangUpView.setVisibility(View.GONE);
                adjustLensView.setVisibility(View.GONE);
                hangUpLabel.setVisibility(View.GONE);
                adjustLensLabel.setVisibility(View.GONE);
                switchLensLabel.setVisibility(View.GONE);

                if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null) {
                    statusView.setText(ResourceStrings.getString(R.string.receive)
                            + CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name()
                            + ResourceStrings.getString(R.string.someone_calling) + callHintSuffix);
                } else if (CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null) {
                    statusView.setText(ResourceStrings.getString(R.string.receive) + CallUtils.getInst().getPeer_info_list().get(0).getUser_name()
                            + ResourceStrings.getString(R.string.someone_calling) + callHintSuffix);
                } else {
                    statusView.setText(ResourceStrings.getString(R.string.receive) + CallUtils.getInst().getPeer_info_list().get(0).getUser_tel()
                            + ResourceStrings.getString(R.string.someone_calling) + callHintSuffix);
                }
                inHangUpView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        inHangUpView.setEnabled(false);
                        hangUpByLocal = true;
                        QMCoreApi.byeAll();
                    }
                });
                acceptView = (ImageView) rootView.findViewById(R.id.iv_call_in_accept);
                acceptView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        accept();
                    }
                });
                HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.receive_calling));

                // Device mode rings only when ringing is enabled. A flag of 11 schedules a hang-up
                // after 40 s; otherwise auto-answer is scheduled after answerSeconds when enabled.
                // Other modes always ring and never schedule either message.
                if (PluginCommon.start_mode.equals("obtenix.device")) {
                    if (PreferenceUtil.getInstance().getCallringring())
                        HostInterfaceManager.getHostApplicationItf().getMediaPlayerInstance(false).start();
                    Log.e("sub", "isAutoAnswer2=" + isAutoAnswer);
                    Log.e("sub",
                            "(0x3f & CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag())=" + (0x3f & CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag()));
                    if ((0x3f & CallUtils.getInst().getPeer_info_list().get(0).getFriend_flag()) != 11) {
                        if (isAutoAnswer) {
                            callEventHandler.sendEmptyMessageDelayed(12, answerSeconds * 1000);
                        }
                    } else {
                        callEventHandler.sendEmptyMessageDelayed(8, 40000);
                    }
                } else {
                    HostInterfaceManager.getHostApplicationItf().getMediaPlayerInstance(false).start();
                }
            }
            // Audio-only calls turn video off in CallUtils and show the no-video layout for both
            // directions.
            if (isAudioCall()) {
                CallUtils.getInst().setVideoEnabled(false);
                setNoVideoVisible(false);
            }
        }
        // TV device icons. acceptView has been bound by whichever branch ran above.
        if (PluginCommon.start_mode.equals("obtenix.device") && QMCoreApi.judgeFunction("tvdev")) {
            inHangUpView.setImageResource(R.drawable.tv_guaduan);
            hangUpView.setImageResource(R.drawable.tv_guaduan);
            acceptView.setImageResource(R.drawable.tv_jieting);
        }
        // A peer timing out only shows a tip with its name; the call itself is not ended here.
        QMCoreApi.addCallConnectListener(new CallUtils.CallTimeOutListener() {

            @Override
            public void getCallTimeOut(String fid) {
                toastTips(ResourceStrings.getString(R.string.sorry_disconnection) + CallUtils.getInst().getFriendNameById(fid));
            }
        });
        registerCallListeners();
        // Forwards angle commands through FirmwareCommands, unless the "robot" feature is on.
        QMCoreApi.addAdjAngMethod(new CallUtils.AdjAngCmd() {

            @Override
            public void adjAngMetod(final String msg, final String topic, final byte changeCamera) {
                if (QMCoreApi.judgeFunction("robot")) {
                    return;
                }
                FirmwareCommands.sendAdjustAngle(msg, topic, changeCamera);

            }
        });
        // Flips voiceMode locally without telling the peer; it only affects the low-network toast.
        yuyinSwitchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (voiceMode) {
                    voiceMode = false;
                } else {
                    voiceMode = true;
                }
            }
        });

        // Both counters go back to 0 when they reach 214748. The handlers compare message values
        // against these counters, so a reset also makes pending messages stale.
        if (MainActivity.sLaunchCount == 214748) {
            MainActivity.sLaunchCount = 0;
        }
        if (MainActivity.sRestartCount == 214748) {
            MainActivity.sRestartCount = 0;
        }
        return rootView;
    }

    /**
     * Registers the emergency and agency fallbacks. Each perCall arms a 20 s timeout keyed by a
     * fresh sLaunchCount. If nothing raises the counter in the meantime, the timeout sends peer 0
     * a bye and runs callBusyBuySelf. Each perBye, for an outgoing call not yet in video, tries
     * the next contact and returns true when it takes that path.
     */
    private void registerCallListeners() {
        QMCoreApi.addeEmergentCallListener(new CallUtils.EmergentCallListener() {

            @Override
            public boolean perBye(String fId__) {
                // Acts only in device mode, during an emergency call ("startemCall") that has not
                // reached video.
                if (PluginCommon.start_mode.equals("obtenix.device") && !CallUtils.getInst().isInVideoCall()
                        && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall") != null
                        && !CallUtils.getInst().isInVideoCall()) {
                    if (CallUtils.getInst().isCallOut()) {
                        boolean result = changeEmergentInstance();
                        Log.e("sub", "changeEmergentInstance=" + result);
                        // No next contact: it forgets the emergency list and closes peer 0's
                        // channel with code 1005.
                        if (!result) {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecServices");
                            CallUtils.getInst().onChannelClose(CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(), 1005);
                        } else {
                            // Same switch-over as in getBusy: bye to the old contact, drop its
                            // bean at index 0, show the new contact, and restart unless a push was
                            // sent.
                            CallUtils.getInst().getCallnamelist().clear();
                            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.onekeynext));
                            QMCoreApi.sendByeToService(emergentPeerInfo);
                            try {
                                videoBeans.remove(0);
                            } catch (Exception ex) {
                            }
                            if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null) {
                                statusView.setText(ResourceStrings.getString(R.string.calling)
                                        + CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() + waitingSuffix);
                            } else if (CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null) {
                                statusView.setText(ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getUser_name()
                                        + waitingSuffix);
                            } else {
                                statusView.setText(ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getUser_tel()
                                        + waitingSuffix);
                            }
                            AvatarImageLoader.loadFriendPhoto(headAvatarView, CallUtils.getInst().getPeer_info_list().get(0));
                            AvatarImageLoader.loadFriendPhoto(smallAvatarView, CallUtils.getInst().getPeer_info_list().get(0));
                            boolean callios = judgeCallIOS(CallUtils.getInst().getPeer_info_list().get(0));
                            if (!callios) {
                                CallUtils.getInst().startCall(pipRenderer, CallUtils.getInst().getPeer_info_list().get(0), true);
                                videoBeans.add(new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remoteNameView, pipRenderer));
                            }
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void perCall(String nameList) {
                if (PluginCommon.start_mode.equals("obtenix.device") && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall") != null) {
                    // One handler is shared by the emergency and agency perCall listeners and
                    // created on first use.
                    if (emergentHandler == null) {
                        emergentHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(android.os.Message msg) {
                                if (msg.what == MainActivity.sLaunchCount) {
                                    try {
                                        if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                                            QMCoreApi.sendByeToService(CallUtils.getInst().getPeer_info_list().get(0));
                                            try {
                                                videoBeans.remove(0);
                                            } catch (Exception ex) {
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    CallFragment.this.callBusyBuySelf();
                                }
                                return false;
                            }
                        });
                    }
                    // The counter is raised before posting, so this message's what equals the new
                    // value, and any later increment makes it stale.
                    MainActivity.sLaunchCount++;
                    emergentHandler.sendEmptyMessageDelayed(MainActivity.sLaunchCount, 20000);
                }
            }
        });
        QMCoreApi.addAgencyCallListener(new CallUtils.AgencyCallListener() {

            @Override
            public boolean perBye(String fId__) {
                if (PluginCommon.start_mode.equals("obtenix.device")) {
                    boolean exist = false;
                    // fId__ must parse as a long; it is matched against the "ogServices" list.
                    List<FriendInfo> agents = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                    if (agents != null) {
                        for (FriendInfo info : agents) {
                            if (info.getFriend_id() == Long.valueOf(fId__)) {
                                exist = true;
                            }
                        }
                    }
                    // Like the emergency perBye, but gated on the leaving peer being an agency
                    // service rather than on "startemCall".
                    if (!CallUtils.getInst().isInVideoCall() && exist && !CallUtils.getInst().isInVideoCall()) {
                        if (CallUtils.getInst().isCallOut()) {
                            boolean result = changeAgencyInstance();
                            if (!result) {
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ogServices");
                                CallUtils.getInst().onChannelClose(CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(), 1005);
                            } else {
                                CallUtils.getInst().getCallnamelist().clear();
                                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.service_call_busy));
                                QMCoreApi.sendByeToService(agencyPeerInfo);
                                try {
                                    videoBeans.remove(0);
                                } catch (Exception ex) {
                                }
                                CallUtils.getInst().startCall(pipRenderer, CallUtils.getInst().getPeer_info_list().get(0), true);
                                videoBeans.add(new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remoteNameView, pipRenderer));
                            }
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void perCall(String nameList) {
                if (PluginCommon.start_mode.equals("obtenix.device")) {
                    boolean exist = false;
                    List<FriendInfo> agents = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                    if (agents != null) {
                        for (FriendInfo info : agents) {
                            // nameList is parsed here as a single friend id. A non-numeric value
                            // throws.
                            if (info.getFriend_id() == Long.valueOf(nameList)) {
                                exist = true;
                            }
                        }
                    }
                    if (exist) {
                        if (emergentHandler == null) {
                            emergentHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
                                @Override
                                public boolean handleMessage(android.os.Message msg) {
                                    if (msg.what == MainActivity.sLaunchCount) {
                                        try {
                                            if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                                                QMCoreApi.sendByeToService(CallUtils.getInst().getPeer_info_list().get(0));
                                                try {
                                                    videoBeans.remove(0);
                                                } catch (Exception ex) {
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        CallFragment.this.callBusyBuySelf();
                                    }

                                    return false;
                                }
                            });
                        }
                        MainActivity.sLaunchCount++;
                        emergentHandler.sendEmptyMessageDelayed(MainActivity.sLaunchCount, 20000);
                    }
                }

            }
        });

    }

    /**
     * Set by either hang-up button. recordHistory reads it and clears it, so a locally declined
     * call is not counted as unread.
     */
    boolean hangUpByLocal = false;

    /**
     * 根据当前对端的设备状态刷新镜头调整与切换按钮
     */
    private void judgeIsDeviceTopic() {
        // Everything below is inside a try, so an empty peer list just prints the exception and
        // leaves the controls as they were.
        try {
            Log.e("sub", "isFirstInvite=" + firstInvite);
            // Hang-up-all shows only when firstInvite is set and more than one peer is present.
            if (firstInvite && CallUtils.getInst().getPeer_info_list().size() > 1) {
                hangUpAllView.setVisibility(View.VISIBLE);
            } else {
                hangUpAllView.setVisibility(View.GONE);
            }

            if (QMCoreApi.judgeFunction("amhg")) {
                adjustLensView.setVisibility(View.GONE);
                adjustLensLabel.setVisibility(View.GONE);
                callSwitchView.setVisibility(View.GONE);
                switchLensLabel.setVisibility(View.GONE);
            }

            String dev_state;
            String topic;
            // The topic and device state come from the focused bean, or from peer 0 when nothing
            // is focused or the focused topic is empty.
            if (currentVideoBean != null) {
                topic = currentVideoBean.getFriendInfo().getTopic_tome();
                dev_state = currentVideoBean.getFriendInfo().getDev_status();
            } else {
                topic = "";
                dev_state = null;
            }
            // An empty focused topic falls back to peer 0 as well.
            if (topic.equals("")) {
                topic = CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome();
                dev_state = CallUtils.getInst().getPeer_info_list().get(0).getDev_status();
            }
            // Without "amhg" the lens switch starts hidden, and only a topic match below shows it
            // again.
            if (!QMCoreApi.judgeFunction("amhg")) {
                lensSwitchView.setVisibility(View.GONE);
            }
            // In phone and device start modes, currentTopic is taken from the peer whose id is
            // first in the group id. The lens controls show only while the topic in view equals
            // it.
            if (PluginCommon.start_mode.equals("obtenix.phone") || PluginCommon.start_mode.equals("obtenix.device")) {

                if (topic != null && (!topic.equals("")) && CallUtils.getInst().getGroupId() != null && (!CallUtils.getInst().getGroupId().equals(""))) {
                    String stringBuilder = CallUtils.getInst().getGroupId().split(",")[0];
                    if (stringBuilder == null || stringBuilder.equals("")) {
                        return;
                    }
                    long fid1 = Long.valueOf(stringBuilder);
                    if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_id() == fid1) {
                        Log.e("sub", "fid1=" + fid1 + "," + CallUtils.getInst().getPeer_info_list().get(0).getDev_status());
                        currentTopic = CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome();
                    }
                    if (CallUtils.getInst().getPeer_info_list().size() > 0) {
                        for (FriendInfo fif : CallUtils.getInst().getPeer_info_list()) {
                            if (fif.getFriend_id() == fid1) {
                                Log.e("sub", "fid=" + fid1 + "," + fif.getDev_status());
                                currentTopic = fif.getTopic_tome();
                                break;
                            }
                        }
                    }
                }
                // When there is no group id, currentTopic keeps its last value.
                if (topic.equals(currentTopic)) {
                    if (QMCoreApi.judgeFunction("noadjustthelens")) {
                        adjustLensView.setVisibility(View.GONE);
                        adjustLensLabel.setVisibility(View.GONE);
                    } else {
                        adjustLensView.setVisibility(View.VISIBLE);
                        adjustLensLabel.setVisibility(View.VISIBLE);
                    }
                    lensSwitchView.setVisibility(View.VISIBLE);
                } else {
                    adjustLensView.setVisibility(View.GONE);
                    adjustLensLabel.setVisibility(View.GONE);
                    if (!QMCoreApi.judgeFunction("amhg")) {
                        lensSwitchView.setVisibility(View.GONE);
                    }
                }
            }
            Log.e("sub", "dev_state=" + dev_state);
            // A known dev_status enables the adjust button (unless "noadjustthelens") with an icon
            // for "positive" or for anything else. Without one, the pic_adjustlens_ban icon is
            // shown.
            if (dev_state != null) {
                if (QMCoreApi.judgeFunction("noadjustthelens")) {
                    adjustLensView.setVisibility(View.GONE);
                    adjustLensLabel.setVisibility(View.GONE);
                } else {
                    adjustLensView.setVisibility(View.VISIBLE);
                    adjustLensLabel.setVisibility(View.VISIBLE);
                }
                deviceRotation = dev_state;
                if (dev_state.equals("positive")) {
                    adjustLensView.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.zhengxiang));
                } else {
                    adjustLensView.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.fanxiang));
                }
                // The click captures the topic in view now. Each tap flips deviceRotation and
                // sends notice 1036 with the new rotation to that topic.
                final String topicx = topic;
                adjustLensView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TurnScreenNotification turnScreen = new TurnScreenNotification();
                        turnScreen.setNotify_type(1036);
                        if (deviceRotation.equals("positive")) {
                            turnScreen.setDev_rotation("reverse");
                            deviceRotation = "reverse";
                            adjustLensView.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.fanxiang));
                        } else {
                            turnScreen.setDev_rotation("positive");
                            deviceRotation = "positive";
                            adjustLensView.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.zhengxiang));
                        }
                        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topicx, turnScreen);
                    }
                });
            } else {
                // No listener is set in this branch, so a listener bound on an earlier call stays
                // attached.
                adjustLensView.setImageDrawable(getOwner().getResources().getDrawable(R.drawable.pic_adjustlens_ban));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The flag is inverted: true hides the no-video layout and false shows it.
     */
    public void setNoVideoVisible(boolean show) {
        if (show) {
            noVideoLayout.setVisibility(View.GONE);
        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queues a peer to be answered when accept runs. It is ignored once the call is accepted, and
     * a friend id already queued is not added again.
     */
    public void setNeedAnswerList(FriendInfo info) {
        if (isAccept()) {
            return;
        }
        boolean needAdd = true;
        if (needAnswerList.size() > 0) {
            for (FriendInfo answer : needAnswerList) {
                if (answer.getFriend_id() == info.getFriend_id()) {
                    needAdd = false;
                }
            }
        }
        if (needAdd)
            needAnswerList.add(info);
    }

    /**
     * Shows content in the tip view and restarts the 2 s auto-clear; null content leaves an empty
     * tip. This bump plus the one in initCloseTips makes older clear messages stale.
     */
    public void toastTips(String content) {
        tipsCounter++;
        if (tipsView == null) {
            return;
        }
        tipsView.setText("");
        if (tipsView.getVisibility() == View.GONE)
            tipsView.setVisibility(View.VISIBLE);
        if (content != null)
            tipsView.setText(content);
        initCloseTips();
    }

    /**
     * Only the current fullscreen renderer is changed; switchFullScreenRender applies the stored
     * type on the next swap.
     */
    public void videoScalingSwitch(RendererCommon.ScalingType scalingType) {
        fullscreenRenderer.setScalingType(scalingType);
    }

    /**
     * Matches beans to peers by friend id and writes the name, or the phone number when the name
     * is empty. Peers without a bean or label are skipped.
     */
    private void initOtherName(List<FriendInfo> peerInfos) {
        for (int i = 0; i < peerInfos.size(); i++) {
            FriendVideoBean result = null;
            for (FriendVideoBean fvd : videoBeans) {
                if (fvd.getFriendInfo().getFriend_id() == peerInfos.get(i).getFriend_id()) {
                    result = fvd;
                    break;
                }
            }
            if (result != null && result.getTextView() != null) {
                result.getTextView().setText(TextUtils.isEmpty(peerInfos.get(i).getUser_name())
                        ? peerInfos.get(i).getUser_tel() : peerInfos.get(i).getUser_name());
            }
        }
    }

    /**
     * Invites peer 0 on the pip renderer, once per call, because callStarted is static. It adds
     * peer 0's bean so later events can find it.
     */
    public void startCall() {
        if (callStarted)
            return;
        callStarted = true;
        QMCoreApi.inviteCall(CallUtils.getInst().getPeer_info_list().get(0), pipRenderer);
        videoBeans.add(new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remoteNameView, pipRenderer));
        HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.calling_success));
    }

    /**
     * Connects the picker entry at "callpostion" on a new thumbnail and invites it with the whole
     * picker list, on the UI thread. friendPicker must already exist, which means the invite
     * button has been used.
     */
    public void startThridCall() {
        Log.e("sub", "startThridCall begin");
        Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("callpostion");
        if (obj != null) {
            // "callpostion" is an index into friendPicker.list1.
            final int position = (int) obj;
            FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CallUtils.getInst().setSending(true);
                    SurfaceViewRenderer renderer = otherPeerConnection(friendPicker.list1, friendPicker.list1.get(position));
                    if (renderer != null) {
                        QMCoreApi.inviteOtherCall(renderer, friendPicker.list1.get(position), friendPicker.list1);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the friend's topic is already in a call. Otherwise it builds a thumbnail
     * from the peer list on the UI thread and invites only this friend.
     */
    public void startThridCall2(final FriendInfo friend) {

        if (CallUtils.getInst().isAreadyCall(friend.getTopic_tome()))
            return;
        FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HostInterfaceManager.getHostApplicationItf().addlog("4010: start call");
                SurfaceViewRenderer renderer = otherPeerConnection(CallUtils.getInst().getPeer_info_list(), friend);
                if (renderer != null) {
                    QMCoreApi.inviteOtherCall(renderer, friend, null);
                }
            }
        });

    }

    /**
     * Creates a thumbnail for friend. It returns null when friend already has a bean or is not in
     * friendInfos. Otherwise it adds a square video_item to videoListLayout, registers a bean,
     * makes a tap focus that peer, shows a "joined" tip and returns the renderer for the SDK. Any
     * exception while building it gives null.
     */
    public SurfaceViewRenderer otherPeerConnection(List<FriendInfo> friendInfos, FriendInfo friend) {
        Log.e("sub", "create=" + friend.getUser_name());
        boolean both = false;
        for (FriendVideoBean fVideo : videoBeans) {
            if (fVideo.getFriendInfo().getFriend_id() == friend.getFriend_id()) {
                both = true;
                break;
            }
        }
        // One bean per friend id: a second invite or accept for the same peer gets no renderer.
        if (both) {
            HostInterfaceManager.getHostApplicationItf().addlog("already call:" + friend.getFriend_id());
            return null;
        }

        try {
            for (int i = 0; i < friendInfos.size(); i++) {
                if (friendInfos.get(i) != null && friend.getFriend_id() == friendInfos.get(i).getFriend_id()) {
                    View videoItem = LayoutInflater.from(getOwner()).inflate(R.layout.video_item, null);
                    videoListLayout.addView(videoItem);
                    // Same sizing as the pip box: a quarter of the shorter screen side, with the
                    // name label pinned to the bottom at that width.
                    int width = getScreenWidth(getOwner());
                    int height = getScreenHeight(getOwner());
                    if (width > height) {
                        width = height;
                    }
                    width /= 4;
                    FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(width, width);
                    RelativeLayout videoLayout = (RelativeLayout) V.f(videoItem, R.id.btm_video_layout);
                    videoLayout.setLayoutParams(lParams);
                    SurfaceViewRenderer videoView = (SurfaceViewRenderer) V.f(videoItem, R.id.btm_video_view);
                    TextView bottomVideoName = (TextView) V.f(videoItem, R.id.btm_video_name);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.BOTTOM;
                    bottomVideoName.setLayoutParams(lp);
                    videoLayout.setVisibility(View.VISIBLE);

                    // The bean is registered before the click listener, which looks renderers up
                    // in videoBeans.
                    videoBeans.add(new FriendVideoBean(friend, bottomVideoName, videoView));
                    // Tapping a thumbnail makes its peer fullscreen; changeFocusedVideo swaps the
                    // renderers and labels.
                    videoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (FriendVideoBean fvBean : videoBeans) {
                                if (fvBean.getRenderer().equals(v)) {
                                    Log.e("sub", "fv clicked==" + fvBean.getFriendInfo().getFriend_id());
                                    changeFocusedVideo(fvBean);
                                    return;
                                }
                            }
                        }
                    });
                    videoView.setClickable(true);

                    try {
                        if (friendInfos.get(i).getUser_name() == null) {
                            toastTips(ResourceStrings.getString(R.string.not_named) + ResourceStrings.getString(R.string.join_call));
                        } else {
                            toastTips(friendInfos.get(i).getUser_name() + ResourceStrings.getString(R.string.join_call));
                        }
                    } catch (Exception ex) {
                        toastTips(ResourceStrings.getString(R.string.not_named) + ResourceStrings.getString(R.string.join_call));
                    }
                    relayoutRenderers();
                    return videoView;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Raises the unread count for contactId in the JSON map stored under this user's id followed
     * by "UnReadMsgBean". Ordinary ids count only while the host friend list is non-empty; "-2"
     * counts only while the preference keyed by this user's id is non-empty. The whole map is
     * written back every time.
     */
    public void addUnreadMessage(String contactId) {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<Long, UnReadMsgBean>>() {
        }.getType();
        String json = PreferenceUtil.getInstance()
                .getString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "UnReadMsgBean", "");
        Map<Long, UnReadMsgBean> unreadMap = null;
        if (!json.equals("")) {
            unreadMap = gson.fromJson(json, type);
        }
        if (unreadMap == null)
            unreadMap = new HashMap<Long, UnReadMsgBean>();
        // Ordinary ids must parse as a long, since they are map keys.
        if (!contactId.equals("-2")) {
            List friends = HostInterfaceManager.getHostApplicationItf().get_friendList();
            if (friends != null && friends.size() > 0) {
                MsgNotify notify = new MsgNotify();
                notify.setSenderUID(contactId);
                notify.setRevUID(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getId()));
                UnReadMsgBean bean = unreadMap.get(Long.valueOf(contactId));
                if (bean == null) {
                    bean = new UnReadMsgBean();
                    bean.setFriendId(Long.valueOf(contactId));
                }
                bean.setNum(bean.getNum() + 1);
                unreadMap.put(Long.valueOf(contactId), bean);
            }
        } else if (!TextUtils.isEmpty(PreferenceUtil.getInstance()
                .getString("" + HostInterfaceManager.getHostApplicationItf().get_me().getId(), ""))) {
            // Every agency call shares the single "-2" entry.
            UnReadMsgBean bean = unreadMap.get(-2L);
            if (bean == null) {
                bean = new UnReadMsgBean();
                bean.setFriendId(-2L);
            }
            bean.setNum(bean.getNum() + 1);
            unreadMap.put(-2L, bean);
        }
        // Written back even when nothing was counted, so a missing preference is replaced by a
        // possibly empty map.
        PreferenceUtil.getInstance()
                .setString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "UnReadMsgBean", gson.toJson(unreadMap));
    }

    /**
     * Passes the direction to CallUtils, which isCallOut and recordHistory read.
     */
    public void setIsCallOut(boolean isCallOut) {
        CallUtils.getInst().setIsCallOut(isCallOut);
    }

    /**
     * Decides whether to reach the peer by push instead of starting the call, and returns true
     * after sending one. The client version's first character selects a branch, and the text after
     * the last dot is a build number. Example: "2.0.70512" has build 70512, which is at least
     * 70512, so a user message is sent. "1.2.802051" loses its last digit, giving 80205, and a
     * peer that is not user type 2 gets the push URL when "bgcall" is on.
     */
    public boolean judgeCallIOS(FriendInfo friendInfo) {
        String callIosVerStrI = "0";
        String verStrI = "0";
        String verStrIOS = "0";
        try {
            // A missing or short version keeps the "0" defaults, so neither branch matches and the
            // result is false.
            verStrI = friendInfo.getClient_version().trim();
            callIosVerStrI = verStrI.substring(verStrI.lastIndexOf(".") + 1, verStrI.length());
            verStrIOS = verStrI.substring(0, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A build that is not numeric makes Long.valueOf throw out of this method.
        if (verStrIOS.equals("2")) {
            if (Long.valueOf(callIosVerStrI) >= 70512) {
                try {
                    UserMsg userMsg = new UserMsg();
                    userMsg.setUid(friendInfo.getFriend_id());
                    userMsg.setMsg_type(1);
                    userMsg.setApp_platform_type(ResourceStrings.getString(R.string.ios_push_type));
                    // Backslashes and quotes are escaped first, so the name can be placed inside
                    // the hand-built JSON string.
                    String title = (HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ResourceStrings.getString(R.string.someone_calling))
                            .replace("\\", "\\\\").replace("\"", "\\\"");
                    String ss = "{\"aps\":{\"alert\":" + "\"" + title + "\"" + ",\"badge\":0,\"sound\": \"default\"}, \"type\":\"2011\", \"topic\":\""
                            + HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome() + "\"}";
                    userMsg.setMsginfo(ss);
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendmsg", "usermsg", userMsg, new ResultCallback() {

                        @Override
                        public void processMessage(String s1) {
                        }

                        @Override
                        public void onError(int errorcode) {
                            Log.e("sub", "error=" + errorcode);
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                startIosTimeoutWatch();
                return true;
            }
        } else if (verStrIOS.equals("1")) {
            // This branch drops the last character of the build before comparing it.
            callIosVerStrI = callIosVerStrI.substring(0, callIosVerStrI.length() - 1);
            Log.e("sub", "num=" + callIosVerStrI);
            if (friendInfo.getUser_type() != 2) {
                try {
                    if (QMCoreApi.judgeFunction("bgcall")) {
                        if (Long.valueOf(callIosVerStrI) >= 80205) {
                            try {
                                String url = PlugInC2SApi.PUSH_MSG_ANDROID + friendInfo.getTopic_tome() + "&msg="
                                        + HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome();
                                Log.e("sub", "url=" + url);
                                HostInterfaceManager.getHostNetItf().c2s_cmd(url, null, null, new ResultCallback() {
                                    @Override
                                    public void processMessage(String s1) {
                                        Log.e("sub", "processMessage=" + s1);
                                    }

                                    @Override
                                    public void onError(int errorcode) {
                                        Log.e("sub", "error=" + errorcode);
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            startIosTimeoutWatch();
                            return true;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }

    /**
     * During an emergency call, arms a 20 s check keyed by a fresh sRestartCount and sets
     * "iostimeout". If that check fires and the call is still outgoing, not in video and in device
     * mode, it consumes the mark and moves to the next emergency contact, restarting with
     * QMCoreApi.inviteCall. If the next contact also needs a push, judgeCallIOS arms a new watch.
     */
    public void startIosTimeoutWatch() {
        if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall") != null) {
            if (iosTimeoutHandler == null) {
                iosTimeoutHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(android.os.Message msg) {
                        // A bye or a newer watch raises sRestartCount, which makes this message
                        // stale.
                        if (msg.what == MainActivity.sRestartCount) {
                            if (PluginCommon.start_mode.equals("obtenix.device") && !CallUtils.getInst().isInVideoCall()
                                    && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("iostimeout") != null) {
                                Log.e("sub", "in iostimeout");
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("iostimeout");
                                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("startemCall") != null && !CallUtils.getInst().isInVideoCall()) {
                                    if (CallUtils.getInst().isCallOut()) {
                                        boolean result = changeEmergentInstance();
                                        Log.e("sub", "changeEmergentInstance=" + result);
                                        if (!result) {
                                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecServices");
                                            CallUtils.getInst().onChannelClose(CallUtils.getInst().getPeer_info_list().get(0).getFriend_id(), 1005);
                                        } else {
                                            CallUtils.getInst().getCallnamelist().clear();
                                            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.onekeynext));
                                            QMCoreApi.sendByeToService(emergentPeerInfo);
                                            try {
                                                videoBeans.remove(0);
                                            } catch (Exception ex) {
                                            }
                                            if (CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() != null) {
                                                statusView.setText(ResourceStrings.getString(R.string.calling)
                                                        + CallUtils.getInst().getPeer_info_list().get(0).getFriend_alias_name() + waitingSuffix);
                                            } else if (CallUtils.getInst().getPeer_info_list().get(0).getUser_name() != null) {
                                                statusView.setText(
                                                        ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getUser_name()
                                                                + waitingSuffix);
                                            } else {
                                                statusView.setText(
                                                        ResourceStrings.getString(R.string.calling) + CallUtils.getInst().getPeer_info_list().get(0).getUser_tel()
                                                                + waitingSuffix);
                                            }
                                            AvatarImageLoader.loadFriendPhoto(headAvatarView,
                                                    CallUtils.getInst().getPeer_info_list().get(0));
                                            AvatarImageLoader.loadFriendPhoto(smallAvatarView,
                                                    CallUtils.getInst().getPeer_info_list().get(0));
                                            boolean callios = judgeCallIOS(CallUtils.getInst().getPeer_info_list().get(0));
                                            if (!callios) {
                                                QMCoreApi.inviteCall(CallUtils.getInst().getPeer_info_list().get(0), pipRenderer);
                                                videoBeans.add(new FriendVideoBean(CallUtils.getInst().getPeer_info_list().get(0), remoteNameView, pipRenderer));
                                            }

                                        }
                                    }
                                }
                            }
                        }
                        return false;
                    }
                });
            }
            // Raised before posting, so only this latest message matches.
            MainActivity.sRestartCount++;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iostimeout", "1");
            iosTimeoutHandler.sendEmptyMessageDelayed(MainActivity.sRestartCount, 20000);
        }
    }

    /**
     * Latches true in the monitor handler once three parties are present and stops its checks;
     * getBye resets it.
     */
    boolean multiPartyFull = false;

    /**
     * Unbinds RecordService if onShow bound it and stopScreenRecording has not already done so.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("sub", "Call onDestroy");
        if (recorderBound) {
            getOwner().unbindService(recordConnection);
            recorderBound = false;
        }
    }

    /**
     * Feeds every touch on the video area to the gesture detector and returns its result.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        return gestureDetector.onTouchEvent(arg1);
    }

    /**
     * Clears gestureScrolled at the start of each gesture. Returning false leaves the tap to the
     * click listener.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        gestureScrolled = false;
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
     * Marks the gesture as a scroll, so the click listener ignores the tap that ends it.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!gestureScrolled)
            gestureScrolled = true;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * During a video call, sends the fling's start and end events to QMCoreApi.controlDevice for
     * the focused peer's topic, or peer 0's when nothing is focused. The fling is always consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!CallUtils.getInst().isInVideoCall())
            return true;
        Log.d("sub", "onFling");
        final String topic;
        if (currentVideoBean == null || currentVideoBean.getFriendInfo() == null) {
            if (CallUtils.getInst().getPeer_info_list().size() <= 0) {
                return true;
            }
            topic = CallUtils.getInst().getPeer_info_list().get(0).getTopic_tome();
        } else {
            if (currentVideoBean == null) {
                return true;
            }
            topic = currentVideoBean.getFriendInfo().getTopic_tome();
        }
        QMCoreApi.controlDevice(topic, e1, e2);
        return true;
    }

    /**
     * Binds RecordService once while the screen-recording feature is on. recorderBound keeps
     * whether bindService succeeded, and the unbind paths check it.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (QMCoreApi.judgeFunction("screenrecording") && !recorderBound) {
            HostInterfaceManager.getHostApplicationItf().addlog("connect recorder");
            Intent intent = new Intent(getOwner(), RecordService.class);
            recorderBound = getOwner().bindService(intent, recordConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Every key is consumed. Back hangs up on "tvdev" and closes the picker if it is open; the
     * volume keys adjust call volume; 0 and 1 hang up and 2 accepts. Every other listed key only
     * calls toastMsg.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves the screen here; only "tvdev" ends the call with it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (QMCoreApi.judgeFunction("tvdev")) {
                QMCoreApi.byeAll();
            }
            if (inviteLayout.getVisibility() == View.VISIBLE)
                friendPicker.hideView();
            return true;
        } else if (keyCode == 176) {
            toastMsg("setting--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            toastMsg("enter--->");
            return true;
        } else if (keyCode == 24) {// 音量+
            CallUtils.getInst().adjustRaiseVolume();
            return true;
        } else if (keyCode == 92) {
            toastMsg("page up--->");
            return true;
        } else if (keyCode == 25) {// 音量-
            CallUtils.getInst().adjustLowerVolume();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_0) {
            toastMsg("0--->");
            QMCoreApi.byeAll();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_1) {
            toastMsg("1--->");
            QMCoreApi.byeAll();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            toastMsg("2--->");
            accept();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_3) {
            toastMsg("3--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_4) {
            toastMsg("4--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_5) {
            toastMsg("5--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_6) {
            toastMsg("6--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_7) {
            toastMsg("7--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_8) {
            toastMsg("8--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_9) {
            toastMsg("9--->");
            return true;
        } else if (keyCode == 87) {
            toastMsg("page down--->");
            return true;
        } else if (keyCode == 165) {
            toastMsg("info--->");
            return true;
        } else if (keyCode == 93) {
            toastMsg("page down--->");
            return true;
        } else if (keyCode == 88) {
            toastMsg("page up--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            toastMsg("up--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                toastMsg("down--->");
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            toastMsg("left--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            toastMsg("right--->");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            toastMsg("enter--->");
            return true;
        }
        return true;
    }

    private void toastMsg(String s) {
    }

    /**
     * Raises sLaunchCount, which makes any other pending timeout stale. It then passes getBusy a
     * type 1005 notice sent by this user, so getBusy takes its branches for a busy notice from
     * this user.
     */
    private void callBusyBuySelf() {
        MainActivity.sLaunchCount++;
        HostInterfaceManager.getHostApplicationItf().addlog("callBusyBuySelf");
        Notification notify = new Notification();
        notify.setNotify_type(1005);
        notify.setSenderUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        getBusy(JsonUtils.objectToJson(notify));
    }

    /**
     * Holding the lock, it puts in place of peer 0 the first emergency contact, in position order,
     * that is online, not yet called and has a topic. That contact is marked called and
     * callStarted is reset so a new call can start. With no candidate it stores the sorted list
     * back and returns false; any exception, such as an empty peer list, also gives false.
     */
    public static boolean changeEmergentInstance() {
        Log.d("sub", "CallFragment Emergent changeInstance");
        getLock().lock();
        try {
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag") != null) {
                List<EmergentCallBean> friendlist = (List<EmergentCallBean>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ecServices");
                Collections.sort(friendlist, new Comparator<EmergentCallBean>() {

                    @Override
                    public int compare(EmergentCallBean lhs, EmergentCallBean rhs) {
                        // Positions are compared as numbers, so 1, 2, 10 sort as 1, 2, 10.
                        return Integer.compare(lhs.getPostion(), rhs.getPostion());
                    }
                });
                // The list was already sorted above, so a missing "ecServices" entry reaches the
                // catch rather than this check.
                if (friendlist != null) {
                    // The replaced peer and its getHeartNumMap entry are handled even when no
                    // candidate is found later.
                    emergentPeerInfo = CallUtils.getInst().getPeer_info_list().get(0);
                    CallUtils.getInst().getHeartNumMap().remove(emergentPeerInfo.getFriend_id());
                    // Earlier candidates marked called are skipped on later fallbacks, so each
                    // contact is tried at most once per stored list.
                    for (EmergentCallBean e : friendlist) {
                        if (e.isIsonline()) {
                            if (!e.isIscalled()) {
                                if (e.getFriendInfo().getTopic_tome() != null) {
                                    e.setIscalled(true);
                                    CallUtils.getInst().getPeer_info_list().remove(0);
                                    CallUtils.getInst().addPeerInfo(e.getFriendInfo());
                                    Log.e("sub",
                                            "called=" + e.getFriendId() + "=" + e.getFriendInfo().getUser_name() + "," + e.getFriendInfo().getUser_online()
                                                    + "," + e.getPostion() + "," + e.isIscalled());
                                    callStarted = false;
                                    return true;
                                }
                            }
                        }
                    }
                    // Stored back so the next fallback sees the sorted order and the called marks.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", friendlist);
                    return false;
                }
            }
        } catch (Exception ex) {
        } finally {
            getLock().unlock();
        }
        return false;
    }

    /**
     * Holding the lock, it finds peer 0 in "ogServices" and replaces it with the next service
     * after it that has a topic; services without a topic are skipped. It returns false when peer
     * 0 is not listed or no later service qualifies. Example: [S1, S2 without topic, S3] with peer
     * 0 = S1 switches to S3.
     */
    public static boolean changeAgencyInstance() {
        Log.d("sub", "CallFragment Agency changeInstance");
        getLock().lock();
        try {
            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag") != null) {
                List<FriendInfo> friendlist = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ogServices");
                if (friendlist != null) {
                    boolean next = false;
                    // Only entries after peer 0's position are candidates, so services before it
                    // are never tried again.
                    for (FriendInfo e : friendlist) {
                        if (next) {
                            if (e.getTopic_tome() != null) {
                                CallUtils.getInst().getPeer_info_list().remove(0);
                                CallUtils.getInst().addPeerInfo(e);
                                return true;
                            }
                        } else {
                            if (e.getFriend_id() == CallUtils.getInst().getPeer_info_list().get(0).getFriend_id()) {
                                agencyPeerInfo = CallUtils.getInst().getPeer_info_list().get(0);
                                CallUtils.getInst().getHeartNumMap().remove(e.getFriend_id());
                                next = true;
                                continue;
                            }
                        }
                    }
                }
            }
        } finally {
            getLock().unlock();
        }
        return false;
    }

    /**
     * Result of the missed-call text request sent from getBye. Success toasts only while the
     * fragment has an owner; both outcomes are logged.
     */
    public class SmsSendCallback extends ResultCallback {

        @Override
        public void processMessage(String s) {
            if (getOwner() != null) {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.send_sms_ok));
            }
            HostInterfaceManager.getHostApplicationItf().addlog("send sms success ");
        }

        @Override
        public void onError(int errconst) {
            HostInterfaceManager.getHostApplicationItf().addlog("send sms error code:" + errconst);
        }
    }

    /**
     * Ignored in device start mode, compared case-insensitively. It stores the flag and, when
     * attached, requests landscape on the UI thread if true. False leaves the orientation alone;
     * getBye restores it later.
     */
    public void setNeedLand(boolean land) {
        if (PluginCommon.start_mode.equalsIgnoreCase("obtenix.device"))
            return;
        needLand = land;
        if (getOwner() == null)
            return;
        getOwner().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (needLand) {
                    FragmentController.getInstance().getOwner().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
    }

    public boolean isNeedLand() {
        return needLand;
    }

    /**
     * SwitchLensProcessItf callback registered in initView; it switches the camera through
     * CallUtils.
     */
    @Override
    public void switchlens() {
        CallUtils.getInst().cameraSwitch();
    }
}
