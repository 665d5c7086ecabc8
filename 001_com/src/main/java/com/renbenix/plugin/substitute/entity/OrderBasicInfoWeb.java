/*
 * Describes one order: identifiers, timing, product and pricing, staff, elder address, service,
 * refund, complaint, payment and dispatch state, plus a list of LongCareItem entries. Its getters
 * and setters copy values in and out without checks, except that getVisitCount turns a missing
 * count into 0 and setVisitCount has both an int and an Integer form. Each time is held twice, as
 * a Date and as a separate string, and nothing here keeps the two in step. Wrapper-typed fields
 * read null when unset, while primitive fields read 0.
 */
package com.renbenix.plugin.substitute.entity;

import java.util.Date;
import java.util.List;

/**
 * @description 订单基础信息
 **/

public class OrderBasicInfoWeb {

    /**
     * Package-private and kept as text. Nothing here derives it from isAfterSaleServiceExpired or
     * the other way round, so the two can disagree unless the caller sets both.
     */
    String afterSaleExpireTime;//售后服务过期时间
    /**
     * id and ppl_id are primitive long, so an object built without setting them reports 0 rather
     * than null.
     */
    private long id;
    private String order_no;    //订单号
    private Integer order_level;    //订单级别
    /**
     * Each Date field has a _str twin. Setting one leaves the other untouched, so a caller that
     * changes a Date must also set its string if both are read.
     */
    private Date service_completion_time;   //服务完成时间
    private String service_completion_time_str;   //服务完成时间for js
    private Date create_time;   //创建时间
    private String create_time_str;   //创建时间for js
    private Date service_plan_time;   //服务计划时间
    private String service_plan_time_str;   //服务计划时间for js
    private Date service_start_time;    //服务开始时间
    private String service_start_time_str;    //服务开始时间for js
    private Long product_id;    //商品ID
    private String product_picture; //商品图片
    private String product_name;    //商品名称
    /**
     * Nothing here checks that product_price times product_num matches amount. All three are
     * nullable and set independently.
     */
    private Double product_price;   //购买时商品价格
    private Integer product_num; //购买数量
    /**
     * amount and changed_amount are separate nullable Doubles. Nothing here falls back from one to
     * the other, so the caller decides which total applies.
     */
    private Double amount;  //下单时该订单总额
    private Double changed_amount;  //修改后总额
    private String change_amount_reason;  //调整金额原因
    /**
     * service_personnel_id is a nullable Long, so it holds null rather than 0 when it was never
     * set.
     */
    private Long service_personnel_id;  //服务人员ID
    private String service_personnel_name;  //服务人员姓名
    private String service_personnel_tel;   //服务人员联系方式
    /**
     * The three ppl_address parts are separate strings with no joined form here, so a caller that
     * needs one address must combine them.
     */
    private String ppl_address_l1;  //长者地址
    private String ppl_address_l2;  //长者地址
    private String ppl_address_l3;  //长者地址
    private String ppl_name;    //长者姓名
    private long ppl_id; //长者ID
    /**
     * service_type, service_item and order_level are nullable Integers kept beside the strings
     * service_type_name and service_item_name. Nothing here looks up a name from its id.
     */
    private Integer service_type;   //服务类型
    private String order_note;    //订单备注
    /**
     * refund_id and complain_id are nullable Longs, while refund_status and complaint_status are
     * ints that read 0 when unset. A fresh object therefore holds null ids with status 0.
     */
    Long refund_id;   //退款id
    int refund_status;//退款状态
    int complaint_status;//投诉状态
    Long complain_id;   //投诉id
    /**
     * service_evaluation is an Integer here, so it reads null until set.
     */
    private Integer service_evaluation;   //服务评价
    private String contact_phone;   //联系电话
    /**
     * order_type and deal_with_type are primitive, so they read 0 until set. By contrast, the
     * Integer fields order_status, pay_status and pay_way read null.
     */
    private int order_type;//订单类型
    /**
     * Kept as a double, so fractional durations are allowed, and an unset value reads 0.0.
     */
    double effective_service_duration;//实际服务时长
    private String create_operator_name;//创建人
    private Integer order_status;   //订单状态
    private Integer service_item;   //服务项目id
    private String service_item_name;   //服务项目名称
    private String service_type_name;   //服务类型名称
    /**
     * These three distribution strings are independent of the ppl_address parts. Nothing here
     * copies one set into the other.
     */
    private String distribution_community;  //小区名称
    private String distribution_street; //街道
    private String distribution_address;    //配送地址
    private Integer pay_status; //支付状态
    private Integer pay_way;    //支付方式
    private String undo_reason; //取消原因
    /**
     * order_text, order_audio_file and order_images_file are plain strings. This class neither
     * reads files nor checks the values.
     */
    private String order_text; //语音转文字
    private String order_audio_file; //订单语音
    private String order_images_file; //订单图片
    private int deal_with_type;

