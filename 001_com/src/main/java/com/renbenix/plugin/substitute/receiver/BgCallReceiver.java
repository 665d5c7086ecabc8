/*
 * On the background-call action it calls FragmentSwitcher.showFragment with an empty name on the
 * UI thread. A worker thread then requests a reconnect and polls InitPluginService.actionState
 * every 100 ms. Once that state is 0, it sends a Notification carrying the current user's id to
 * the topic from the msg extra. It then calls FragmentSwitcher.popFragment on the UI thread. The
 * running field, shared by the receiver and its worker, ends the loop.
 */
package com.renbenix.plugin.substitute.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renbenix.base.FragmentController;
import com.renbenix.common.Notification;
import com.renbenix.plugin.substitute.InitPluginService;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;

public class BgCallReceiver extends BroadcastReceiver {
    boolean running = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("sub", "intent.getAction()=" + intent.getAction());
        if (intent.getAction().equals("renbenix.action.BGCALL")) {
            final String topic = intent.getStringExtra("msg");
            Log.e("sub", "topic=" + topic);
            // Set before the worker starts, because a previous send leaves it false and the loop
            // would not run.
            running = true;

            FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentSwitcher.showFragment("");
                }
            });

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        try {
                            // Called on every pass, including each 100 ms wait, so a reconnect is
                            // requested again and again until actionState reaches 0.
                            HostInterfaceManager.getHostNetItf().startReconnect(false);
                            if (InitPluginService.actionState != 0) {
                                Thread.sleep(100);
                                continue;
                            }

                            Notification notification = new Notification();
                            notification.setSenderUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notification);

                            FragmentController.getInstance().getOwner().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FragmentSwitcher.popFragment();
                                }
                            });
                            running = false;
                            break;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
    }
}
