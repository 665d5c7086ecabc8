package com.renbenix.plugin.substitute.entity;

/**
 * A goods item of /app/user/getProductList.
 */
public class Product {
    private long id;
    private String name;
    private String nowPrice;
    private String catalogName;
    private String parentCatalogName;

    public String getCatalogName() {
        return catalogName;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public String getParentCatalogName() {
        return parentCatalogName;
    }
}