    /**
     * A fresh object holds 0 here, which matches neither CONFIG_ORDER_DISPATCH_ACCEPT_ENABLED_YES
     * (1) nor _NO (2). Code comparing against those constants therefore sees an unset switch as
     * neither on nor off.
     */
    int orderDispatchAcceptEnableConfig;//是否现在订单派发接单开关
    /**
     * Defaults to 0, which equals ORDER_DISPATCH_ACCEPT_STATUS_NO, so an object whose status was
     * never set reads as not yet accepted.
     */
    int dispatch_accept_status;//接单状态：0未接单、1接单
    /**
     * These static final int constants are compile-time values, so other classes that use them get
     * the numbers built in when they are compiled.
     */
    public static final int ORDER_DISPATCH_ACCEPT_STATUS_NO=0;//未接单
    public static final int ORDER_DISPATCH_ACCEPT_STATUS_YES=1;//接单
    public static final int CONFIG_ORDER_DISPATCH_ACCEPT_ENABLED_YES=1;//开启
    public static final int CONFIG_ORDER_DISPATCH_ACCEPT_ENABLED_NO=2;//关闭

    /**
     * A Boolean, so it has three states: true, false, and null for never set.
     */
    Boolean isAfterSaleServiceExpired;//是否过了售后服务期可申请退款
    /**
     * The list reference is stored and returned as given, with no copy. Edits made through the
     * getter's result change this order's list.
     */
    List<LongCareItem> itemList; //商品详情
    /**
     * An Integer so that a missing count can be stored. See getVisitCount for how null is read.
     */
    private Integer visitCount;

    public String getAfterSaleExpireTime() {
        return afterSaleExpireTime;
    }

    /**
     * Named getAfterSaleServiceExpired while the field is isAfterSaleServiceExpired, so bean tools
     * that derive property names from accessors see afterSaleServiceExpired.
     */
    public Boolean getAfterSaleServiceExpired() {
        return isAfterSaleServiceExpired;
    }

    /**
     * Returns null if amount was never set, and unboxing that result into a double throws
     * NullPointerException.
     */
    public Double getAmount() {
        return amount;
    }

    public String getChange_amount_reason() {
        return change_amount_reason;
    }

    public Double getChanged_amount() {
        return changed_amount;
    }

    public Long getComplain_id() {
        return complain_id;
    }

    public int getComplaint_status() {
        return complaint_status;
    }


    public String getContact_phone() {
        return contact_phone;
    }

    public String getCreate_operator_name() {
        return create_operator_name;
    }

    public Date getCreate_time() {
        return create_time;
    }

    public String getCreate_time_str() {
        return create_time_str;
    }

    public int getDeal_with_type() {
        return deal_with_type;
    }

    public int getDispatch_accept_status() {
        return dispatch_accept_status;
    }

    public String getDistribution_address() {
        return distribution_address;
    }

    public String getDistribution_community() {
        return distribution_community;
    }

    public String getDistribution_street() {
        return distribution_street;
    }

    public double getEffective_service_duration() {
        return effective_service_duration;
    }


    public long getId() {
        return id;
    }


    public List<LongCareItem> getItemList() {
        return itemList;
    }

    public int getOrderDispatchAcceptEnableConfig() {
        return orderDispatchAcceptEnableConfig;
    }

