/*
 * A request object that extends PageReqBase and carries card filters, cared-for-person filters and
 * the NFC fields of a single card. show_all_people starts true, and every other field starts at
 * Java's default of 0, 0.0 or null. Because of that, an unset numeric filter cannot be told apart
 * from one set to zero. The NFCCardInfo constructor fills only the NFC block and leaves every
 * filter at those defaults.
 */
package com.renbenix.plugin.substitute.entity;

import com.renbenix.plugin.substitute.common.NFCCardInfo;

public class CardReq extends PageReqBase{

    private long people_id;     //被照料人ID
    private int service_provider_flag;  //服务商标志
    /**
     * This defaults to true under both constructors, so a request asks for every cared-for
     * person's cards unless setShow_all_people(false) is called.
     */
    private boolean show_all_people = true;    //显示状态：true-所有被照料人的卡；false-有卡的被照料人

    //NFC 卡筛选条件
    private int cardType;                   //卡类型
    private String fuzzy_search_keyword;    //模糊搜索关键字
    private String card_number;             //卡号
    private int card_status;                //卡状态
    private String card_register_time;      //注册时间
    /**
     * Min and max both start at 0.0, and nothing checks that min does not exceed max. A range such
     * as 10.0 to 50.0 needs both setters called.
     */
    private double balance_range_min;        //余额范围
    private double balance_range_max;
    private String nfc_card_number;//RF卡号
    private String nfc_internal_id;//RF内部ID
    private int nfc_card_status;//RF卡状态
    private String nfc_bind_time;//RF绑定时间
    private int nfc_option;//RF操作
    /**
     * This is a long, whereas CardInfo keeps operator_id and people_id as int.
     */
    private long operator_id;//操作人ID
    private String operator_name;//操作人姓名

    //被照料人筛选条件
    private String ppl_name;            //姓名
    private int ppl_gender;             //性别
    private String ppl_IDnumber;        //身份证
    /**
     * Each range carries both dates in one String, and this class parses and checks neither the
     * separator nor the format.
     */
    private String register_date_range; //注册日期（开始时间，结束时间）
    private String bind_date_range;     //绑定日期 (开始时间，结束时间)
    /**
     * This is separate from people_id, and neither constructor sets it.
     */
    private long id;//主键


    public CardReq(){
    }

    public double getBalance_range_max() {
        return balance_range_max;
    }

    public double getBalance_range_min() {
        return balance_range_min;
    }

    public String getBind_date_range() {
        return bind_date_range;
    }

    public int getCardType() {
        return cardType;
    }

    public String getCard_number() {
        return card_number;
    }

    public String getCard_register_time() {
        return card_register_time;
    }

    public int getCard_status() {
        return card_status;
    }

    public String getFuzzy_search_keyword() {
        return fuzzy_search_keyword;
    }

    public long getId() {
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

    public long getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public long getPeople_id() {
        return people_id;
    }

    public String getPpl_IDnumber() {
        return ppl_IDnumber;
    }

    public int getPpl_gender() {
        return ppl_gender;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public String getRegister_date_range() {
        return register_date_range;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    public boolean getShow_all_people() {
        return show_all_people;
    }

    public void setBalance_range_max(double balance_range_max) {
        this.balance_range_max = balance_range_max;
    }

    public void setBalance_range_min(double balance_range_min) {
        this.balance_range_min = balance_range_min;
    }

    public void setBind_date_range(String bind_date_range) {
        this.bind_date_range = bind_date_range;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public void setCard_register_time(String card_register_time) {
        this.card_register_time = card_register_time;
    }

    public void setCard_status(int card_status) {
        this.card_status = card_status;
    }

    public void setFuzzy_search_keyword(String fuzzy_search_keyword) {
        this.fuzzy_search_keyword = fuzzy_search_keyword;
    }

    public void setId(long id) {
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

    public void setOperator_id(long operator_id) {
        this.operator_id = operator_id;
    }

    public void setOperator_name(String operator_name) {
        this.operator_name = operator_name;
    }

    public void setPeople_id(long people_id) {
        this.people_id = people_id;
    }

    public void setPpl_IDnumber(String ppl_IDnumber) {
        this.ppl_IDnumber = ppl_IDnumber;
    }

    public void setPpl_gender(int ppl_gender) {
        this.ppl_gender = ppl_gender;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public void setRegister_date_range(String register_date_range) {
        this.register_date_range = register_date_range;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }

    public void setShow_all_people(boolean show_all_people) {
        this.show_all_people = show_all_people;
    }

    /**
     * Copies seven NFC fields from info one by one and does not keep the info reference itself. A
     * null info throws NullPointerException at the first getter call. Fields not copied stay at
     * their defaults: people_id and id read 0, the Strings read null and show_all_people stays
     * true.
     */
    public CardReq(NFCCardInfo info){
        this.nfc_card_number=info.getNfc_card_number();
        this.nfc_internal_id=info.getNfc_internal_id();
        this.nfc_card_status=info.getNfc_card_status();
        this.nfc_bind_time=info.getNfc_bind_time();
        this.nfc_option=info.getNfc_option();
        this.operator_id=info.getOperator_id();
        this.operator_name=info.getOperator_name();
    }
}
