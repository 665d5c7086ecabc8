/*
 * Receives the messages posted to the handler that ServiceStaffFragment stores in the host's
 * global map as "NFCHandler", and turns a card read into a getPeopleCard request whose reply goes
 * to NfcCardCallback.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbenix.plugin.substitute.common.NFCCardInfo;
import com.renbenix.plugincommon.HostInterfaceManager;

class NfcHandlerCallback implements Handler.Callback {
    final ServiceStaffFragment.OrderPagerAdapter pager;
    final LinearLayout layout;
    final TextView numberView;
    final TextView nameView;
    final TextView balanceView;

    NfcHandlerCallback(ServiceStaffFragment.OrderPagerAdapter pager, LinearLayout layout, TextView numberView, TextView nameView,
                       TextView balanceView) {
        this.pager = pager;
        this.layout = layout;
        this.numberView = numberView;
        this.nameView = nameView;
        this.balanceView = balanceView;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only code 11014 while the prompt layout is still visible starts a lookup, so once
        // NfcCardCallback hides the layout further reads are ignored.
        if (msg.what == 11014 && layout.getVisibility() == View.VISIBLE) {
            Log.e("sub", "nfcId=" + (String) msg.obj);
            // The message object is the card's internal id string; a null object sends nothing.
            if (msg.obj != null) {
                String mid = (String) msg.obj;
                NFCCardInfo info = new NFCCardInfo();
                info.setNfc_internal_id(mid);
                HostInterfaceManager.getHostNetItf().c2s_cmd(
                        "/app/user/getPeopleCard",
                        "cardInfo", info, new NfcCardCallback(this));
            }
        }
        // Returning false lets the Handler also run its own handleMessage for every message.
        return false;
    }
}