    public String getOrder_audio_file() {
        return order_audio_file;
    }

    public String getOrder_images_file() {
        return order_images_file;
    }

    public Integer getOrder_level() {
        return order_level;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getOrder_note() {
        return order_note;
    }

    public Integer getOrder_status() {
        return order_status;
    }

    public String getOrder_text() {
        return order_text;
    }

    public int getOrder_type() {
        return order_type;
    }

    public Integer getPay_status() {
        return pay_status;
    }

    public Integer getPay_way() {
        return pay_way;
    }

    public String getPpl_address_l1() {
        return ppl_address_l1;
    }

    public String getPpl_address_l2() {
        return ppl_address_l2;
    }

    public String getPpl_address_l3() {
        return ppl_address_l3;
    }

    public long getPpl_id() {
        return ppl_id;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public Long getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public Integer getProduct_num() {
        return product_num;
    }

    public String getProduct_picture() {
        return product_picture;
    }

    public Double getProduct_price() {
        return product_price;
    }

    public Long getRefund_id() {
        return refund_id;
    }

    public int getRefund_status() {
        return refund_status;
    }

    public Date getService_completion_time() {
        return service_completion_time;
    }

    public String getService_completion_time_str() {
        return service_completion_time_str;
    }

    public Integer getService_evaluation() {
        return service_evaluation;
    }

    public Integer getService_item() {
        return service_item;
    }

    public String getService_item_name() {
        return service_item_name;
    }

    public Long getService_personnel_id() {
        return service_personnel_id;
    }

    public String getService_personnel_name() {
        return service_personnel_name;
    }

    public String getService_personnel_tel() {
        return service_personnel_tel;
    }

    public Date getService_plan_time() {
        return service_plan_time;
    }

    public String getService_plan_time_str() {
        return service_plan_time_str;
    }

    public Date getService_start_time() {
        return service_start_time;
    }

    public String getService_start_time_str() {
        return service_start_time_str;
    }

    public Integer getService_type() {
        return service_type;
    }

    public String getService_type_name() {
        return service_type_name;
    }

    public String getUndo_reason() {
        return undo_reason;
    }

    /**
     * Unboxes visitCount to int and returns 0 when no count has been set.
     */
    public int getVisitCount() {
        return visitCount == null ? 0 : visitCount;
    }

    public void setAfterSaleExpireTime(String afterSaleExpireTime) {
        this.afterSaleExpireTime = afterSaleExpireTime;
    }

    /**
     * Assigns without this. because the parameter name differs from the field name
     * isAfterSaleServiceExpired.
     */
    public void setAfterSaleServiceExpired(Boolean afterSaleServiceExpired) {
        isAfterSaleServiceExpired = afterSaleServiceExpired;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setChange_amount_reason(String change_amount_reason) {
        this.change_amount_reason = change_amount_reason;
    }

    public void setChanged_amount(Double changed_amount) {
        this.changed_amount = changed_amount;
    }

    public void setComplain_id(Long complain_id) {
        this.complain_id = complain_id;
    }

    public void setComplaint_status(int complaint_status) {
        this.complaint_status = complaint_status;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public void setCreate_operator_name(String create_operator_name) {
        this.create_operator_name = create_operator_name;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public void setCreate_time_str(String create_time_str) {
        this.create_time_str = create_time_str;
    }

    public void setDeal_with_type(int deal_with_type) {
        this.deal_with_type = deal_with_type;
    }

    /**
     * Accepts any int. Values other than ORDER_DISPATCH_ACCEPT_STATUS_NO and _YES are stored as
     * given.
     */
    public void setDispatch_accept_status(int dispatch_accept_status) {
        this.dispatch_accept_status = dispatch_accept_status;
    }

    public void setDistribution_address(String distribution_address) {
        this.distribution_address = distribution_address;
    }

    public void setDistribution_community(String distribution_community) {
        this.distribution_community = distribution_community;
    }

    public void setDistribution_street(String distribution_street) {
        this.distribution_street = distribution_street;
    }

    public void setEffective_service_duration(double effective_service_duration) {
        this.effective_service_duration = effective_service_duration;
    }


    public void setId(long id) {
        this.id = id;
    }



    public void setItemList(List<LongCareItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * Accepts any int, including values other than 1 and 2. Nothing here limits it to the CONFIG_
     * constants.
     */
    public void setOrderDispatchAcceptEnableConfig(int orderDispatchAcceptEnableConfig) {
        this.orderDispatchAcceptEnableConfig = orderDispatchAcceptEnableConfig;
    }

    public void setOrder_audio_file(String order_audio_file) {
        this.order_audio_file = order_audio_file;
    }

    public void setOrder_images_file(String order_images_file) {
        this.order_images_file = order_images_file;
    }

    public void setOrder_level(Integer order_level) {
        this.order_level = order_level;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setOrder_note(String order_note) {
        this.order_note = order_note;
    }

    public void setOrder_status(Integer order_status) {
        this.order_status = order_status;
    }

    public void setOrder_text(String order_text) {
        this.order_text = order_text;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }

    public void setPay_status(Integer pay_status) {
        this.pay_status = pay_status;
    }

    public void setPay_way(Integer pay_way) {
        this.pay_way = pay_way;
    }

    public void setPpl_address_l1(String ppl_address_l1) {
        this.ppl_address_l1 = ppl_address_l1;
    }

    public void setPpl_address_l2(String ppl_address_l2) {
        this.ppl_address_l2 = ppl_address_l2;
    }

    public void setPpl_address_l3(String ppl_address_l3) {
        this.ppl_address_l3 = ppl_address_l3;
    }

    public void setPpl_id(long ppl_id) {
        this.ppl_id = ppl_id;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_num(Integer product_num) {
        this.product_num = product_num;
    }

    public void setProduct_picture(String product_picture) {
        this.product_picture = product_picture;
    }

    public void setProduct_price(Double product_price) {
        this.product_price = product_price;
    }

    public void setRefund_id(Long refund_id) {
        this.refund_id = refund_id;
    }

    public void setRefund_status(int refund_status) {
        this.refund_status = refund_status;
    }

    public void setService_completion_time(Date service_completion_time) {
        this.service_completion_time = service_completion_time;
    }

    public void setService_completion_time_str(String service_completion_time_str) {
        this.service_completion_time_str = service_completion_time_str;
    }

    public void setService_evaluation(Integer service_evaluation) {
        this.service_evaluation = service_evaluation;
    }

    public void setService_item(Integer service_item) {
        this.service_item = service_item;
    }

    public void setService_item_name(String service_item_name) {
        this.service_item_name = service_item_name;
    }

    public void setService_personnel_id(Long service_personnel_id) {
        this.service_personnel_id = service_personnel_id;
    }

    public void setService_personnel_name(String service_personnel_name) {
        this.service_personnel_name = service_personnel_name;
    }

    public void setService_personnel_tel(String service_personnel_tel) {
        this.service_personnel_tel = service_personnel_tel;
    }

    public void setService_plan_time(Date service_plan_time) {
        this.service_plan_time = service_plan_time;
    }

    public void setService_plan_time_str(String service_plan_time_str) {
        this.service_plan_time_str = service_plan_time_str;
    }

    public void setService_start_time(Date service_start_time) {
        this.service_start_time = service_start_time;
    }

    public void setService_start_time_str(String service_start_time_str) {
        this.service_start_time_str = service_start_time_str;
    }

    public void setService_type(Integer service_type) {
        this.service_type = service_type;
    }

    public void setService_type_name(String service_type_name) {
        this.service_type_name = service_type_name;
    }

    public void setUndo_reason(String undo_reason) {
        this.undo_reason = undo_reason;
    }

    /**
     * For a primitive argument such as setVisitCount(3), the compiler picks this overload, because
     * an exact int match is preferred over boxing to Integer. The value is then boxed into the
     * field.
     */
    public void setVisitCount(int count) {
        this.visitCount = count;
    }

    /**
     * The only overload that can store null, which getVisitCount later reads as 0.
     */
    public void setVisitCount(Integer visitCount) {
        this.visitCount = visitCount;
    }
}
