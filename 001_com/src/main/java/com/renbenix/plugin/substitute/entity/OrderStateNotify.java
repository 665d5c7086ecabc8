/*
 * Carries one order's status change as a numeric id, a status code and accompanying text, using
 * plain accessors.
 */
package com.renbenix.plugin.substitute.entity;

public class OrderStateNotify {
    /**
     * Kept as a long, while OrderStartBean keeps order_id as a String.
     */
    private long id;                            //order_id
    private int orderStatus;
    private String orderTxt;
    public OrderStateNotify() {
    }

    public long getId() {
        return id;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderTxt() {
        return orderTxt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderTxt(String orderTxt) {
        this.orderTxt = orderTxt;
    }
}
