/*
 * Holds WeChat Pay prepay values and a separate orderString, all as plain Strings with no parsing,
 * checks or defaults, so each unset field reads null.
 */
package com.renbenix.plugin.substitute.entity;

public class OnlinePaymentAppInfo {
    /**
     * 微信支付信息
     */
    //微信开放平台审核通过的应用APPID
    private String app_id;
    //微信支付分配的商户号
    private String partner_id;
    //微信支付调用返回的预支付交易会话id
    private String prepay_id;
    /**
     * Stored exactly as set with no format check. Nothing here builds or validates these values.
     */
    private String package_str;
    private String nonce_str;
    //微信返回的时间戳
    private String timestamp;
    //微信返回的签名
    private String sign;

    /**
     * Not part of the WeChat group above. It has its own accessors and is independent of the other
     * seven fields.
     */
    private String orderString;

    public String getApp_id() {
        return app_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getOrderString() {
        return orderString;
    }

    public String getPackage_str() {
        return package_str;
    }

    public String getPartner_id() {
        return partner_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Returns the timestamp as text, so a caller that needs a number must parse it.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setNonce_str(String nonce_str) {
        this.nonce_str = nonce_str;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }

    public void setPackage_str(String package_str) {
        this.package_str = package_str;
    }

    public void setPartner_id(String partner_id) {
        this.partner_id = partner_id;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
