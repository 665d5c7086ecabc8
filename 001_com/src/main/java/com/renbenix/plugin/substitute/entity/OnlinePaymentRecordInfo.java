/*
 * Holds one payment record: ids, creation time and creating user, a provider flag, amount,
 * transaction number and status. It has plain accessors and no checks.
 */
package com.renbenix.plugin.substitute.entity;

import java.util.Date;

public class OnlinePaymentRecordInfo {
    private Date create_time;
    private long create_user_id;
    private long id;
    private int service_provider_flag;
    private double trans_amount;
    private String trans_no;
    /**
     * This is an Integer rather than an int, so a status can be absent and read null, while every
     * other numeric field here reads 0 when unset. Unboxing a null status into an int throws
     * NullPointerException.
     */
    private Integer trans_status;
    private long user_id;

    /**
     * Returns the stored Date object itself, so changing that object afterwards also changes this
     * record's creation time.
     */
    public Date getCreate_time() {
        return create_time;
    }

    public long getCreate_user_id() {
        return create_user_id;
    }

    public long getId() {
        return id;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public double getTrans_amount() {
        return trans_amount;
    }

    public String getTrans_no() {
        return trans_no;
    }

    public Integer getTrans_status() {
        return trans_status;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public void setCreate_user_id(long create_user_id) {
        this.create_user_id = create_user_id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }

    public void setTrans_amount(double trans_amount) {
        this.trans_amount = trans_amount;
    }

    public void setTrans_no(String trans_no) {
        this.trans_no = trans_no;
    }

    public void setTrans_status(Integer trans_status) {
        this.trans_status = trans_status;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
