package com.obtenix.qmsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.obtenix.qmsdk.common.util.App;
import com.obtenix.qmsdk.common.util.ToastPopupwindow;
import com.obtenix.qmsdk.mqtt.Connection;
import com.obtenix.qmsdk.mqtt.MqttUtil;

/**
 * Tracks connectivity broadcasts and keeps MqttUtil.network_status and the MQTT and velladex
 * connections in step with them.
 */
public class NetChangeReceiver extends BroadcastReceiver {
    private ConnectivityManager mConnectivityManager;

    private NetworkInfo netInfo;


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.d("main", "ConnectivityManager.CONNECTIVITY_ACTION");
            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo = mConnectivityManager.getActiveNetworkInfo();
            HostInterfaceManager.getHostApplicationItf().addlog("netchange:" + (netInfo==null?"null":netInfo.isAvailable()));
            // A null active network, meaning none is connected, takes the same path as an
            // unavailable one.
            if (netInfo != null && netInfo.isAvailable()) {
                String name = netInfo.getTypeName();
                // 2: mobile network, overridden to 1 for wifi
                MqttUtil.network_status = 2;
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    MqttUtil.network_status = 1;
                } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                } else if (netInfo.getType() == ConnectivityManager.TYPE_DUMMY) {
                }
                // MQTT reconnect and velladex start only with a logged-in user; the toast below shows
                // either way.
                if (App.getInst().getUserMe()!=null) {
                    MqttUtil.startReconnect(false);
                    HostInterfaceManager.getHostApplicationItf().hostMethod("connectVelladex", null, null);
                }
                ToastPopupwindow.getInstance().notify(0);
            } else {
                if (App.getInst().getUserMe()!=null)
                    ToastPopupwindow.getInstance().notify(1);
                // 0: no network
                MqttUtil.network_status = 0;
                // closeVelladex is sent even with no logged-in user, while the toast and the MQTT
                // status change are skipped then.
                HostInterfaceManager.getHostApplicationItf().hostMethod("closeVelladex", null, null);
                if (App.getInst().getUserMe()!=null)
                    MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            }
        }
    }
}
