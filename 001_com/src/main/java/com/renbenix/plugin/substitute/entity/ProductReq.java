package com.renbenix.plugin.substitute.entity;

/**
 * Request of /app/user/getProductList: optional name filter and paging.
 */
public class ProductReq extends PageReqBase {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
