package com.renbenix.plugin.substitute.common;

/**
 * Request body naming one order by id (/app/user/getuserlistbyorderno).
 */
public class OrderIdBean {
    private String order_id;

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }
}
