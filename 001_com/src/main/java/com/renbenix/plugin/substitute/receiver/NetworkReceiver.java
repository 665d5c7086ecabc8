/*
 * On each broadcast, if the login fragment is current, it calls setNetworkTipVisible based on
 * whether mobile or Wi-Fi is connected; on any other page it does nothing.
 */
package com.renbenix.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.fragment.LoginFragment;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String currentTag = "";
            // Any exception thrown in this block is caught at the end and only printed.
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            currentTag = FragmentController.getInstance().currentTag;
            if (!TextUtils.isEmpty(currentTag) && currentTag.equals(LoginFragment.class.getName())) {
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Passes false only when neither network is connected, and a null mobile
                // NetworkInfo counts as down. For example, mobile down and Wi-Fi up gives true.
                if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected())
                    ((LoginFragment) FragmentController.getInstance().getFragmentByTag(currentTag)).setNetworkTipVisible(false);
                else
                    ((LoginFragment) FragmentController.getInstance().getFragmentByTag(currentTag)).setNetworkTipVisible(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
