/*
 * Keeps one receiver instance in the host global map and registers it for screen-off and screen-on
 * broadcasts, which Android delivers only to receivers registered at runtime. onReceive takes no
 * action on either event.
 */
package com.renbenix.plugin.substitute.fragment.sub.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renbenix.plugincommon.HostInterfaceManager;

public class ScreenOffReceiver extends BroadcastReceiver {

    /**
     * Only the first call creates the instance; every call registers the stored one with the given
     * context.
     */
    public static void register(Context context) {
        if(HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ScreenOffReceiver") == null) {
            ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ScreenOffReceiver", screenOffReceiver);
        }
        IntentFilter bIntentFilter = new IntentFilter();
        bIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        bIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver((BroadcastReceiver) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ScreenOffReceiver"), bIntentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
