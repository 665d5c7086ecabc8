package com.obtenix.qmsdk.common;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通话中的网速监控: 每秒按本应用的收发字节数算出速度, 以 what=100、obj="Rx:<KB/s>kb/s,Tx:<KB/s>kb/s" 发给 handler.
 */
public class NetWorkSpeedUtils {
    private final int uid;
    private final Handler handler;
    private Timer timer;
    private long lastRxBytes;
    private long lastTxBytes;
    private long lastTime;
    private String speed = "Rx:0kb/s,Tx:0kb/s";

    public NetWorkSpeedUtils(Activity activity, Handler handler) {
        this.uid = activity.getApplicationInfo().uid;
        this.handler = handler;
    }

    public synchronized void ShowNetSpeed() {
        lastRxBytes = TrafficStats.getUidRxBytes(uid);
        lastTxBytes = TrafficStats.getUidTxBytes(uid);
        lastTime = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                update();
            }
        }, 1000, 1000);
    }

    public synchronized void stopShowNetSpeed() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The speed measured in the last second, in the text form sent to the handler.
     */
    public synchronized String showNetSpeed() {
        return speed;
    }

    private synchronized void update() {
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        long now = System.currentTimeMillis();
        long ms = Math.max(1, now - lastTime);
        speed = "Rx:" + Math.max(0, rx - lastRxBytes) * 1000 / 1024 / ms + "kb/s,Tx:"
                + Math.max(0, tx - lastTxBytes) * 1000 / 1024 / ms + "kb/s";
        lastRxBytes = rx;
        lastTxBytes = tx;
        lastTime = now;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 100, speed));
        }
    }
}
