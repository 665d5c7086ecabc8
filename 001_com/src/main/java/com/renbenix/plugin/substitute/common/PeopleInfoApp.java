/*
 * Extends PeopleBase with a user id and a second PeopleBase record, ppl_merchant_info, which is
 * null until setPpl_merchant_info is called.
 */
package com.renbenix.plugin.substitute.common;

public class PeopleInfoApp extends PeopleBase{
    private long user_id;
    private PeopleBase ppl_merchant_info;

    public PeopleBase getPpl_merchant_info() {
        return ppl_merchant_info;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setPpl_merchant_info(PeopleBase ppl_merchant_info) {
        this.ppl_merchant_info = ppl_merchant_info;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
