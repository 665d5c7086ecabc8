/*
 * Turns packets read from an external device into app actions. readMsg parses each byte array with
 * str_fm_t.parse, posts the raw bytes to the message handler, then branches on the packet head.
 * Depending on the head it stores the device serial and version, tracks a push button with a
 * two-second timer, records a USB device type flag, or acts on an emergency-call id. Results reach
 * the UI as Handler messages with what codes 0 to 7, sent only through handlers that have been
 * set. Emergency and long-press events are saved as records in a private SharedPreferences file
 * and uploaded for a bound user; records confirmed by the server move to a second list. One
 * instance is shared through getInst, and its key status, timer and debounce time carry over from
 * packet to packet.
 */
package com.renbenix.plugin.substitute.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.entity.WDRecordBean;
import com.renbenix.plugin.substitute.entity.WDRecordInfo;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageReadCommon {

    private  boolean lastKeyStatus = false;//false表示上一个按键是放开 true表示上一个按键是按下
    /**
     * Time of the press that started the current hold; a release less than 2000 ms after it counts
     * as a short press.
     */
    private long lastKeyDownTime;
    /**
     * Pending long-press timer. The release branch and the timer task each check and clear it
     * under this object's lock, so only one of them acts on a given press.
     */
    private Timer timerForKeyStatus;


    /**
     * Receives every code sent through sendMessage; while it is null those messages are dropped.
     */
    private Handler msgHandler;
    /**
     * When set, emergency ids are sent here as what 0 with the hex id as obj, and the local
     * lookup, debounce and upload are skipped.
     */
    private Handler emergencyHandler;

    private static MessageReadCommon inst;

    /**
     * Creates the shared instance on the first call. Construction runs the field initializers
     * below, which open the emergencytools preferences through the host application, so the host
     * interface must be reachable by then.
     */
    public static MessageReadCommon getInst() {
        if (inst == null) {
            inst = new MessageReadCommon();
        }
        return inst;
    }

    public Handler getEmergencyHandler() {
        return emergencyHandler;
    }

    public Handler getMsgHandler() {
        return msgHandler;
    }

    public void setEmergencyHandler(Handler emergencyHandler) {
        this.emergencyHandler = emergencyHandler;
    }

    public void setMsgHandler(Handler msgHandler) {
        this.msgHandler = msgHandler;
    }

    /**
     * The type argument only affects logging. Every packet is first forwarded as what 1 with the
     * raw bytes, and then its head decides what else happens.
     */
    public void readMsg(byte[] bytes,int type) {
        if(type==1){
            Log.e("sub","readtype="+type);     
        }
            str_fm_t pa = str_fm_t.parse(bytes);
            sendMessage(1, bytes);
                Log.e("debug", "packet.head=" + pa.head + ";data="+new String(bytes));
            switch (pa.head) {
                case 0x31://序列号
                    Log.w("sub", "接收到序列号");
                    HostInterfaceManager.getHostApplicationItf().addlog("rbl:sn");
                    // Body bytes 0 to 11 are the serial, decoded with the platform default
                    // charset; bytes 14 and 15 are read as two version numbers.
                    byte[] snNum = new byte[12];
                    for (int i = 0; i < 12; i++) {
                        snNum[i] = pa.body[i];// 获取序列号
                    }
                    String sn = new String(snNum);
                    Log.e("debug", "sn=" + sn);
                    byte versionFlag = pa.body[14];
                    byte versionFlag2 = pa.body[15];
                    // Saves the version bytes only when either one differs from the stored pair;
                    // the 0x3F branch later joins them into one number.
                    if (versionFlag != PreferenceUtil.getInstance().getVersionNum1() || versionFlag2 != PreferenceUtil.getInstance().getVersionNum2()) {
                        PreferenceUtil.getInstance().setVersionNum1(versionFlag);
                        PreferenceUtil.getInstance().setVersionNum2(versionFlag2);
                    }
                    PreferenceUtil.getInstance().setDevSN(sn);
                    // Posted after the serial is saved, so a handler reacting to what 2 can read
                    // it from PreferenceUtil.
                    sendMessage(2);
                    break;
                case 0x33://校准完成
                    Log.w("sub", "调准角度倾角完成！");
                    HostInterfaceManager.getHostApplicationItf().addlog("adjang ok");
                    break;
                case 0x35:
                    // A body byte 0 equal to the character '0' selects what 4; any other value
                    // selects what 3.
                    if (pa.body[0] == '0') {
                        HostInterfaceManager.getHostApplicationItf().addlog("NB");
                        sendMessage(4);
                    } else {
                        HostInterfaceManager.getHostApplicationItf().addlog("HB");
                        sendMessage(3);
                    }
                    break;
                case 0x37://按键状态
                    if (pa.body[0] == '0') {//放开
                        Log.w("按钮", "放开");
                        HostInterfaceManager.getHostApplicationItf().addlog("btn up");
                        lastKeyStatus = false;
                        synchronized (this) {
                            // Example: a press at t=0 and a release at t=1500 ms, with the timer
                            // still pending, cancel the timer and post what 6. If the timer has
                            // already fired, it is null and nothing is posted here.
                            if (System.currentTimeMillis() - lastKeyDownTime < 2000 && timerForKeyStatus != null) {
                                timerForKeyStatus.cancel();
                                timerForKeyStatus = null;
                                sendMessage(6);
                            }
                        }
                        // On release, brings the host app forward when it is in the background and
                        // CommonUtils.deskIsInstalled reports false for the current owner.
                        if (HostInterfaceManager.getHostApplicationItf().isBackground() && !CommonUtils.deskIsInstalled(FragmentController.getInstance().getOwner())) {
                            HostInterfaceManager.getHostApplicationItf().toForegrand();
                        }

                    } else {//按下
                        Log.w("main", "按下");
                        HostInterfaceManager.getHostApplicationItf().addlog("btn down");
                        // Further press reports while the key is already held are ignored, so only
                        // the first one arms a timer.
                        if (!lastKeyStatus) {
                            lastKeyDownTime = System.currentTimeMillis();
                            lastKeyStatus = true;
                            // The local keyTimer lets the task check that it is still the current
                            // timer. If a release has cleared that timer, the task does nothing.
                            final Timer keyTimer = new Timer();
                            timerForKeyStatus = keyTimer;
                            timerForKeyStatus.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    synchronized (MessageReadCommon.this) {
                                    if(timerForKeyStatus==keyTimer) {
                                        timerForKeyStatus.cancel();
                                        timerForKeyStatus = null;
                                        // With no release within 2000 ms the hold counts as long.
                                        // A type 7 record is built with the device serial as both
                                        // id and name, it is uploaded, and what 5 is posted.
                                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        WDRecordBean bean = new WDRecordBean(PreferenceUtil.getInstance().getDevSN(), PreferenceUtil.getInstance().getDevSN(), "7", df.format(new Date()));
                                        uploadWDRecord(bean);
                                        sendMessage(5);
                                    }
                                    }
                                }
                            }, 2000);
                        }
                    }
                    break;
                case 0x46: //USB设备类型
                    try {
                        // Body byte 15 is stored as a sign-extended int under usbDeviceTypeFlag,
                        // and any stored value later enables the 0x3F branch. A body too short to
                        // index, or any other exception, ends this branch silently.
                        byte usbDeviceTypeFlag = pa.body[15];
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("usbDeviceTypeFlag", (int) usbDeviceTypeFlag);
                        HostInterfaceManager.getHostApplicationItf().addlog("usbDeviceTypeFlag" + usbDeviceTypeFlag);
                        // Refreshes the contact screen only when it is the current fragment.
                        if (FragmentController.getInstance() != null && SubContactFragment.class.getName().equals(FragmentController.getInstance().currentTag)) {
                            SubContactFragment scf = (SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName());
                            if (scf != null) {
                                scf.showDeviceStates();
                            }
                        }
                        // Any type packet that reaches this point leaves the Bluetooth connection
                        // state at 7.
                        if (BluetoothConnectManager.getInstance().getConnectionState() != 7) {
                            BluetoothConnectManager.getInstance().setConnectionState(7);
                        }
                        Log.e("debug", "boardFlag=" + usbDeviceTypeFlag);
                    } catch (Exception e) {

                    }
                    break;
                case 0x3F: //紧急呼叫
                    int versionNum1 = PreferenceUtil.getInstance().getVersionNum1();
                    int versionNum2 = PreferenceUtil.getInstance().getVersionNum2();
                    Object usbDeviceTypeFlag = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag");
                    // Joins the two version numbers as text, padding the second to two digits.
                    // Example: 4 and 6 give "406", so ver is 406, below 460; 4 and 60 give 460,
                    // which passes.
                    int ver = Integer.valueOf(String.valueOf(versionNum1) + (versionNum2 < 10 ? "0" + versionNum2 : String.valueOf(versionNum2)));
                    if (ver >= 460 || usbDeviceTypeFlag != null || CommonUtils.judgeFunction("tvdev")) {
                        // The first 16 body bytes become a 32-character lowercase hex id, which is
                        // matched against the ids of saved emergency tools.
                        byte[] emData = new byte[16];
                        for (int i = 0; i < 16; i++) {
                            emData[i] = pa.body[i];
                        }
                        String idStr = bytes2hex(emData);
                        if (emergencyHandler != null) {
                            android.os.Message msg = new android.os.Message();
                            msg.what = 0;
                            msg.obj = idStr;
                            emergencyHandler.sendMessage(msg);
                        } else {
                            // Drops a packet that arrives less than 10000 ms after the last
                            // accepted one. A zero or negative difference, as when the clock has
                            // moved back, lets the packet through.
                            if (System.currentTimeMillis() - lastBtTime < 10000 && System.currentTimeMillis() - lastBtTime > 0) {
                                return;
                            }
                            HostInterfaceManager.getHostApplicationItf().addlog("Emergency msg:" + idStr);
                            lastBtTime = System.currentTimeMillis();
                            java.lang.reflect.Type historytype = new TypeToken<ArrayList<EmergencyToolBean>>() {
                            }.getType();
                            // Reloads the tool list from preferences on every packet. Gson returns
                            // null for the empty default, and the next check handles that.
                            elist = gson.fromJson(ETcache.getString("etlist", ""), historytype);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            if (elist != null && elist.size() > 0) {
                                for (int i = 0; i < elist.size(); i++) {
                                    // Every entry with a matching id is handled, not only the
                                    // first. An active call screen returns at once, before the
                                    // list is written back.
                                    if (elist.get(i).getId().equals(idStr)) {
                                        if (isCall()) {
                                            return;
                                        }
                                        // An entry saved without a type becomes type 1, gets a
                                        // non-null name and the current time. The write after the
                                        // loop persists this.
                                        if (elist.get(i).getType() == null) {
                                            elist.get(i).setName(elist.get(i).getName() == null ? "" : elist.get(i).getName());
                                            elist.get(i).setType("1");
                                            elist.get(i).setTime(df.format(new Date()));
                                        }
                                        // Type 1 posts what 5 and type 2 posts what 7. Types 4, 5
                                        // and 6 send a text through SendSmsUtils with the entry
                                        // name. Any other type only gets the record below.
                                        switch (elist.get(i).getType()) {
                                            case "1":
                                                sendMessage(5);
                                                break;
                                            case "2"://HB
                                                HostInterfaceManager.getHostApplicationItf().addlog("HB");
                                                sendMessage(7);
                                                break;
                                            case "4":
                                                SendSmsUtils.sendRQSms(elist.get(i).getName());
                                                break;
                                            case "5":
                                                SendSmsUtils.sendYWSms(elist.get(i).getName());
                                                break;
                                            case "6":
                                                SendSmsUtils.sendLMSms(elist.get(i).getName());
                                                break;
                                        }
                                        WDRecordBean bean = new WDRecordBean(elist.get(i).getId(), elist.get(i).getName(), elist.get(i).getType(), df.format(new Date()));
                                        uploadWDRecord(bean);
                                    }
                                }
                                // Writes the list back, including defaults filled in above, with a
                                // synchronous commit.
                                ETeditor.putString("etlist", gson.toJson(elist)).commit();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    /**
     * Shared by the emergency lookup and the record upload: etlist holds the tools, wdlist the
     * records not yet confirmed, and uploaded_wdlist the confirmed ones.
     */
    SharedPreferences ETcache = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
    SharedPreferences.Editor ETeditor = ETcache.edit();
    private Gson gson = new Gson();
    /**
     * Replaced on each locally handled emergency packet; between packets it only keeps the last
     * list read.
     */
    private List<EmergencyToolBean> elist = new ArrayList<>();
    /**
     * Time of the last emergency packet handled without an emergency handler. It is 0 until then,
     * so the first packet always passes the 10000 ms check.
     */
    long lastBtTime = 0;

    private void sendMessage(int what) {
        if (msgHandler != null) {
            msgHandler.sendEmptyMessage(what);
        }
    }

    /**
     * In readMsg this form is used only for what 1, with the raw packet bytes.
     */
    private void sendMessage(int what, Object obj) {
        if (msgHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            msgHandler.sendMessage(msg);
        }
    }
    /**
     * True when the current fragment tag is call_in or call_out; a null tag counts as no call.
     */
    private boolean isCall(){
        if(FragmentController.getInstance().currentTag!=null&&(FragmentController.getInstance().currentTag.equals("call_in")||FragmentController.getInstance().currentTag.equals("call_out"))){
            return true;
        }else{
            return false;
        }
    }
    //保存记录并上传
    private void uploadWDRecord(WDRecordBean bean) {
        // Only a present user with bind type 1 gets records; for anyone else nothing is saved or
        // sent.
        if (HostInterfaceManager.getHostApplicationItf().get_me() == null || HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() != 1) {
            return;
        }
        java.lang.reflect.Type historytype = new TypeToken<ArrayList<WDRecordBean>>() {
        }.getType();
        // The new record is appended to all records still pending in wdlist, so each request
        // resends every unconfirmed record until a success moves it.
        List<WDRecordBean> mWDlist = gson.fromJson(ETcache.getString("wdlist", ""), historytype);
        if (mWDlist == null) {
            mWDlist = new ArrayList<>();
        }
        mWDlist.add(bean);
        ETeditor.putString("wdlist", gson.toJson(mWDlist)).commit();
        WDRecordInfo mWDInfo = new WDRecordInfo();
        mWDInfo.setWdRecordList(mWDlist);
        // Captured so the callback can tell which pending records this request covered.
        final List<WDRecordBean> sentList = mWDlist;
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                Log.e("sub", "uploadsuc=" + s);
                try {
                    // On success, the records this request sent move from "wdlist" to
                    // "uploaded_wdlist"; records added while the request was out stay pending. On
                    // error nothing moves.
                    List<WDRecordBean> m = gson.fromJson(ETcache.getString("uploaded_wdlist", ""), historytype);
                    if (m == null) {
                        m = new ArrayList<>();
                    }
                    // If wdlist is empty when the callback runs, Gson gives null and nothing
                    // moves.
                    List<WDRecordBean> pending = gson.fromJson(ETcache.getString("wdlist", ""), historytype);
                    if (pending != null) {
                        moveSentRecords(gson, sentList, pending, m);
                        ETeditor.putString("uploaded_wdlist", gson.toJson(m)).commit();
                        // An empty pending list is stored as "", which reads back as null.
                        ETeditor.putString("wdlist", pending.isEmpty() ? "" : gson.toJson(pending)).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PreferenceUtil.getInstance().setString("ignoreCode", "");
            }

            @Override
            public void onError(int i) {
                Log.e("sub", "error=" + i);
                PreferenceUtil.getInstance().setString("ignoreCode", "");
            }
        };
        callback.setIsFaultTolerant(true);
        // ignoreCode stays "1" while the request is out and is cleared to "" in both callbacks.
        PreferenceUtil.getInstance().setString("ignoreCode", "1");
        String url = "/app/user/uploadwdrecordlist";
        HostInterfaceManager.getHostNetItf().c2s_cmd(url, "wdrecordinfo", mWDInfo, callback);
    }

    /**
     * Moves each sent record (compared as JSON) from pending to uploaded; records that were not
     * sent stay pending.
     */
    public static void moveSentRecords(Gson gson, List<?> sent, List<WDRecordBean> pending, List<WDRecordBean> uploaded) {
        // Because of the break, each sent record removes at most one equal pending entry, so two
        // identical sent records remove two copies. The break also stops the inner loop right
        // after a removal shifts the indices. Example: sent [A, B] and pending [A, B, C] leave
        // uploaded gaining A then B, and pending as [C].
        for (Object record : sent) {
            for (int k = 0; k < pending.size(); k++) {
                if (gson.toJson(pending.get(k)).equals(gson.toJson(record))) {
                    uploaded.add(pending.remove(k));
                    break;
                }
            }
        }
    }

    //将从紧急呼叫设备读取的字节数组解析成 字符串
    public static String bytes2hex(byte[] bytes) {
        //每个字节用两位十六进制表示
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Example: byte 0xA5 is -91. Because the shift keeps the sign, -91 >> 4 is -6, and the
        // 0x0f mask turns that into 10, giving 'a'. The low half, 5, gives '5', so the result is
        // "a5".
        final char[] hexs = "0123456789abcdef".toCharArray();
        for (byte b : bytes) {
            sb.append(hexs[(b >> 4) & 0x0f]);
            sb.append(hexs[b & 0x0f]);
        }
        return sb.toString();
    }
}
