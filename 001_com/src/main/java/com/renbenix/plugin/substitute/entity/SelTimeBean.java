/*
 * Describes one selected time slot: a weeks number, its name, and start and end times kept as
 * strings.
 */
package com.renbenix.plugin.substitute.entity;

public class SelTimeBean {
    private int weeks;
    private String weeksName;
    private String startTime;
    private String endTime;
    public SelTimeBean() {
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getWeeks() {
        return weeks;
    }

    public String getWeeksName() {
        return weeksName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setWeeks(int weeks) {
        this.weeks = weeks;
    }

    public void setWeeksName(String weeksName) {
        this.weeksName = weeksName;
    }

    /**
     * Takes the arguments in field order. The times are stored as given, with no check that start
     * comes before end.
     */
    public SelTimeBean(int weeks, String weeksName, String startTime, String endTime) {
        this.weeks = weeks;
        this.weeksName = weeksName;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
