/*
 * Holds one emergency contact's name and number. Both fields are Strings, so the class serializes
 * through Java's standard Serializable mechanism.
 */
package com.renbenix.plugin.substitute.entity;

import java.io.Serializable;

public class EmergencyContactsInfo implements Serializable {

    private String ECName;//姓名
    private String ECNumber;//电话
    public EmergencyContactsInfo() {
        super();
    }

    public String getECName() {
        return ECName;
    }

    public String getECNumber() {
        return ECNumber;
    }

    public void setECName(String ECName) {
        this.ECName = ECName;
    }

    public void setECNumber(String ECNumber) {
        this.ECNumber = ECNumber;
    }

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append(ECName);
        sb.append(",");
        sb.append(ECNumber);
        sb.append(";");
        return sb.toString();
    }

    public EmergencyContactsInfo(String name, String number){
        this.ECName=name;
        this.ECNumber=number;
    }
}
