package com.renbenix.plugin.substitute.entity;

/**
 * Holds one long-term care plan for a cared-for person: the chosen institution and nurse, the
 * start and end dates, the weekly service count, the monthly allowance choice, one planned time
 * for each weekday, a note, a status and the operator who made the plan. Each field is a bare
 * getter/setter pair with no validation, so ids and counts read 0 and Strings read null until set.
 * Dates and times are plain Strings, so this class checks neither their format nor their order.
 */
public class LongCarePlan {
    private long id;//主键
    private long people_id;//被照料人ID
    /**
     * The institution and the nurse are each held as an id plus a name. Setting one id does not
     * update the matching name, so both must be set together.
     */
    private long lcp_staff_id;//所属护理机构ID
    private String lcp_staff_name;//所属护理机构名
    private long lcp_nurse_id;//选定的护士ID
    private String lcp_nurse_name;//选定的护士名
    /**
     * The start and end dates are independent Strings, and nothing here checks that the end does
     * not come before the start.
     */
    private String lcp_start_date;//照护开始日期
    private String lcp_end_date;//照护结束日期
    private String lcp_plan_make_time;//计划制定时间
    /**
     * This count is stored apart from the seven day slots below. Setting it to 3, for example,
     * neither fills nor clears any lcp_time_N, so keeping the two in step is up to the caller.
     */
    private int lcp_service_times;//每周服务次数
    private int lcp_allowance_choice;//每月补贴

    /**
     * The days run from 1 for Monday to 7 for Sunday, so lcp_time_7 is Sunday. A day with no
     * planned time stays null.
     */
    private String lcp_time_1;//周一计划时间
    private String lcp_time_2;//周二计划时间
    private String lcp_time_3;//周三计划时间
    private String lcp_time_4;//周四计划时间
    private String lcp_time_5;//周五计划时间
    private String lcp_time_6;//周六计划时间
    private String lcp_time_7;//周日计划时间

    private String lcp_note;//照护计划备注
    private int lcp_service_status;//照护服务状态
    /**
     * The operator id and name are independent fields, and setting one leaves the other unchanged.
     */
    private long operator_id;//操作人ID（家属）
    private String operator_name;//操作人姓名

    public long getId() {
        return id;
    }

    public int getLcp_allowance_choice() {
        return lcp_allowance_choice;
    }

    public String getLcp_end_date() {
        return lcp_end_date;
    }

    public String getLcp_note() {
        return lcp_note;
    }

    public long getLcp_nurse_id() {
        return lcp_nurse_id;
    }

    public String getLcp_nurse_name() {
        return lcp_nurse_name;
    }

    public String getLcp_plan_make_time() {
        return lcp_plan_make_time;
    }

    public int getLcp_service_status() {
        return lcp_service_status;
    }

    public int getLcp_service_times() {
        return lcp_service_times;
    }

    public long getLcp_staff_id() {
        return lcp_staff_id;
    }

    public String getLcp_staff_name() {
        return lcp_staff_name;
    }

    public String getLcp_start_date() {
        return lcp_start_date;
    }

    public String getLcp_time_1() {
        return lcp_time_1;
    }

    public String getLcp_time_2() {
        return lcp_time_2;
    }

    public String getLcp_time_3() {
        return lcp_time_3;
    }

    public String getLcp_time_4() {
        return lcp_time_4;
    }

    public String getLcp_time_5() {
        return lcp_time_5;
    }

    public String getLcp_time_6() {
        return lcp_time_6;
    }

    public String getLcp_time_7() {
        return lcp_time_7;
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

    public void setId(long id) {
        this.id = id;
    }

    public void setLcp_allowance_choice(int lcp_allowance_choice) {
        this.lcp_allowance_choice = lcp_allowance_choice;
    }

    public void setLcp_end_date(String lcp_end_date) {
        this.lcp_end_date = lcp_end_date;
    }

    public void setLcp_note(String lcp_note) {
        this.lcp_note = lcp_note;
    }

    public void setLcp_nurse_id(long lcp_nurse_id) {
        this.lcp_nurse_id = lcp_nurse_id;
    }

    public void setLcp_nurse_name(String lcp_nurse_name) {
        this.lcp_nurse_name = lcp_nurse_name;
    }

    public void setLcp_plan_make_time(String lcp_plan_make_time) {
        this.lcp_plan_make_time = lcp_plan_make_time;
    }

    public void setLcp_service_status(int lcp_service_status) {
        this.lcp_service_status = lcp_service_status;
    }

    public void setLcp_service_times(int lcp_service_times) {
        this.lcp_service_times = lcp_service_times;
    }

    public void setLcp_staff_id(long lcp_staff_id) {
        this.lcp_staff_id = lcp_staff_id;
    }

    public void setLcp_staff_name(String lcp_staff_name) {
        this.lcp_staff_name = lcp_staff_name;
    }

    public void setLcp_start_date(String lcp_start_date) {
        this.lcp_start_date = lcp_start_date;
    }

    public void setLcp_time_1(String lcp_time_1) {
        this.lcp_time_1 = lcp_time_1;
    }

    public void setLcp_time_2(String lcp_time_2) {
        this.lcp_time_2 = lcp_time_2;
    }

    public void setLcp_time_3(String lcp_time_3) {
        this.lcp_time_3 = lcp_time_3;
    }

    public void setLcp_time_4(String lcp_time_4) {
        this.lcp_time_4 = lcp_time_4;
    }

    public void setLcp_time_5(String lcp_time_5) {
        this.lcp_time_5 = lcp_time_5;
    }

    public void setLcp_time_6(String lcp_time_6) {
        this.lcp_time_6 = lcp_time_6;
    }

    public void setLcp_time_7(String lcp_time_7) {
        this.lcp_time_7 = lcp_time_7;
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

}
