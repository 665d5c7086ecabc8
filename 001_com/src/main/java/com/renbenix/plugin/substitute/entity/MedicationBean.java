/*
 * Describes one medication by its name, dose, the times it is taken and a free-text note.
 */
package com.renbenix.plugin.substitute.entity;

//用药
public class MedicationBean {
    private String name;//名字
    private String dose;//剂量
    /**
     * The array is stored and returned by reference, through both the constructor and the setter.
     * Editing the returned array therefore changes this bean.
     */
    private String[] medicationTimes;//用药时间
    private String note;

    public MedicationBean() {
        super();
    }
    public String getDose() {
        return dose;
    }

    public String[] getMedicationTimes() {
        return medicationTimes;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public void setMedicationTimes(String[] medicationTimes) {
        this.medicationTimes = medicationTimes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public MedicationBean(String name, String dose, String[] medicationTimes, String note) {
        this.name=name;
        this.dose=dose;
        this.medicationTimes=medicationTimes;
        this.note=note;
    }
}
