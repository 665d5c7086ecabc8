/*
 * Holds an id, an int ppl_type_sub and an order_id, all primitive, so any value never set reads 0.
 */
package com.renbenix.plugin.substitute.entity;

public class OldMenBean {
    private long id;
    private int ppl_type_sub;

    long order_id;

    public long getId() {
        return id;
    }

    public long getOrder_id() {
        return order_id;
    }

    public int getPpl_type_sub() {
        return ppl_type_sub;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public void setPpl_type_sub(int ppl_type_sub) {
        this.ppl_type_sub = ppl_type_sub;
    }

    /**
     * Sets only id, so ppl_type_sub and order_id stay 0 until their setters run.
     */
    public OldMenBean(long id) {
        this.id = id;
    }

    public OldMenBean() {
    }
}
