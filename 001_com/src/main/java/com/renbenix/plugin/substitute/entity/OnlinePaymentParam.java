/*
 * Gathers a people_id, a trans_amount, a user_id and a wx_appid for a payment call. Nothing checks
 * them, so an amount of 0, negative values or a null wx_appid pass through unchanged.
 */
package com.renbenix.plugin.substitute.entity;

public class OnlinePaymentParam {
    /**长者ID*/
    private long people_id;
    /**支付金额*/
    private double trans_amount;
    /**当前登录用户ID*/
    private long user_id;

    /**
     * The only reference-typed field here, so it is the only one that reads null when unset.
     */
    private String wx_appid;

    public long getPeople_id() {
        return people_id;
    }

    public double getTrans_amount() {
        return trans_amount;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setPeople_id(long people_id) {
        this.people_id = people_id;
    }

    public void setTrans_amount(double trans_amount) {
        this.trans_amount = trans_amount;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getWx_appid() {
        return wx_appid;
    }

    public void setWx_appid(String wx_appid) {
        this.wx_appid = wx_appid;
    }
}
