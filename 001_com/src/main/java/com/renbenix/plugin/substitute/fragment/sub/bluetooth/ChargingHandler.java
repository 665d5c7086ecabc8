/*
 * Each message reads the current sticky battery broadcast, sends power commands through
 * FirmwareCommands based on level, charging status and health, and publishes a battery status code
 * (0, 1 or 2) to the host. The code goes both to setBatteryStatus and under
 * "BatteryReceiver:batterystatus" in the host global map. One instance is shared through the
 * global map: BatteryReceiver posts to it, and low readings repost to it after 10 seconds. A level
 * that stays unchanged for over three hours replaces the normal rules with a timed command cycle.
 */
package com.renbenix.plugin.substitute.fragment.sub.bluetooth;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.bluetooth.connect.FirmwareCommands;
import com.renbenix.plugincommon.HostInterfaceManager;

public class ChargingHandler extends Handler{
    /**
     * Static, so it is shared by every instance. It counts consecutive non-charging readings below
     * 68%, and status 1 or 2 is published only from the second such reading on.
     */
    static int retryCount = 0;

    /**
     * The instance is stored under "ChargingHandler" in the host global map, so every caller gets
     * the same one. The no-argument Handler constructor binds it to the Looper of the thread that
     * calls this first.
     */
    public static Handler getChargingHandler(){
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ChargingHandler") == null) {
            ChargingHandler chargingHandler = new ChargingHandler();
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ChargingHandler", chargingHandler);
        }
        return (Handler) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ChargingHandler");
    }

    /**
     * These fields hold the last percent seen and when it last changed; alarmTime 0 means the
     * stall cycle has not started.
     */
    int lastLevel = 0;
    long lastLevelChangeTime = 0L;
    long alarmTime = 0L;
    @Override
    public void handleMessage(Message msg) {
        // The check is skipped while a Bluetooth handler exists and the connection state is
        // anything but 3.
        if(BluetoothMsgHandler.getBluetoothHandler() != null &&
                BluetoothConnectManager.getInstance().getConnectionState() != 3){
            return;
        }
        IntentFilter bIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the current sticky battery intent without registering anything.
        Intent intent = HostInterfaceManager.getHostApplicationItf().getApplication().registerReceiver(null,bIntentFilter);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        // Integer division: for example, level 45 on scale 50 gives 90.
        int percent = level * 100 / scale;
        HostInterfaceManager.getHostApplicationItf().addlog("ChargingHandler：" +  percent + "%:" + status +":" + health);
        // lastLevel starts at 0, so a first reading of 0% takes the stall path at once, because
        // lastLevelChangeTime is still 0.
        if(lastLevel != percent){
            lastLevel = percent;
            lastLevelChangeTime =  System.currentTimeMillis();
            alarmTime = 0L;
        }else if(System.currentTimeMillis() - lastLevelChangeTime > 3 * 60 * 60 * 1000){
            if(alarmTime == 0L){
                FirmwareCommands.sendPower(1);
                alarmTime = System.currentTimeMillis();
            }else if(System.currentTimeMillis() - alarmTime < 1 * 60 * 60 * 1000) {
                FirmwareCommands.sendPower(1);
            }else if(System.currentTimeMillis() - alarmTime < 3* 60 * 60 * 1000) {
                FirmwareCommands.sendPower(0);
            }else{
                alarmTime = 0L;
            }
            return;
        }
        // Example: 85% while discharging with good health matches no branch, so no command is
        // sent.
        if(percent<70 && status!=BatteryManager.BATTERY_STATUS_CHARGING && health != BatteryManager.BATTERY_HEALTH_DEAD){
            FirmwareCommands.sendPower(1);
        }else if(percent<99 && status==BatteryManager.BATTERY_STATUS_CHARGING && health != BatteryManager.BATTERY_HEALTH_DEAD){
            FirmwareCommands.sendPower(1);
        }else if(status==BatteryManager.BATTERY_STATUS_FULL ||
                (percent >=99 &&  status==BatteryManager.BATTERY_STATUS_CHARGING)){
            FirmwareCommands.sendPower(0);
        }else if(health == BatteryManager.BATTERY_HEALTH_DEAD && (status==BatteryManager.BATTERY_STATUS_CHARGING ||
                status==BatteryManager.BATTERY_STATUS_FULL)){
            FirmwareCommands.sendPower(0);
        }

        if(status==BatteryManager.BATTERY_STATUS_CHARGING){
            retryCount = 0;
            HostInterfaceManager.getHostApplicationItf().setBatteryStatus(0);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver:batterystatus",0);
        }else if(percent<15){
            // Below 15%, the first reading reposts a check in 10 s, and status 1 is published from
            // the second reading on.
            retryCount++;
            if(retryCount>=2) {
                HostInterfaceManager.getHostApplicationItf().setBatteryStatus(1);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver:batterystatus",1);
            }
            else{
                sendEmptyMessageDelayed(0, 10 * 1000);
            }
        }else if(percent>=15 && percent<68){
            retryCount++;
            if(retryCount>=2) {
                HostInterfaceManager.getHostApplicationItf().setBatteryStatus(2);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver:batterystatus",2);
            }
            else{
                sendEmptyMessageDelayed(0, 10 * 1000);
            }
        }else{
            retryCount = 0;
            HostInterfaceManager.getHostApplicationItf().setBatteryStatus(0);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BatteryReceiver:batterystatus",0);
        }
    }
}
