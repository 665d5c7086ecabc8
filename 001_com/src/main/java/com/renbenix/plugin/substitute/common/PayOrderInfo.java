/*
 * Mutable holder for the data of one order payment: order and staff ids, pay method, an optional
 * changed amount with its note and flag, NFC card id and password, image, audio and text fields, a
 * long-care plan with its item list, and the scan-to-pay verification code and QR content. Setters
 * store values without checks, and getters return them unchanged.
 */
package com.renbenix.plugin.substitute.common;

import com.renbenix.plugin.substitute.entity.LongCareItem;
import com.renbenix.plugin.substitute.entity.LongCarePlan;

import java.util.List;

public class PayOrderInfo {
    private long staffId;
    /**
     * Boxed Double so it stays null when no changed amount is given, whereas the primitive fields
     * default to 0.
     */
    private Double changedAmount;

    private String changedNote;
    private long orderID;
    private int payWay;
    private String nfcInternalID;
    private String password;
    private String order_images_file;
    private String order_audio_file;
    private String order_text;
    /**
     * Meant to hold IS_CHANGED_YES or IS_CHANGED_NO; its default of 0 already equals
     * IS_CHANGED_NO.
     */
    private int isChanged;
    //长护对象
    private LongCarePlan longCarePlan;
    //服务项目列表
    private List<LongCareItem> itemList;
    //扫码支付验证码
    String paymentVeriCode;
    //扫码支付的二维码
    String QRCodeContent;


    /**
     * The two values for isChanged; nothing in this class limits isChanged to them.
     */
    public static final int IS_CHANGED_YES = 1;
    public static final int IS_CHANGED_NO = 0;

    public List<LongCareItem> getItemList() {
        return itemList;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list are seen through
     * getItemList.
     */
    public void setItemList(List<LongCareItem> itemList) {
        this.itemList = itemList;
    }

    public LongCarePlan getLongCarePlan() {
        return longCarePlan;
    }

    public void setLongCarePlan(LongCarePlan longCarePlan) {
        this.longCarePlan = longCarePlan;
    }

    public int getIsChanged() {
        return isChanged;
    }

    public void setIsChanged(int isChanged) {
        this.isChanged = isChanged;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public Double getChangedAmount() {
        return changedAmount;
    }

    public void setChangedAmount(Double changedAmount) {
        this.changedAmount = changedAmount;
    }

    public String getChangedNote() {
        return changedNote;
    }

    public void setChangedNote(String changedNote) {
        this.changedNote = changedNote;
    }

    public long getOrderID() {
        return orderID;
    }

    /**
     * The parameter is named order_id but fills orderID.
     */
    public void setOrderID(long order_id) {
        this.orderID = order_id;
    }

    public int getPayWay() {
        return payWay;
    }

    public void setPayWay(int payWay) {
        this.payWay = payWay;
    }

    public String getNfcInternalID() {
        return nfcInternalID;
    }

    public void setNfcInternalID(String nfcInternalID) {
        this.nfcInternalID = nfcInternalID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getOrder_images_file() {
        return order_images_file;
    }

    public void setOrder_images_file(String order_images_file) {
        this.order_images_file = order_images_file;
    }

    public String getOrder_audio_file() {
        return order_audio_file;
    }

    public void setOrder_audio_file(String order_audio_file) {
        this.order_audio_file = order_audio_file;
    }

    public String getOrder_text() {
        return order_text;
    }

    public void setOrder_text(String order_text) {
        this.order_text = order_text;
    }

    /**
     * paymentVeriCode and QRCodeContent have package access, so code in this package can also read
     * or write them without these accessors.
     */
    public String getPaymentVeriCode() {
        return paymentVeriCode;
    }

    public void setPaymentVeriCode(String paymentVeriCode) {
        this.paymentVeriCode = paymentVeriCode;
    }

    public String getQRCodeContent() {
        return QRCodeContent;
    }

    public void setQRCodeContent(String QRCodeContent) {
        this.QRCodeContent = QRCodeContent;
    }
}
