/*
 * Plain mutable holder for a name, a time and a list of drug names, where every setter stores its
 * argument as given.
 */
package com.renbenix.wdmj.entity;

import java.util.ArrayList;
import java.util.List;

public class HealthDrugResult {

    private String name;
    private String time;
    /**
     * Starts as an empty ArrayList, so getDrugnames returns a non-null list until setDrugnames is
     * passed null; the setter keeps the caller's list object itself.
     */
    private List<String> drugnames = new ArrayList<>();

    public List<String> getDrugnames() {

        return drugnames;
    }

    public String getName() {
        return name;
    }


    public String getTime() {
        return time;
    }

    public void setDrugnames(List<String> drugnames) {
        this.drugnames = drugnames;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setTime(String time) {
        this.time = time;
    }



}
