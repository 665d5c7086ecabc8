/*
 * Sends an update-order request for one order when its accept button is tapped, and passes itself
 * to AcceptOrderCallback, which reads this listener's order and adapter fields once the server
 * replies.
 */
package com.renbenix.plugin.substitute.fragment;

import android.view.View;

import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.entity.UpdateOrderStatus;
import com.renbenix.plugincommon.HostInterfaceManager;

class AcceptOrderClickListener implements View.OnClickListener {
    /**
     * Kept so the callback can mark this order accepted and redraw the whole list after a
     * successful reply.
     */
    final OrderListAdapter adapter;
    final OrderBasicInfoWeb order;

    AcceptOrderClickListener(OrderListAdapter a, OrderBasicInfoWeb o) {
        this.adapter = a;
        this.order = o;
    }

    @Override
    public void onClick(View v) {
        UpdateOrderStatus updateOrderStatus = new UpdateOrderStatus();
        // The request carries only update type 2 and the order id.
        updateOrderStatus.setUpdateType(2);
        updateOrderStatus.setOrder_id(order.getId());
        HostInterfaceManager.getHostNetItf().c2s_cmd(
                "/app/user/updateorder",
                "encodeInfo", updateOrderStatus, new AcceptOrderCallback(this));
    }
}
