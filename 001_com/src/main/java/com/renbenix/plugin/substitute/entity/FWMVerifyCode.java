/*
 * Carries an order id and a phone number. The id is a primitive long that reads 0 until set, and
 * the number is a String left null.
 */
package com.renbenix.plugin.substitute.entity;

public class FWMVerifyCode {

    long orderId;

    String phoneNum;

    public long getOrderId() {
        return orderId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

}
