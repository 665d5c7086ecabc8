/*
 * Holds one NFC card record as private fields, each with a plain getter and setter and no checks
 * or logic. Unset fields keep Java defaults: 0 for numbers and null for strings.
 */
package com.renbenix.plugin.substitute.common;

public class NFCCardInfo {

    /**
     * Ids here are long, but PplNfccardBean in NFCDetailBean keeps its id and operator id as int,
     * so values above Integer.MAX_VALUE do not fit there.
     */
    private long id;
    private long people_id;
    private String nfc_internal_id;
    private String nfc_card_number;
    private String nfc_pass_word;
    private int nfc_option;
    private long operator_id;
    private String operator_name;
    /**
     * Kept as text and never parsed here, so its format is whatever the setter received.
     */
    private String nfc_bind_time;
    /**
     * Status, option and provider flag are raw ints; this class defines and checks no values for
     * them.
     */
    private int nfc_card_status;
    private int service_provider_flag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPeople_id() {
        return people_id;
    }

    public void setPeople_id(long people_id) {
        this.people_id = people_id;
    }

    public String getNfc_internal_id() {
        return nfc_internal_id;
    }

    public void setNfc_internal_id(String nfc_internal_id) {
        this.nfc_internal_id = nfc_internal_id;
    }

    public String getNfc_card_number() {
        return nfc_card_number;
    }

    public void setNfc_card_number(String nfc_card_number) {
        this.nfc_card_number = nfc_card_number;
    }

    public String getNfc_pass_word() {
        return nfc_pass_word;
    }

    public void setNfc_pass_word(String nfc_pass_word) {
        this.nfc_pass_word = nfc_pass_word;
    }

    public int getNfc_option() {
        return nfc_option;
    }

    public void setNfc_option(int nfc_option) {
        this.nfc_option = nfc_option;
    }

    public long getOperator_id() {
        return operator_id;
    }

    public void setOperator_id(long operator_id) {
        this.operator_id = operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public String getNfc_bind_time() {
        return nfc_bind_time;
    }

    public void setNfc_bind_time(String nfc_bind_time) {
        this.nfc_bind_time = nfc_bind_time;
    }

    public int getNfc_card_status() {
        return nfc_card_status;
    }

    public void setNfc_card_status(int nfc_card_status) {
        this.nfc_card_status = nfc_card_status;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }
}
