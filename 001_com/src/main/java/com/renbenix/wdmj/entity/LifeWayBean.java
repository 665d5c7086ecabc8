/*
 * Flat record of five int fields and three String fields, with accessors only and no validation.
 */
package com.renbenix.wdmj.entity;

public class LifeWayBean {

    /**
     * The int fields default to 0, so an unset value and an explicit 0 cannot be told apart, while
     * the String fields read null when unset.
     */
    private int smzt;
    private int shxw;
    private int ydxg;
    private int ysxg;
    /**
     * Kept as text; the bean does not parse or check it, so any ordering or date arithmetic is
     * left to the caller.
     */
    private String reportDate;
    private String recommend;
    private int xlzt;
    private String reportCode;

    public String getRecommend() {
        return recommend;
    }

    public String getReportCode() {
        return reportCode;
    }

    public String getReportDate() {
        return reportDate;
    }

    public int getShxw() {
        return shxw;
    }

    public int getSmzt() {
        return smzt;
    }

    public int getXlzt() {
        return xlzt;
    }

    public int getYdxg() {
        return ydxg;
    }

    public int getYsxg() {
        return ysxg;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setReportCode(String reportCode) {
        this.reportCode = reportCode;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public void setShxw(int shxw) {
        this.shxw = shxw;
    }

    public void setSmzt(int smzt) {
        this.smzt = smzt;
    }

    public void setXlzt(int xlzt) {
        this.xlzt = xlzt;
    }

    public void setYdxg(int ydxg) {
        this.ydxg = ydxg;
    }

    public void setYsxg(int ysxg) {
        this.ysxg = ysxg;
    }
}
