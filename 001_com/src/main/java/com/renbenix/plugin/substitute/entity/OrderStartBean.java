/*
 * Holds one request to start an order or to update what it carries out. The request has an order
 * id, an internal NFC id and the sub-order item list, and updateType picks which of the two
 * actions is meant.
 */
package com.renbenix.plugin.substitute.entity;

import java.util.List;

public class OrderStartBean {
    private String order_id;  
    private String nfcInternalID;                   //伴伴手环内部ID或Excel中的内部ID
    private List<LongCareItem> itemList;            //子订单信息
    /**
     * Starts at 1, so a bean filled without setUpdateType counts as an order start. itemList stays
     * null until a list is set, and the setter keeps the caller's list itself.
     */
    private int updateType = 1;                     //1 订单开始(状态1变为4)   2 订单中执行内容更新(状态4)
    public OrderStartBean() {
    }

    public List<LongCareItem> getItemList() {
        return itemList;
    }

    public String getNfcInternalID() {
        return nfcInternalID;
    }

    public String getOrder_id() {
        return order_id;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setItemList(List<LongCareItem> itemList) {
        this.itemList = itemList;
    }

    public void setNfcInternalID(String nfcInternalID) {
        this.nfcInternalID = nfcInternalID;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }
}
