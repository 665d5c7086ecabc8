/*
 * Wraps a list of CareWorkerInfo. The same list reference is stored and returned without copying,
 * so a change made through it is seen by every holder.
 */
package com.renbenix.plugin.substitute.entity;

import java.util.List;

public class CareWorkerListBean {
    private List<CareWorkerInfo> staffList;


    public List<CareWorkerInfo> getStaffList() {
        return staffList;
    }


    public void setStaffList(List<CareWorkerInfo> staffList) {
        this.staffList = staffList;
    }

    public CareWorkerListBean() {
        super();
    }

    public CareWorkerListBean(List<CareWorkerInfo> staffList){
        super();
        this.staffList=staffList;
    }
}
