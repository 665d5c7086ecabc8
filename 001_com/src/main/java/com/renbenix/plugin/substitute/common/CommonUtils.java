package com.renbenix.plugin.substitute.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.face2face.R;
import com.google.gson.reflect.TypeToken;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2s.SMSInfo;
import com.renbenix.plugin.substitute.activity.MainActivity;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.dialog.ErrorDialog;
import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.entity.EmergentFriendBean;
import com.renbenix.plugin.substitute.entity.OnlinePaymentAppInfo;
import com.renbenix.plugin.substitute.entity.OnlinePaymentParam;
import com.renbenix.plugin.substitute.entity.VideoCallRecordInfo;
import com.renbenix.plugin.substitute.entity.WirelessDeviceInfo;
import com.renbenix.plugin.substitute.navigation.NavFragmentController;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.fragment.WDMJCallFragment;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Plug-in helpers shared by the screens: feature flags, system UI, calls, the desk launcher,
 * agency services and small uploads.
 */
public class CommonUtils {

    /** Agency (customer) service entry shown in the contact grid. */
    private static final long AGENCY_SERVICE_ID = Long.parseLong(ConstantsCommon.IS_AGENCY_SERVICE_ID);
    private static final String DESK_PROVIDER = "com.qm.desktop.provider";

    private static Map<String, Object> globalMap() {
        return HostInterfaceManager.getHostApplicationItf().getGlobalMap();
    }

    private static Context app() {
        return HostInterfaceManager.getHostApplicationItf().getApplication();
    }

    /** True when the OEM feature string holds ":name:". */
    public static boolean judgeFunction(String name) {
        return ResourceStrings.getString(R.string.OEM).contains(":" + name + ":");
    }

    /** The app's folder under external storage. */
    public static String getAppParentFileName() {
        String name = ResourceStrings.getString(R.string.FolderName);
        return name == null || name.isEmpty() ? "renbenix" : name;
    }

    public static boolean isEnLanguage() {
        return app().getResources().getConfiguration().locale.getLanguage().equals("en");
    }

    // ---- system UI ----

