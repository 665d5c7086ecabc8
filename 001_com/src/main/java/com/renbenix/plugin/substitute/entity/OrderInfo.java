/*
 * Holds order fields together with the paging values pageNo and pageSize, with plain accessors and
 * no checks. Most ids, levels, statuses and types are int and read 0 when unset, and the strings
 * read null. Only pageNo and pageSize start at non-zero defaults.
 */
package com.renbenix.plugin.substitute.entity;

public class OrderInfo {
    private String contact_phone;
    private int create_operator_id;
    private String distribution_community;
    private String distribution_street;
    /**
     * order_id is a String here, unlike the long order ids in NurseCompleteInfo and OldMenBean, so
     * a caller moving an id between them must convert it.
     */
    private String order_id;
    private int order_level;
    private String order_no;
    private String order_note;
    /**
     * order_noti_receiver_type is an int that reads 0 when unset. Nothing here limits it to
     * particular values.
     */
    private int order_noti_receiver_type;
    private int order_status;
    /**
     * pay_status and pay_way are ints here, unlike the nullable Integers in OrderBasicInfoWeb, so
     * they cannot express "not set" and read 0 instead.
     */
    private int pay_status;
    private int pay_way;
    private String product_name;
    /**
     * service_evaluation and service_plan_time are Strings here, while OrderBasicInfoWeb holds an
     * Integer evaluation and a Date plan time, so values copied across need conversion.
     */
    private String service_evaluation;
    private int service_item;
    private String service_plan_time;
    private int service_type;
    /**
     * The only long among the numeric fields; create_operator_id, for example, is an int.
     */
    private long staffId;
    /**
     * A caller that never sets paging gets pageNo 1 and pageSize 5. A value of 0 for either comes
     * only from an explicit setter call.
     */
    private int pageNo = 1;
    private int pageSize = 5;

    public String getContact_phone() {
        return contact_phone;
    }

    public int getCreate_operator_id() {
        return create_operator_id;
    }

    public String getDistribution_community() {
        return distribution_community;
    }

    public String getDistribution_street() {
        return distribution_street;
    }

    public String getOrder_id() {
        return order_id;
    }

    public int getOrder_level() {
        return order_level;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_note() {
        return order_note;
    }

    public int getOrder_noti_receiver_type() {
        return order_noti_receiver_type;
    }

    public int getOrder_status() {
        return order_status;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPay_status() {
        return pay_status;
    }

    public int getPay_way() {
        return pay_way;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getService_evaluation() {
        return service_evaluation;
    }

    public int getService_item() {
        return service_item;
    }

    public String getService_plan_time() {
        return service_plan_time;
    }

    public int getService_type() {
        return service_type;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public void setCreate_operator_id(int create_operator_id) {
        this.create_operator_id = create_operator_id;
    }

    public void setDistribution_community(String distribution_community) {
        this.distribution_community = distribution_community;
    }

    public void setDistribution_street(String distribution_street) {
        this.distribution_street = distribution_street;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setOrder_level(int order_level) {
        this.order_level = order_level;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_note(String order_note) {
        this.order_note = order_note;
    }

    public void setOrder_noti_receiver_type(int order_noti_receiver_type) {
        this.order_noti_receiver_type = order_noti_receiver_type;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    /**
     * Stores any int, including 0 or negative values, without a check. The default of 1 is lost
     * once this is called.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Stores any int without a check, so a size of 0 or below is kept as given.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPay_status(int pay_status) {
        this.pay_status = pay_status;
    }

    public void setPay_way(int pay_way) {
        this.pay_way = pay_way;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setService_evaluation(String service_evaluation) {
        this.service_evaluation = service_evaluation;
    }

    public void setService_item(int service_item) {
        this.service_item = service_item;
    }

    public void setService_plan_time(String service_plan_time) {
        this.service_plan_time = service_plan_time;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }
}
