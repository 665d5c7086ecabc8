/*
 * Holds one RF card record: its number, internal ID, status, bind time, last operation, the
 * operator who made it, the cared-for person it belongs to and a provider flag. Each field is a
 * bare getter/setter pair with no checks, so int fields read 0 and Strings read null until they
 * are set. The NFC field names match those in CardReq.
 */
package com.renbenix.plugin.substitute.entity;

public class CardInfo {

    private int id;//主键
    private String nfc_card_number;//RF卡号
    private String nfc_internal_id;//RF内部ID
    private int nfc_card_status;//RF卡状态
    /**
     * The bind time is kept as a String, and no format is parsed or enforced here.
     */
    private String nfc_bind_time;//RF绑定时间
    private int nfc_option;//RF操作
    /**
     * operator_id and people_id are int here, but CardReq holds the same fields as long. Moving a
     * value from there to here needs a narrowing cast, which loses any ID above 2147483647.
     */
    private int operator_id;//操作人ID
    private String operator_name;//操作人姓名
    private int people_id;//所属被照料人ID
    private int service_provider_flag;//服务商标志

    public int getId() {
        return id;
    }

    public String getNfc_bind_time() {
        return nfc_bind_time;
    }

    public String getNfc_card_number() {
        return nfc_card_number;
    }

    public int getNfc_card_status() {
        return nfc_card_status;
    }

    public String getNfc_internal_id() {
        return nfc_internal_id;
    }

    public int getNfc_option() {
        return nfc_option;
    }

    public int getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public int getPeople_id() {
        return people_id;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNfc_bind_time(String nfc_bind_time) {
        this.nfc_bind_time = nfc_bind_time;
    }

    public void setNfc_card_number(String nfc_card_number) {
        this.nfc_card_number = nfc_card_number;
    }

    public void setNfc_card_status(int nfc_card_status) {
        this.nfc_card_status = nfc_card_status;
    }

    public void setNfc_internal_id(String nfc_internal_id) {
        this.nfc_internal_id = nfc_internal_id;
    }

    public void setNfc_option(int nfc_option) {
        this.nfc_option = nfc_option;
    }

    public void setOperator_id(int operator_id) {
        this.operator_id = operator_id;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public void setPeople_id(int people_id) {
        this.people_id = people_id;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }
}
