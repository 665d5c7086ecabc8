/*
 * Carries a list of LongCareItem objects with an order id and a staff id. The setter stores the
 * list reference it is given, and both ids read 0 until they are set.
 */
package com.renbenix.plugin.substitute.entity;

import java.util.List;

public class NurseCompleteInfo {
    private List<LongCareItem> itemList;
    private long order_id;
    private long staffId;

    public List<LongCareItem> getItemList() {
        return itemList;
    }

    public long getOrder_id() {
        return order_id;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setItemList(List<LongCareItem> itemList) {
        this.itemList = itemList;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }
}
