/*
 * Carries the query for a list of order service packages: a person id, product and package names
 * and a provider flag. It adds these to what PageReqBase holds, through plain getters and setters.
 */
package com.renbenix.plugin.substitute.entity;

public class OrderServicePackageReq extends PageReqBase{
    /**
     * The numeric fields start at 0 when never set, so a reader cannot tell an unset id or flag
     * from an explicit 0. The name fields start as null.
     */
    private long ppl_id;
    private String product_name;
    private String service_package_name;
    private int service_provider_flag;

    public long getPpl_id() {
        return ppl_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getService_package_name() {
        return service_package_name;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setPpl_id(long ppl_id) {
        this.ppl_id = ppl_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setService_package_name(String service_package_name) {
        this.service_package_name = service_package_name;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }
}
