/*
 * Handles the reply to the accept-order request sent by AcceptOrderClickListener; a failure is
 * only logged with its error code.
 */
package com.renbenix.plugin.substitute.fragment;

import android.util.Log;

import com.renbenix.plugincommon.ResultCallback;

class AcceptOrderCallback extends ResultCallback {
    final AcceptOrderClickListener listener;

    AcceptOrderCallback(AcceptOrderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void processMessage(String data) {
        // A nonzero accept status makes OrderListAdapter.convert hide the accept button and show
        // the accepted icon on the redraw below.
        listener.order.setDispatch_accept_status(1);
        listener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(int i) {
        Log.e("sub", "SERVICE_STAFF_UPDATE_ORDER_URL ERROR=" + i);
    }
}
