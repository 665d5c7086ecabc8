/*
 * Holds the shared record of one person: identity, contact, address and community, type codes, a
 * push URL and a provider flag. PeopleCard extends it, so every field here is part of that class
 * too. No method checks or derives anything. Each setter stores its argument as given, and each
 * getter returns the stored value.
 */
package com.renbenix.plugin.substitute.entity;

public class PeopleBase {

    /**
     * The fields are protected, not private, so subclasses such as PeopleCard can read and write
     * them directly without the setters. age is stored on its own and is never computed from
     * ppl_birth.
     */
    protected int age;
    protected long id;
    protected String ppl_IDnumber;
    /**
     * Each of the two names has its own code field: this one has ppl_address_l3_1_code, and
     * ppl_community has ppl_community_code. Each name and code are set separately, and nothing
     * keeps them in step.
     */
    protected String ppl_address_l3_1;
    protected long ppl_address_l3_1_code;
    protected String ppl_api_push_url;
    protected String ppl_birth;
    protected String ppl_community;
    protected long ppl_community_code;
    /**
     * Gender, type and sub-type are plain int codes. Their setters accept any int, and each reads
     * 0 until set.
     */
    protected int ppl_gender;
    /**
     * Stored as given, so a negative or zero count is kept as is.
     */
    protected int ppl_max_people_count;
    protected String ppl_name;
    protected String ppl_photo;
    protected String ppl_tel;
    protected int ppl_type;
    protected int ppl_type_sub;
    protected int service_provider_flag;

    /**
     * Leaves every field at its default: 0 for the numbers and null for the Strings.
     */
    public PeopleBase() {
    }

    public int getAge() {
        return age;
    }

    public long getId() {
        return id;
    }

    public String getPpl_IDnumber() {
        return ppl_IDnumber;
    }

    public String getPpl_address_l3_1() {
        return ppl_address_l3_1;
    }

    public long getPpl_address_l3_1_code() {
        return ppl_address_l3_1_code;
    }

    public String getPpl_api_push_url() {
        return ppl_api_push_url;
    }

    public String getPpl_birth() {
        return ppl_birth;
    }

    public String getPpl_community() {
        return ppl_community;
    }

    public long getPpl_community_code() {
        return ppl_community_code;
    }

    public int getPpl_gender() {
        return ppl_gender;
    }

    public int getPpl_max_people_count() {
        return ppl_max_people_count;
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

    public void setPpl_address_l3_1_code(long ppl_address_l3_1_code) {
        this.ppl_address_l3_1_code = ppl_address_l3_1_code;
    }

    public void setPpl_api_push_url(String ppl_api_push_url) {
        this.ppl_api_push_url = ppl_api_push_url;
    }

    public void setPpl_birth(String ppl_birth) {
        this.ppl_birth = ppl_birth;
    }

    public void setPpl_community(String ppl_community) {
        this.ppl_community = ppl_community;
    }

    public void setPpl_community_code(long ppl_community_code) {
        this.ppl_community_code = ppl_community_code;
    }

    public void setPpl_gender(int ppl_gender) {
        this.ppl_gender = ppl_gender;
    }

    public void setPpl_max_people_count(int ppl_max_people_count) {
        this.ppl_max_people_count = ppl_max_people_count;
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
