/*
 * Android Handler that reacts to Bluetooth device events, choosing its action from the message
 * code. One shared instance is kept in the host's global map under "BluetoothMsgHandler":
 * attachListener creates it or swaps its listener, and getBluetoothHandler reads it back. The
 * handler runs auto-login after a serial number arrives, wakes the screen at most once a minute,
 * and starts an emergency call. It also handles a button press that answers, ends or leaves calls
 * and screens. Most state is passed through global-map keys such as "ecServices", "waitingemcall"
 * and "ecoutoftime", and code elsewhere may read or clear these keys.
 */
package com.renbenix.plugin.substitute.fragment.sub.bluetooth;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.InitPluginService;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.SendSmsUtils;
import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.plugin.substitute.entity.EmergentCallBean;
import com.renbenix.plugin.substitute.entity.EmergentFriendBean;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.sub.BlackFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.TimeUtil;
import com.renbenix.util.WakeLockMgr;
import com.obtenix.qmsdk.QMCoreApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
 * first calls attachListener, and every message is handled on that thread.
 */
public class BluetoothMsgHandler extends Handler {
    // Time of the last screen wake-up, used to throttle messages 3 and 7.
    long lastActionTime = 0;
    /**
     * Receives search and connection callbacks; attachListener may replace it or set it to null,
     * so each use checks for null.
     */
    private ConnectionCallback searchListener;

