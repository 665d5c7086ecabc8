/*
 * Describes a plan with an id, code, resident UUID, make date, make doctor and status, plus a list
 * of PlanMakeListBean entries. Each entry has five String fields. There are accessors only, so the
 * bean keeps what it is given and unset fields read null or 0.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class MonitorPlan {

    /**
     * planId and status are ints that read 0 when never set, and no named status values are
     * defined here.
     */
    private int planId;
    private String planCode;
    private String residentUuid;
    /**
     * The make date is held as text and never parsed, so a malformed value is stored without
     * error.
     */
    private String planMakeDate;
    private String planMakeDoctor;
    private int status;
    /**
     * null until setPlanMakeList is called. The setter keeps the caller's list object, so later
     * changes to that list show through getPlanMakeList().
     */
    private List<PlanMakeListBean> planMakeList;

    public String getPlanCode() {
        return planCode;
    }

    public int getPlanId() {
        return planId;
    }

    public String getPlanMakeDate() {
        return planMakeDate;
    }

    public String getPlanMakeDoctor() {
        return planMakeDoctor;
    }

    public List<PlanMakeListBean> getPlanMakeList() {
        return planMakeList;
    }

    public String getResidentUuid() {
        return residentUuid;
    }

    public int getStatus() {
        return status;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setPlanMakeDate(String planMakeDate) {
        this.planMakeDate = planMakeDate;
    }

    public void setPlanMakeDoctor(String planMakeDoctor) {
        this.planMakeDoctor = planMakeDoctor;
    }

    public void setPlanMakeList(List<PlanMakeListBean> planMakeList) {
        this.planMakeList = planMakeList;
    }

    public void setResidentUuid(String residentUuid) {
        this.residentUuid = residentUuid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Static nested class, so entries can be built on their own. All five fields are Strings with
     * no parsing, so any numeric use of messurePeriod or messurePeriodSpan needs the caller to
     * parse it and handle failures.
     */
    public static class PlanMakeListBean {

        private String messureType;
        private String messureTypeName;
        private String messurePeriod;
        private String messurePeriodSpan;
        private String messureTime;

        public String getMessurePeriod() {
            return messurePeriod;
        }

        public String getMessurePeriodSpan() {
            return messurePeriodSpan;
        }

        public String getMessureTime() {
            return messureTime;
        }

        public String getMessureType() {
            return messureType;
        }

        public String getMessureTypeName() {
            return messureTypeName;
        }

        public void setMessurePeriod(String messurePeriod) {
            this.messurePeriod = messurePeriod;
        }

        public void setMessurePeriodSpan(String messurePeriodSpan) {
            this.messurePeriodSpan = messurePeriodSpan;
        }

        public void setMessureTime(String messureTime) {
            this.messureTime = messureTime;
        }

        public void setMessureType(String messureType) {
            this.messureType = messureType;
        }

        public void setMessureTypeName(String messureTypeName) {
            this.messureTypeName = messureTypeName;
        }
    }
}
