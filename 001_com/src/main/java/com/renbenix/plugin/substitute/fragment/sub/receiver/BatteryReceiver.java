/*
 * Handles battery-changed broadcasts at most once a minute. Each accepted broadcast logs the level
 * and posts a check to the shared ChargingHandler. When the percent is below an "electricquantity"
 * threshold read from the stored OEMInfo preference, it also appends a low-battery record to a
 * list saved under "electricquantityalarm" and uploads the whole list. The saved list is cleared
 * only after a successful upload, so records from failed uploads are sent again with the next one.
 */
package com.renbenix.plugin.substitute.fragment.sub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.entity.WDRecordBean;
import com.renbenix.plugin.substitute.entity.WDRecordInfo;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.ChargingHandler;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Holds the time of the last accepted broadcast. The throttle works across registrations
     * because register reuses the same stored instance.
     */
    private long lastAlarmTime = 0L;

    /**
     * Only the first call creates the receiver and seeds the status entry with 0; later calls
     * register the stored instance again with the given context.
     */
    public static void register(Context context) {
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver") == null) {
            BatteryReceiver batteryReceiver = new BatteryReceiver();
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver", batteryReceiver);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver:batterystatus", 0);
        }
        IntentFilter bIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver((BroadcastReceiver) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BatteryReceiver"), bIntentFilter);
    }
    			
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts arriving within 60,000 ms of the last accepted one are dropped without
        // posting to ChargingHandler.
        if(System.currentTimeMillis()-lastAlarmTime<1*60*1000){
            return;
        }
        lastAlarmTime =System.currentTimeMillis();
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,BatteryManager.BATTERY_STATUS_UNKNOWN );
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        int percent = level * 100 / scale;
        Log.w("sub", "bat：" +  percent + "%:");
        HostInterfaceManager.getHostApplicationItf().addlog("bat：" + percent + "%:" +status +":" + health);
        // This is posted for every accepted broadcast, whatever the alarm threshold below says.
        ChargingHandler.getChargingHandler().sendEmptyMessage(0);

        // OEMInfo is read as comma-separated entries. For an entry containing "electricquantity",
        // the text after its first colon becomes the threshold, and a later match overrides an
        // earlier one. A string with no comma is ignored. Example: "x:1,electricquantity:20" gives
        // "20".
        String OEMInfo = PreferenceUtil.getInstance().getString("OEMInfo","");
        String electricAlert = "";
        if(OEMInfo != null && !OEMInfo.isEmpty() && OEMInfo.contains(",")){
            String infos[] = OEMInfo.split(",");
            for(int i=0;i<infos.length;i++){
                if(infos[i].contains("electricquantity") && infos[i].contains(":")){
                    electricAlert = infos[i].split(":")[1];
                }
            }
        }
        if(!electricAlert.equals("")) {
            try {
                // A non-numeric threshold throws NumberFormatException, which is caught below, so
                // no record is made.
                if (percent < Integer.valueOf(electricAlert)) {
                    Type dataType = new TypeToken<ArrayList<WDRecordBean>>() {
                    }.getType();
                    List<WDRecordBean> mList;
                    mList = (ArrayList<WDRecordBean>) JsonUtils.jsonToList(PreferenceUtil.getInstance().getString("electricquantityalarm", ""), dataType);
                    if (mList == null) {
                        mList = new ArrayList<>();
                    }

                    // Only the newest 1000 records are kept before the new one is added, so up to
                    // 1001 are stored.
                    if (mList.size() > 1000) {
                        mList = mList.subList(mList.size() - 1000, mList.size());
                        PreferenceUtil.getInstance().setString("electricquantityalarm", JsonUtils.objectToJson(mList));
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // Id and name both carry the device serial number, and the detail field holds
                    // the percent as text.
                    WDRecordBean bean = new WDRecordBean();
                    bean.setId(PreferenceUtil.getInstance().getDevSN());
                    bean.setName(PreferenceUtil.getInstance().getDevSN());
                    bean.setType("11");
                    bean.setTime(dateFormat.format(new Date()));
                    bean.setWda_detail(percent + "");
                    mList.add(bean);
                    PreferenceUtil.getInstance().setString("electricquantityalarm", JsonUtils.objectToJson(mList));

                    WDRecordInfo wdRecordInfo = new WDRecordInfo();
                    wdRecordInfo.setWdRecordList(mList);

                    // Success clears the saved list and ignoreCode; an error clears only
                    // ignoreCode, leaving the list to be resent.
                    ResultCallback resultCallback = new ResultCallback() {
                        @Override
                        public void onError(int errorCode) {
                            PreferenceUtil.getInstance().setString("ignoreCode", "");
                        }

                        @Override
                        public void processMessage(final String msg) {
                            Log.e("sub", "uploadsuc2=" + msg);
                            try {
                                PreferenceUtil.getInstance().setString("electricquantityalarm", "");
                                PreferenceUtil.getInstance().setString("ignoreCode", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    resultCallback.setIsFaultTolerant(true);
                    // Set to "1" before the request; either callback resets it to "".
                    PreferenceUtil.getInstance().setString("ignoreCode", "1");
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/uploadDeviceAlarms", "alarmList", wdRecordInfo, resultCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