    /**
     * Returns null until attachListener has stored an instance in the global map.
     */
    public static Handler getBluetoothHandler() {
        return (Handler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothMsgHandler");
    }

    /**
     * With no stored handler, a new one is created with the listener, and the listener gets no
     * immediate callback. With a stored handler and a different listener, the listener is swapped
     * and a non-null listener is told the current state at once. Passing the same listener again
     * changes nothing. Passing null detaches the old listener without any callback.
     */
    public static Handler attachListener(ConnectionCallback listener) {
        BluetoothMsgHandler bluetoothMsgHandler = (BluetoothMsgHandler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothMsgHandler");
        // The result is not kept, so this call counts only for what getInstance itself does before
        // the map is used.
        BluetoothConnectManager.getInstance();
        if (bluetoothMsgHandler == null) {
            // Creating the Handler here needs a Looper on the calling thread; on a thread without
            // one the constructor throws.
            BluetoothMsgHandler createdHandler = new BluetoothMsgHandler();
            createdHandler.searchListener = listener;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler", createdHandler);
        } else if (bluetoothMsgHandler.searchListener != listener) {
            bluetoothMsgHandler.searchListener = listener;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler", bluetoothMsgHandler);
            if (listener != null) {
                // State 3 is the value this class treats as connected: the listener is told
                // searching stopped and the link is up; any other state restarts searching.
                if (BluetoothConnectManager.getInstance().getConnectionState() == 3) {
                    listener.stopSearching();
                    listener.connected();
                } else {
                    listener.startSearching();
                }
            }
        }
        // Read back from the map so both branches return the same stored instance.
        return (Handler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothMsgHandler");
    }

    // Whether the current minute of the day lies within the configured exception period.
    private boolean isInExceptionTime() {
        // The stored period bounds are multiplied by 1000 because getMuniteForDay is given
        // milliseconds here, as the current time below also shows.
        long startTimeMs = PreferenceUtil.getInstance().getExceptionStartTime() * 1000;
        long endTimeMs = PreferenceUtil.getInstance().getExceptionEndTime() * 1000;
        int startMinute = TimeUtil.getMuniteForDay(startTimeMs);
        int endMinute = TimeUtil.getMuniteForDay(endTimeMs);
        // A wrapped example: start 22:00 (1320) and end 06:00 (360); at 23:00 (1380) the first
        // test passes, at 05:00 (300) the second passes, and at 12:00 (720) neither does, so the
        // result is false.
        int nowMinute = TimeUtil.getMuniteForDay(new Date().getTime());
        // Both bounds are inclusive. For example, with a start of 08:00 (480) and an end of 09:30
        // (570), minute 570 still counts.
        // A start later than the end means the period crosses midnight.
        return startMinute <= endMinute ? (nowMinute >= startMinute && nowMinute <= endMinute) : (nowMinute >= startMinute || nowMinute <= endMinute);
    }

    /**
     * Moves the host app to the front only when a desk app is installed and the host reports it is
     * in the background. Both checks must pass, or toForeground is cleared.
     */
    private void bringToForeground() {
        CommonUtils.setPhotoPlayState();
        boolean toForeground = true;
        // From the black screen, "needBackDesk" is set and showScreen(0) is called before any
        // foreground switch.
        if (FragmentController.getInstance().currentTag.equals(BlackFragment.class.getName())) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk", true);
            WakeLockMgr.getInst(FragmentController.getInstance().getOwner()).showScreen(0);
        }
        if (!CommonUtils.deskIsInstalled(FragmentController.getInstance().getOwner()) || !HostInterfaceManager.getHostApplicationItf().isBackground()) {
            toForeground = false;
        }
        if (toForeground) {
            HostInterfaceManager.getHostApplicationItf().toForegrand();
        }
    }

    /**
     * Precondition: "ecServices" must already hold the call list, or size() throws; every caller
     * in this class stores it just before calling. Each target with a topic is sent a type 1012
     * notification, and then the user's own topic gets one too. Two delayed tasks guard the call:
     * a 2-second "waitingemcall" marker and a 10-second timeout.
     */
    private void startEmergentCall() {
        FragmentSwitcher.showFragment("");
        ArrayList ecServices = (ArrayList) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ecServices");
        Log.e("sub", "startEmergentCall.size=" + ecServices.size());
        Iterator it = ecServices.iterator();
        while (it.hasNext()) {
            EmergentCallBean emergentCallBean = (EmergentCallBean) it.next();
            // Entries without a topic cannot be addressed; the callers already filter these, so
            // this is a second check.
            if (emergentCallBean.getFriendInfo().getTopic_tome() != null) {
                CheckOLNotification checkOLNotification = new CheckOLNotification();
                checkOLNotification.setClient_version(HostInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                checkOLNotification.setNotify_type(1012);
                checkOLNotification.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                checkOLNotification.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                checkOLNotification.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                // While the Bluetooth state is 3, the dev status "xjb" is attached to each
                // notification.
                if (BluetoothConnectManager.getInstance().getConnectionState() == 3) {
                    checkOLNotification.setDev_status("xjb");
                }
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(emergentCallBean.getFriendInfo().getTopic_tome(), checkOLNotification);
            }
        }
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("waitingemcall", "1");
        // Posts to the current thread's Looper, so the marker is cleared about 2 seconds later on
        // this handler's thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("waitingemcall");
            }
        }, 2000);
        // The timeout acts only while "ecoutoftime" is still present, so removing that key within
        // 10 seconds cancels it.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecoutoftime", "0");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ecoutoftime") == null) {
                    return;
                }
                FragmentSwitcher.popFragment();
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecServices");
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("ecoutoftime");
                // A missed call is reported only if the user is still on an incoming or outgoing
                // call screen when time runs out.
                if (FragmentController.getInstance().currentTag != null && (FragmentController.getInstance().currentTag.equals("call_in") || FragmentController.getInstance().currentTag.equals("call_out"))) {
                    CommonUtils.uploadAgencyMissed();
                }
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("waitingemcall");
            }
        }, 10000);
        // Built like the per-target notifications but without the dev status, and sent to the
        // user's own topic.
        CheckOLNotification ownNotification = new CheckOLNotification();
        ownNotification.setClient_version(HostInterfaceManager.getHostApplicationItf().get_me().getClient_version());
        ownNotification.setNotify_type(1012);
        ownNotification.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        ownNotification.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
        ownNotification.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
        HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome(), ownNotification);
    }

    /**
     * Also set from outside this class, so an outside call can open or close the one-minute wake
     * window.
     */
    public void setLastActionTime(long l) {
        this.lastActionTime = l;
    }

    /**
     * Codes 0 to 3 and 5 to 7 are handled; any other code, 4 included, does nothing. Codes 0 and 1
     * are handled in the trailing else branches.
     */
    public void handleMessage(Message message) {
        boolean userOnline = true;
        if (message.what != 0) {
            if (message.what != 1) {
                if (message.what == 2) {
                    // "isFirstGetSN" works as a one-shot flag: without it the message is dropped,
                    // and it is removed once handled, so later code 2 messages do nothing until
                    // the flag is set again.
                    if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isFirstGetSN") != null) {
                        // The success toast shows only when a fragment tag exists and it is not a
                        // call screen, so a call is not interrupted.
                        if (!(FragmentController.getInstance().currentTag == null || FragmentController.getInstance().currentTag.equals("call_in") || FragmentController.getInstance().currentTag.equals("call_out"))) {
                            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.mainframe_auth_success));
                        }
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("isFirstGetSN");
                        if (this.searchListener != null) {
                            this.searchListener.stopSearching();
                            this.searchListener.connected();
                        }
                        // The serial must be non-null and hold at least 4 characters, or the
                        // substrings below throw. For example, "abcdef1234" gives identity
                        // "abcdef" and password "1234".
                        final String devSN = PreferenceUtil.getInstance().getDevSN();
                        // All of the credential handling below runs only in this start mode; in
                        // other modes only the toast, flag removal and listener callbacks above
                        // take place.
                        if (PluginCommon.start_mode.equals("obtenix.device")) {
                            // userOnline becomes false when there is no current user or user_online is not
                            // 2. That forces the login branch below even when the stored
                            // credentials already match the serial number.
                            if (HostInterfaceManager.getHostApplicationItf().get_me() == null || HostInterfaceManager.getHostApplicationItf().get_me().getUser_online() != 2) {
                                // Sends code 4 with value 1 to the main handler when no user is
                                // online, before the credentials are compared.
                                if (InitPluginService.mainHandler != null) {
                                    Message mainMessage = new Message();
                                    mainMessage.what = 4;
                                    mainMessage.obj = Integer.valueOf(1);
                                    InitPluginService.mainHandler.sendMessage(mainMessage);
                                }
                                userOnline = false;
                            }
                            // The device serial number holds the identity followed by a 4-character password.
                            String snIdentity = devSN.substring(0, devSN.length() - 4);
                            String snPassword = devSN.substring(devSN.length() - 4, devSN.length());
                            String identity = PreferenceUtil.getInstance().getIdentity();
                            String password = PreferenceUtil.getInstance().getPassword();
                            // With no stored identity, the serial-derived credentials are saved
                            // and registration starts. If they differ from the stored ones or the
                            // user is offline, they are saved and a login starts. Otherwise the
                            // contact screen is only refreshed when it is the one showing.
                            if (identity.isEmpty()) {
                                PreferenceUtil.getInstance().setIdentify(devSN.substring(0, devSN.length() - 4));
                                PreferenceUtil.getInstance().setPassword(devSN.substring(devSN.length() - 4, devSN.length()));
                                // The contact fragment is read from the global map and may be
                                // absent; the credentials are saved in either case.
                                SubContactFragment subContactFragment = (SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
                                if (subContactFragment != null) {
                                    subContactFragment.regist();
                                }
                            } else if (!snIdentity.equals(identity) || !snPassword.equals(password) || !userOnline) {
                                PreferenceUtil.getInstance().setIdentify(devSN.substring(0, devSN.length() - 4));
                                PreferenceUtil.getInstance().setPassword(devSN.substring(devSN.length() - 4, devSN.length()));
                                SubContactFragment subContactFragment = (SubContactFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("contactview");
                                if (subContactFragment != null) {
                                    subContactFragment.login();
                                }
                            } else if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                                // runOnUiThread runs the task at once when already on the UI
                                // thread and posts it otherwise, so onShow always runs on the UI
                                // thread.
                                FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                                    public void run() {
                                        ((SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).onShow();
                                    }
                                });
                            }
                        }
                    } else {
                        return;
                    }
                } else if (message.what == 3) {
                    // Code 3 shares the one-minute window with code 7. Because lastActionTime
                    // starts at 0, the first message always passes, and any code 3 or 7 within
                    // 60000 ms of the last accepted one is dropped.
                    if (System.currentTimeMillis() - this.lastActionTime >= 60000) {
                        // The time is stored before the activity and setting checks, so even a
                        // message that wakes nothing closes the window for a minute.
                        setLastActionTime(System.currentTimeMillis());
                        Activity activity = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
                        if (activity != null) {
                            // Battery status 1 gives 10000 ms, 2 gives 30000 ms, and any other
                            // value or a missing entry gives 300000 ms.
                            int wakeDuration = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus") != null ? ((Integer) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus")).intValue() == 1 ? 10000 : ((Integer) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus")).intValue() == 2 ? 30000 : 300000 : 300000;
                            // The screen is woken only while "BrightscreenWay" is "0", which is
                            // also the default when unset.
                            if (PreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("0")) {
                                WakeLockMgr.getInst(activity).showScreen(wakeDuration);
                            }
                        }
                    } else {
                        return;
                    }
                } else if (message.what == 5) {
                    // The SMS is sent and the app brought forward before the contact list is read,
                    // so both happen even when no contact is set up.
                    FragmentSwitcher.showFragment("");
                    bringToForeground();
                    SendSmsUtils.sendSmsToECP();
                    // The list is saved per user, under the user id followed by "emlst"; for id 42
                    // the key is "42emlst".
                    String emergentListJson = PreferenceUtil.getInstance().getString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "emlst", "");
                    Log.e("sub", "emstr=" + emergentListJson);
                    final List jsonToList = JsonUtils.jsonToList(emergentListJson, new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>() {
                    }.getType());
                    // An empty or unreadable list shows the toast and stops here, with no call
                    // started.
                    if (jsonToList == null || jsonToList.size() <= 0) {
                        HostInterfaceManager.getHostApplicationItf().toast("没有设置一键呼叫对象");
                        return;
                    }
                    // Declared final so both network callbacks can refill this one list.
                    final List emergentCalls = new ArrayList();
                    // Position of the first service entry, or -1 if there is none.
                    int i = 0;
                    // Finds the first service entry; for [friend, service, friend] i ends at 1,
                    // and for a list without one it ends at -1.
                    while (true) {
                        if (i >= jsonToList.size()) {
                            i = -1;
                            break;
                        } else if (((EmergentFriendBean) jsonToList.get(i)).isService()) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    // With a service entry, the operator list is fetched and the call starts in a
                    // callback; otherwise the call is built at once below.
                    if (i != -1) {
                        final int firstServicePosition = i;
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist", null, null, new ResultCallback() {
                            // On failure only plain contacts are called, all marked offline, and
                            // an error toast follows.
                            public void onError(int i) {
                                FragmentSwitcher.popFragment();
                                emergentCalls.clear();
                                for (int i2 = 0; i2 < jsonToList.size(); i2++) {
                                    EmergentFriendBean emergentFriendBean = (EmergentFriendBean) jsonToList.get(i2);
                                    if (!(emergentFriendBean.getFriendInfo().getTopic_tome() == null || emergentFriendBean.isService())) {
                                        EmergentCallBean emergentCallBean = new EmergentCallBean();
                                        emergentCallBean.setFriendId(emergentFriendBean.getFriendId());
                                        emergentCallBean.setFriendInfo(emergentFriendBean.getFriendInfo());
                                        emergentCallBean.setIscalled(false);
                                        emergentCallBean.setIsonline(false);
                                        // The position is the entry's index in the saved list, not
                                        // in emergentCalls, so skipped entries leave gaps.
                                        emergentCallBean.setPostion(i2);
                                        emergentCalls.add(emergentCallBean);
                                    }
                                }
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", emergentCalls);
                                BluetoothMsgHandler.this.startEmergentCall();
                                HostInterfaceManager.getHostApplicationItf().addlog("Get Organization failed!");
                                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.calling_fail));
                            }

                            // Plain contacts are rebuilt first, with iOS contacts marked online.
                            // Operators from the reply are then added. When str is null, the
                            // fragment is still popped but no call starts.
                            public void processMessage(String str) {
                                Log.e("sub", "organizeion3Hander=" + str);
                                FragmentSwitcher.popFragment();
                                emergentCalls.clear();
                                for (int i = 0; i < jsonToList.size(); i++) {
                                    EmergentFriendBean emergentFriendBean = (EmergentFriendBean) jsonToList.get(i);
                                    if (!(emergentFriendBean.getFriendInfo().getTopic_tome() == null || emergentFriendBean.isService())) {
                                        EmergentCallBean emergentCallBean = new EmergentCallBean();
                                        emergentCallBean.setFriendId(emergentFriendBean.getFriendId());
                                        emergentCallBean.setFriendInfo(emergentFriendBean.getFriendInfo());
                                        emergentCallBean.setIscalled(false);
                                        if (CommonUtils.isIOS(emergentFriendBean.getFriendInfo())) {
                                            emergentCallBean.setIsonline(true);
                                        } else {
                                            emergentCallBean.setIsonline(false);
                                        }
                                        emergentCallBean.setPostion(i);
                                        emergentCalls.add(emergentCallBean);
                                    }
                                }
                                if (str != null) {
                                    List friendlst = JsonUtils.jsonToBean(str, FriendListResult.class).getFriendlst();
                                    ArrayList operators = new ArrayList();
                                    // With the "nophoneservice" function on, only operators whose
                                    // client version contains "web" are kept; otherwise all are.
                                    if (QMCoreApi.judgeFunction("nophoneservice")) {
                                        Iterator it = friendlst.iterator();
                                        while (it.hasNext()) {
                                            FriendInfo friendInfo = (FriendInfo) it.next();
                                            if (friendInfo.getClient_version() != null && friendInfo.getClient_version().contains("web")) {
                                                operators.add(friendInfo);
                                            }
                                        }
                                    } else {
                                        operators.addAll(friendlst);
                                    }
                                    // The filtered operator list is stored as "agencyService" even
                                    // when it is empty.
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", operators);
                                    // With no operators, failure is logged and shown, but the call
                                    // still goes ahead with the plain contacts.
                                    if (operators.size() > 0) {
                                        Iterator operatorIterator = operators.iterator();
                                        while (operatorIterator.hasNext()) {
                                            FriendInfo operator = (FriendInfo) operatorIterator.next();
                                            if (operator.getTopic_tome() != null) {
                                                EmergentCallBean operatorCall = new EmergentCallBean();
                                                operatorCall.setFriendId(operator.getFriend_id());
                                                operatorCall.setFriendInfo(operator);
                                                operatorCall.setIscalled(false);
                                                if (CommonUtils.isIOS(operator)) {
                                                    operatorCall.setIsonline(true);
                                                } else {
                                                    operatorCall.setIsonline(false);
                                                }
                                                // Every operator takes the first service entry's
                                                // position, so all of them stand in for that one
                                                // entry.
                                                operatorCall.setPostion(firstServicePosition);
                                                emergentCalls.add(operatorCall);
                                            }
                                        }
                                    } else {
                                        HostInterfaceManager.getHostApplicationItf().addlog("Get Organization null!");
                                        HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.calling_fail));
                                    }
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", emergentCalls);
                                    // The start time is recorded only on this successful-reply
                                    // path.
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startTime", new Date());
                                    BluetoothMsgHandler.this.startEmergentCall();
                                }
                            }
                        });
                        return;
                    }
                    // No service entry: the list is built the same way as in processMessage,
                    // without operators.
                    emergentCalls.clear();
                    for (int i3 = 0; i3 < jsonToList.size(); i3++) {
                        EmergentFriendBean emergentFriendBean = (EmergentFriendBean) jsonToList.get(i3);
                        if (!(emergentFriendBean.getFriendInfo().getTopic_tome() == null || emergentFriendBean.isService())) {
                            EmergentCallBean emergentCallBean = new EmergentCallBean();
                            emergentCallBean.setFriendId(emergentFriendBean.getFriendId());
                            emergentCallBean.setFriendInfo(emergentFriendBean.getFriendInfo());
                            emergentCallBean.setIscalled(false);
                            // iOS contacts are marked online from the start; all others begin as
                            // offline.
                            if (CommonUtils.isIOS(emergentFriendBean.getFriendInfo())) {
                                emergentCallBean.setIsonline(true);
                            } else {
                                emergentCallBean.setIsonline(false);
                            }
                            emergentCallBean.setPostion(i3);
                            emergentCalls.add(emergentCallBean);
                        }
                    }
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ecServices", emergentCalls);
                    startEmergentCall();
                } else if (message.what == 6) {
                    // Without the main activity, this code only logs and returns.
                    Activity activity = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
                    if (activity == null) {
                        HostInterfaceManager.getHostApplicationItf().addlog("DEV_BL_MAINBUTTON_SHORTPRESS:ac==null");
                        return;
                    }
                    Integer batteryStatus = (Integer) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus");
                    int batteryStatusValue = batteryStatus != null ? batteryStatus.intValue() : 0;
                    // Unlike codes 3 and 7, this wake-up has no one-minute throttle and ignores
                    // "BrightscreenWay"; a missing battery status becomes 0 and gives 300000 ms.
                    WakeLockMgr.getInst(activity).showScreen(batteryStatusValue == 1 ? 10000 : batteryStatusValue == 2 ? 30000 : 300000);
                    // Which branch runs depends on the current screen. If xjbIsBg reports true, a
                    // Back key is sent. An outgoing call is ended, and an incoming call is
                    // accepted or, if already accepted, ended. The LED screen goes home or back,
                    // the contact screen goes home, and any other screen goes back.
                    if (CommonUtils.xjbIsBg()) {
                        try {
                            // Instrumentation's synchronous key injection throws when called on the
                            // main thread, and the catch then falls back to launching the home screen.
                            new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                Intent intent = new Intent("android.intent.action.MAIN");
                                // FLAG_ACTIVITY_NEW_TASK is needed because the intent may be started
                                // from a context outside an existing task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addCategory("android.intent.category.HOME");
                                // Falls back to launching the home screen through the fragment
                                // owner when the key injection throws.
                                FragmentController.getInstance().getOwner().startActivity(intent);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    } else if (FragmentController.getInstance().currentTag.equals("call_out")) {
                        // Calls are ended only when a call fragment is stored under "call_frag".
                        if (((CallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag")) != null) {
                            QMCoreApi.byeAll();
                        }
                    } else if (FragmentController.getInstance().currentTag.equals("call_in")) {
                        CallFragment callFragment = (CallFragment) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("call_frag");
                        if (callFragment != null) {
                            if (callFragment.isAccept()) {
                                QMCoreApi.byeAll();
                            } else {
                                callFragment.accept();
                            }
                        }
                    } else if (!FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                        // On the LED screen, home is used when a desk app is installed; without
                        // one, the app navigates back.
                        if (FragmentController.getInstance().currentTag.equals(SubLedFragment.class.getName())) {
                            if (CommonUtils.deskIsInstalled(FragmentController.getInstance().getOwner())) {
                                CommonUtils.xjbBackToHome();
                            } else {
                                FragmentController.getInstance().chgFragment("back");
                            }
                        } else if (!FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                            FragmentController.getInstance().chgFragment("back");
                        }
                    } else if (CommonUtils.deskIsInstalled(FragmentController.getInstance().getOwner())) {
                        CommonUtils.xjbBackToHome();
                    }
                } else if (message.what == 7) {
                    // Uses the same window as code 3 and updates lastActionTime before the checks
                    // below, so the count and the wake-up each happen at most once a minute.
                    if (System.currentTimeMillis() - this.lastActionTime >= 60000) {
                        setLastActionTime(System.currentTimeMillis());
                        // Counts this event only when the current minute falls inside the
                        // configured exception period.
                        if (isInExceptionTime()) {
                            PreferenceUtil.getInstance().setSomneoneCount(PreferenceUtil.getInstance().getSomneoneCount() + 1);
                        }
                        // The screen is not woken while a call screen is showing; the count above
                        // is still updated.
                        if (FragmentController.getInstance().currentTag == null || (!FragmentController.getInstance().currentTag.equals("call_in") && !FragmentController.getInstance().currentTag.equals("call_out"))) {
                            Activity activity = (Activity) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("main_that");
                            if (activity != null) {
                                int wakeDuration = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus") != null ? ((Integer) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus")).intValue() == 1 ? 10000 : ((Integer) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver:batterystatus")).intValue() == 2 ? 30000 : 300000 : 300000;
                                if (PreferenceUtil.getInstance().getString("BrightscreenWay", "0").equals("0")) {
                                    WakeLockMgr.getInst(activity).showScreen(wakeDuration);
                                }
                            }
                        }
                    } else {
                        return;
                    }
                }
            } else {
                // Code 1 resets the heartbeat failure count to zero.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bluetoothHeartBeatFailCount", 0);
            }
        } else {
            // Code 0 only asks the host to check its timer thread.
            HostInterfaceManager.getHostApplicationItf().checkTimerThread();
        }
    }
}
