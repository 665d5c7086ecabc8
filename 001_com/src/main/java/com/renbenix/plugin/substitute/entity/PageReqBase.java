package com.renbenix.plugin.substitute.entity;

/**
 * Paging part of list requests.
 */
public class PageReqBase {
    private int pageSize;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
