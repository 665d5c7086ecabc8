/*
 * On screen on or off it sets the Bluetooth handler's last action time to 0 and logs the event. It
 * then calls WakeLockMgr showScreen(0) when the black fragment is current.
 */
package com.renbenix.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.fragment.sub.BlackFragment;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.BluetoothMsgHandler;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;

public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            ((BluetoothMsgHandler) BluetoothMsgHandler.getBluetoothHandler()).setLastActionTime(0L);
            HostInterfaceManager.getHostApplicationItf().addlog("SCREEN_OFF");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            ((BluetoothMsgHandler) BluetoothMsgHandler.getBluetoothHandler()).setLastActionTime(0L);
            HostInterfaceManager.getHostApplicationItf().addlog("SCREEN_ON");
        }
        // Runs for every action, not only screen on and off, so any broadcast received while
        // BlackFragment is current calls showScreen.
        String currentTag = FragmentController.getInstance().currentTag;
        if (currentTag != null && currentTag.equals(BlackFragment.class.getName())) {
            WakeLockMgr.getInst(FragmentController.getInstance().getOwner()).showScreen(0);
        }
    }
}
