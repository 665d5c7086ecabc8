/*
 * Turns the reply to the card lookup started by NfcHandlerCallback into screen state: it hides the
 * card prompt layout, stores the card holder id in the host's global map under "ppid" for the
 * order submit step, and fills the card number, name and balance views.
 */
package com.renbenix.plugin.substitute.fragment;

import android.util.Log;
import android.view.View;

import com.face2face.R;
import com.renbenix.plugin.substitute.entity.PeopleCard;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

class NfcCardCallback extends ResultCallback {
    final NfcHandlerCallback handler;

    NfcCardCallback(NfcHandlerCallback handler) {
        this.handler = handler;
    }

    @Override
    public void processMessage(String data) {
        handler.layout.setVisibility(View.GONE);
        com.google.gson.Gson parser = new com.google.gson.Gson();
        Log.e("sub", "data=" + data);
        PeopleCard card = parser.fromJson(data, PeopleCard.class);
        // Stored as a string; the submit handler in ServiceStaffFragment parses it back with
        // Long.valueOf.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ppid", card.getId() + "");
        try {
            // A card without NFC data throws here and only the number view is skipped; name and
            // balance are still set.
            handler.numberView.setText(card.getPpl_nfccard().getNfc_card_number());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        handler.nameView.setText(card.getPpl_name());
        // A missing transaction summary or an unparsable balance leaves the balance view
        // unchanged, e.g. "12.5" shows as 12.50 through the pager's #0.00 format.
        try {
            handler.balanceView.setText(handler.pager.priceFormat.format(Double.valueOf(card.getPpl_trans_summary().getBalance())));
        } catch (Exception ex) {

        }
    }

    @Override
    public void onError(int data) {
        if (data == 111) {
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_found_nfc));
        }
    }
}
