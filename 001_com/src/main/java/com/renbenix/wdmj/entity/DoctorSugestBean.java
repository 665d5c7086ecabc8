package com.renbenix.wdmj.entity;

/**
 * A doctor intervention record of the health API.
 */
public class DoctorSugestBean {
    private String interventionDoctor;
    private String messureType;
    private String interventionTime;
    private String interventionDetail;
    private String symptomatic;

    public String getInterventionDetail() {
        return interventionDetail;
    }

    public String getInterventionDoctor() {
        return interventionDoctor;
    }

    public String getInterventionTime() {
        return interventionTime;
    }

    public String getMessureType() {
        return messureType;
    }

    public String getSymptomatic() {
        return symptomatic;
    }
}
