/*
 * Links an order number, a product name and a service package name under one id, all set through
 * plain accessors with no checks. id reads 0 and each string reads null until set.
 */
package com.renbenix.plugin.substitute.entity;

public class OrderServicePackageInfo {
    private long id;
    private String order_no;
    private String product_name;
    private String service_package_name;

    public long getId() {
        return id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getService_package_name() {
        return service_package_name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setService_package_name(String service_package_name) {
        this.service_package_name = service_package_name;
    }
}
