package com.renbenix.plugin.substitute.entity;

/**
 * Query of the current execution state of an order.
 */
public class QueryOrderCurrentStatusParam {
    private long id;

    public void setId(long id) {
        this.id = id;
    }
}
