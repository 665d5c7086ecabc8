/*
 * Plain person record whose fields are protected, so subclasses such as PeopleInfoApp reach them
 * directly. It has only getters and setters, each reading or writing one field without checks or
 * conversion.
 */
package com.renbenix.plugin.substitute.common;

public class PeopleBase {
    protected long id;
    /**
     * ppl_type and ppl_type_sub are bare ints; no constants for their values are defined here.
     */
    protected int ppl_type;
    protected int ppl_type_sub;
    protected String ppl_IDnumber;
    protected String ppl_name;
    protected String ppl_photo;

    protected int ppl_gender;
    /**
     * Birth is kept as a String and age as a separate int. Neither setter updates the other, so
     * the two agree only if callers keep them in step.
     */
    protected String ppl_birth;

    protected int age;
    protected String ppl_tel;
    protected String ppl_address_l3_1;
    protected String ppl_address_l4;
    //小区
    protected String ppl_community;
    /**
     * Like the other int fields, this flag and ppl_busy_status read 0 until they are set.
     */
    protected int service_provider_flag;
    //服务人员忙碌状态
    protected int ppl_busy_status;

    public int getAge() {
        return age;
    }

    /**
     * id is a long and stays 0 until setId is called.
     */
    public long getId() {
        return id;
    }

    public String getPpl_IDnumber() {
        return ppl_IDnumber;
    }

    public String getPpl_address_l3_1() {
        return ppl_address_l3_1;
    }

    public String getPpl_address_l4() {
        return ppl_address_l4;
    }

    public String getPpl_birth() {
        return ppl_birth;
    }

    public int getPpl_busy_status() {
        return ppl_busy_status;
    }

    public String getPpl_community() {
        return ppl_community;
    }

    public int getPpl_gender() {
        return ppl_gender;
    }

    public String getPpl_name() {
        return ppl_name;
    }

    public String getPpl_photo() {
        return ppl_photo;
    }

    public String getPpl_tel() {
        return ppl_tel;
    }

    public int getPpl_type() {
        return ppl_type;
    }

    public int getPpl_type_sub() {
        return ppl_type_sub;
    }

    public int getService_provider_flag() {
        return service_provider_flag;
    }

    /**
     * Any int is accepted, including negative values.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPpl_IDnumber(String ppl_IDnumber) {
        this.ppl_IDnumber = ppl_IDnumber;
    }

    public void setPpl_address_l3_1(String ppl_address_l3_1) {
        this.ppl_address_l3_1 = ppl_address_l3_1;
    }

    public void setPpl_address_l4(String ppl_address_l4) {
        this.ppl_address_l4 = ppl_address_l4;
    }

    public void setPpl_birth(String ppl_birth) {
        this.ppl_birth = ppl_birth;
    }

    public void setPpl_busy_status(int ppl_busy_status) {
        this.ppl_busy_status = ppl_busy_status;
    }

    public void setPpl_community(String ppl_community) {
        this.ppl_community = ppl_community;
    }

    public void setPpl_gender(int ppl_gender) {
        this.ppl_gender = ppl_gender;
    }

    public void setPpl_name(String ppl_name) {
        this.ppl_name = ppl_name;
    }

    public void setPpl_photo(String ppl_photo) {
        this.ppl_photo = ppl_photo;
    }

    public void setPpl_tel(String ppl_tel) {
        this.ppl_tel = ppl_tel;
    }

    public void setPpl_type(int ppl_type) {
        this.ppl_type = ppl_type;
    }

    public void setPpl_type_sub(int ppl_type_sub) {
        this.ppl_type_sub = ppl_type_sub;
    }

    public void setService_provider_flag(int service_provider_flag) {
        this.service_provider_flag = service_provider_flag;
    }
}