    public static void hideSoftInput() {
        Activity owner = FragmentController.getInstance().getOwner();
        if (owner == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) owner.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.getWindow().getDecorView().getWindowToken(), 0);
    }

    /** Device mode: keeps the navigation and status bars hidden on the main window. */
    public static void hideBottomUIMenu() {
        Activity owner = FragmentController.getInstance().getOwner();
        if (owner != null) {
            hideSystemBars(owner.getWindow().getDecorView());
        }
    }

    public static void hideDialogUIMenu(Dialog dialog) {
        if (dialog.getWindow() != null) {
            hideSystemBars(dialog.getWindow().getDecorView());
        }
    }

    private static void hideSystemBars(View decorView) {
        if (!PluginCommon.start_mode.equals("obtenix.device")) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /** The floating back button ("FloatDragView") is hidden while a dialog or picker is up. */
    public static void showAppBackBtn() {
        setBackBtnVisibility(View.VISIBLE);
    }

    public static void hideAppBackBtn() {
        setBackBtnVisibility(View.GONE);
    }

    private static void setBackBtnVisibility(int visibility) {
        Object view = globalMap().get("FloatDragView");
        if (view instanceof ImageView) {
            ((ImageView) view).setVisibility(visibility);
        }
    }

    /** Shows or hides the network tip in the main window's message bar. */
    public static void showOrHideNetTips(boolean show) {
        Object act = globalMap().get("main_activity");
        if (act instanceof MainActivity) {
            MainActivity main = (MainActivity) act;
            main.networkText.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                main.messageLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Shows a confirm box with msg; the caller sets its ok action. */
    public static ErrorDialog showDialog(String msg) {
        ErrorDialog dialog = new ErrorDialog(FragmentController.getInstance().getOwner(), R.style.MyDialog, msg);
        dialog.show();
        return dialog;
    }

    /** Size of a centred panel with the 720x1280 reference shape: 0 = width, 1 = height. */
    public static int getScaleWOrH(int which) {
        DisplayMetrics dm = app().getResources().getDisplayMetrics();
        int height = Math.min(dm.heightPixels, dm.widthPixels * 1280 / 720);
        int width = Math.min(dm.widthPixels, height * 720 / 1280);
        return which == 0 ? width : height;
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) (newWidth / bitmap.getWidth()), (float) (newHeight / bitmap.getHeight()));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // ---- desk launcher ----

    /** The desk launcher is installed when its info provider exists. */
    public static boolean deskIsInstalled(Context context) {
        return context != null && context.getPackageManager().resolveContentProvider(DESK_PROVIDER, 0) != null;
    }

    public static void sendBdcastToDesk(int value, String action, String key) {
        app().sendBroadcast(new Intent(action).putExtra(key, value));
    }

    public static boolean xjbIsBg() {
        return HostInterfaceManager.getHostApplicationItf().isBackground();
    }

    /** Leaves the plug-in for the desk, with the home screen as the page to come back to. */
    public static void xjbBackToHome() {
        FragmentController controller = FragmentController.getInstance();
        if (controller instanceof NavFragmentController && controller.getOwner() != null) {
            ((NavFragmentController) controller).popToContact();
        }
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app().startActivity(home);
    }

    /** Slideshow interrupted (e.g. by a call): return to the desk afterwards. */
    public static void setPhotoPlayState() {
        if (Boolean.TRUE.equals(globalMap().get("photoPlaying"))) {
            globalMap().put("needBackDesk", true);
        }
    }

    // ---- friends and agency services ----

    public static boolean isIOS(FriendInfo friend) {
        return friend.getClient_version() != null && friend.getClient_version().toLowerCase().contains("ios");
    }

    /** The agency service with this uid from the "agencyService" list, or null. */
    public static FriendInfo getAgencyService(long uid) {
        List<FriendInfo> services = (List<FriendInfo>) globalMap().get("agencyService");
        if (services != null) {
            for (FriendInfo f : services) {
                if (f.getFriend_id() == uid) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Replaces the listed agency service that has the same id. */
    public static void setAgencyService(FriendInfo friend) {
        List<FriendInfo> services = (List<FriendInfo>) globalMap().get("agencyService");
        if (services != null) {
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).getFriend_id() == friend.getFriend_id()) {
                    services.set(i, friend);
                }
            }
        }
    }

    public static boolean isAgencyService(FriendInfo friend) {
        return friend != null && (friend.getFriend_id() == AGENCY_SERVICE_ID || getAgencyService(friend.getFriend_id()) != null);
    }

    /** The friend list without the operator's own entry and the agency service entry. */
    public static List<FriendInfo> getFriendWithOutOrg() {
        List<FriendInfo> result = new ArrayList<>();
        List<FriendInfo> friends = HostInterfaceManager.getHostApplicationItf().get_friendList();
        String operatorTel = String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag());
        if (friends != null) {
            for (FriendInfo f : friends) {
                if (f.getFriend_id() != AGENCY_SERVICE_ID && !(f.getUser_type() == 1 && operatorTel.equals(f.getUser_tel()))) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    // ---- calls ----

    /** Opens the outgoing call screen for friend. */
    public static void startCallFragment(FriendInfo friend) {
        HostInterfaceManager.getHostApplicationItf().set_selFriend(friend);
        if (globalMap().get("wdmjcallfragment") != null) {
            WDMJCallFragment fragment = WDMJCallFragment.createInstance(friend);
            if (fragment == null) {
                HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                return;
            }
            fragment.setIsCallOut(true);
        } else {
            CallFragment fragment = CallFragment.createCallInstance(friend);
            if (fragment == null) {
                HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                return;
            }
            fragment.setIsCallOut(true);
        }
        FragmentController.getInstance().chgFragment("call_out");
    }

    /**
     * Calls a reachable friend (the agency entry through callKefu); an offline one is told by SMS
     * that the user called, when "sendsms" is on.
     */
    public static void startCallFragmentOrSendSMS(FriendInfo friend) {
        if (friend.getFriend_id() == AGENCY_SERVICE_ID) {
            callKefu();
        } else if (friend.getUser_online() == 2 || isIOS(friend)) {
            startCallFragment(friend);
        } else {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.offline_wait_a_litter));
            if (judgeFunction("sendsms")) {
                sendServerSms(friend.getUser_tel(),
                        HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + ResourceStrings.getString(R.string.miss_phone));
            }
        }
    }

    /** Calls a friend that is online (or reachable by push as an iOS client). */
    public static void selCallMod(FriendInfo friend) {
        if (friend.getUser_online() != 2 && !isIOS(friend)) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.offline_wait_a_litter));
        } else {
            startCallFragment(friend);
        }
    }

    /**
     * Calls customer service: asks every agency service whether it is online; the first answer
     * (OnlineNotifyProcessor, while "agencyCall" is "1") starts the call.
     */
    public static void callKefu() {
        List<FriendInfo> services = (List<FriendInfo>) globalMap().get("agencyService");
        if (services == null || services.isEmpty()) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_customer_service_online));
            return;
        }
        globalMap().put("serivcecall", "true");
        globalMap().put("agencyCall", "1");
        FragmentSwitcher.showFragment("");
        UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
        for (FriendInfo f : services) {
            if (f.getTopic_tome() == null || f.getTopic_tome().isEmpty()) {
                continue;
            }
            CheckOLNotification check = new CheckOLNotification();
            check.setNotify_type(1012);
            check.setClient_version(me.getClient_version());
            check.setUid(me.getId());
            check.setTopic_tome(me.getTopic_tome());
            check.setTopic_aboutme(me.getTopic_aboutme());
            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(f.getTopic_tome(), check);
        }
    }

    /** After an unanswered emergency call: sends the SOS text unless the user hung up. */
    public static void judgeSend(String text) {
        if (Boolean.TRUE.equals(globalMap().get("needSendText"))) {
            globalMap().put("needSendText", false);
            sendSmsAndMsgToAnim(text);
        }
    }

    /** Sends text as a message to every one-key (emergency) friend. */
    public static void sendMsgToAnim(String text) {
        final boolean[] toasted = {false};
        Conversation.sendMsgListener listener = new Conversation.sendMsgListener() {
            @Override
            public void uploadStart() {
            }

            @Override
            public void uploadComplete(MsgInfo msgInfo) {
                if (!toasted[0]) {
                    toasted[0] = true;
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.send_success));
                }
            }

            @Override
            public void uploadFailure(int errorCode) {
                HostInterfaceManager.getHostApplicationItf().addlog("msg to ecp failed:" + errorCode);
            }
        };
        for (FriendInfo f : emergencyFriends()) {
            MessageBean msg = new MessageBean();
            msg.setUid(f.getFriend_id());
            msg.setMsg_type(1);
            msg.setToken(f.getTopic_tome());
            msg.setMsg_content(text);
            QMCoreApi.sendMessage(msg, listener);
        }
    }

    /** Like sendMsgToAnim, and also an SMS (through the server) to each of those friends' phones. */
    public static void sendSmsAndMsgToAnim(String text) {
        sendMsgToAnim(text);
        for (FriendInfo f : emergencyFriends()) {
            sendServerSms(f.getUser_tel(), text);
        }
    }

    private static List<FriendInfo> emergencyFriends() {
        List<FriendInfo> result = new ArrayList<>();
        List<EmergentFriendBean> list = JsonUtils.jsonToList(PreferenceUtil.getInstance().getString(
                HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", ""),
                new TypeToken<List<EmergentFriendBean>>() {
                }.getType());
        if (list != null) {
            for (EmergentFriendBean bean : list) {
                if (!bean.isService() && bean.getFriendInfo() != null && bean.getFriendInfo().getTopic_tome() != null) {
                    result.add(bean.getFriendInfo());
                }
            }
        }
        return result;
    }

    private static void sendServerSms(String phone, String text) {
        if (phone == null || phone.isEmpty()) {
            return;
        }
        SMSInfo sms = new SMSInfo();
        sms.setContent(text);
        sms.setPhonenum(phone);
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/sendsms", "smsinfo", sms, null);
    }

    // ---- uploads ----

    /** Uploads the stored wireless devices (SharedPreferences "emergencytools", "etlist"). */
    public static void uploadWDList() {
        SharedPreferences prefs = app().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
        List<EmergencyToolBean> list = JsonUtils.jsonToList(prefs.getString("etlist", ""),
                new TypeToken<List<EmergencyToolBean>>() {
                }.getType());
        HostInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.UPLOAD_WD_LIST_URL, PlugInC2SApi.UPLOAD_WD_LIST_PARAMETER,
                new WirelessDeviceInfo(list == null ? new ArrayList<EmergencyToolBean>() : list), null);
    }

    /** Reports a call that was not answered (placed or received). */
    public static void uploadAgencyMissed() {
        VideoCallRecordInfo info = new VideoCallRecordInfo();
        long me = HostInterfaceManager.getHostApplicationItf().get_me().getId();
        long peer = 0;
        List<FriendInfo> peers = CallUtils.getInst().getPeer_info_list();
        if (peers != null && !peers.isEmpty()) {
            peer = peers.get(0).getFriend_id();
        }
        info.setCaller_id(CallUtils.getInst().isCallOut() ? me : peer);
        info.setCalled_id(CallUtils.getInst().isCallOut() ? peer : me);
        info.setCall_start_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        HostInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.UPLOAD_MISSED_CALL_RECORD_URL,
                PlugInC2SApi.UPLOAD_MISSED_CALL_RECORD_URL_PARAMETER, info, null);
    }

    /** Uploads the call records waiting under "tempvideohistory"; they are dropped once sent. */
    public static void uploadVideoHistory() {
        final String pending = PreferenceUtil.getInstance().getString("tempvideohistory", "");
        List<VideoCallRecordInfo> list = JsonUtils.jsonToList(pending, new TypeToken<List<VideoCallRecordInfo>>() {
        }.getType());
        if (list == null || list.isEmpty()) {
            return;
        }
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                if (pending.equals(PreferenceUtil.getInstance().getString("tempvideohistory", ""))) {
                    PreferenceUtil.getInstance().setString("tempvideohistory", "");
                }
            }

            @Override
            public void onError(int i) {
                HostInterfaceManager.getHostApplicationItf().addlog("upload video history error:" + i);
            }
        };
        HostInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.UPLOAD_VIDEO_CALL_RECORD_LIST_URL,
                PlugInC2SApi.UPLOAD_VIDEO_CALL_RECORD_LIST_URL_PARAMETER, list, callback);
    }

    /** Pays amount for people id by Alipay, through the host. */
    public static void payV2(String peopleId, double amount) {
        OnlinePaymentParam param = new OnlinePaymentParam();
        param.setPeople_id(Long.parseLong(peopleId));
        param.setTrans_amount(amount);
        FragmentSwitcher.showFragment("");
        HostInterfaceManager.getHostNetItf().c2s_cmd(PlugInC2SApi.GET_ALIPAY_SIGN_URL, PlugInC2SApi.GET_ALIPAY_SIGN_PARAMETER, param, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                FragmentSwitcher.popFragment();
                OnlinePaymentAppInfo info = (OnlinePaymentAppInfo) JsonUtils.jsonToBean(s, OnlinePaymentAppInfo.class);
                HostInterfaceManager.getHostApplicationItf().hostMethod("payByZFB", info.getOrderString(), new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg.what == 11111) {
                            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.success));
                            FragmentController.getInstance().chgFragment("back");
                        } else if (msg.what == 22222) {
                            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.fail_));
                        }
                        return false;
                    }
                }));
            }

            @Override
            public void onError(int i) {
                FragmentSwitcher.popFragment();
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.fail_) + "(" + i + ")");
            }
        });
    }

    // ---- time ----

    public static String getBeiJingTimeZone() {
        return "GMT+08:00";
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** True when start ("HH:mm") is later than end, i.e. the window runs past midnight. */
    public static boolean compareDate(String start, String end) {
        return minutes(start) > minutes(end);
    }

    /** True when now ("HH:mm") lies in range ("HH:mm-HH:mm"), both ends included. */
    public static boolean isInDate(String range, String now) {
        String[] parts = range.split("-");
        int t = minutes(now);
        return t >= minutes(parts[0]) && t <= minutes(parts[1]);
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    // ---- misc ----

    /** Phone number check: 11 digits starting with 1 and 3-9. */
    public static boolean isCellPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Full-width characters to half-width. */
    public static String QtoB(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** The file's text, or "" when it cannot be read. */
    public static String readFileData(String path) {
        File file = new File(path);
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Devices of firmware 4.60 and later (version pair from the serial-number frame) report the
     * pan axis mirrored, so their x angle is sent with the sign flipped.
     */
    public static boolean inSNScope() {
        int v1 = PreferenceUtil.getInstance().getVersionNum1();
        int v2 = PreferenceUtil.getInstance().getVersionNum2();
        return v1 * 100 + v2 >= 460;
    }
}
