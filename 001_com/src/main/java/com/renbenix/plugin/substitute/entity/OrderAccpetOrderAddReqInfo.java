/*
 * Carries two lists of OrderBasicInfoWeb, accpetList and orderList. The setters store the
 * references they are given, and each list is null until it is set.
 */
package com.renbenix.plugin.substitute.entity;

import java.util.List;

public class OrderAccpetOrderAddReqInfo {
    private List<OrderBasicInfoWeb> accpetList;
    private List<OrderBasicInfoWeb> orderList;

    public List<OrderBasicInfoWeb> getAccpetList() {
        return accpetList;
    }

    public List<OrderBasicInfoWeb> getOrderList() {
        return orderList;
    }

    public void setAccpetList(List<OrderBasicInfoWeb> accpetList) {
        this.accpetList = accpetList;
    }

    public void setOrderList(List<OrderBasicInfoWeb> orderList) {
        this.orderList = orderList;
    }
}
