package com.renbenix.wdmj.entity;

/**
 * A blood glucose reading of the health API.
 */
public class BloodGlucoseIndexBean {
    private String checkTime;
    private BloodGlucoseBean bloodGlucose;

    public BloodGlucoseBean getBloodGlucose() {
        return bloodGlucose;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public static class BloodGlucoseBean {
        private CheckTypeBean checkType;
        private GlucoseBean glucose;

        public CheckTypeBean getCheckType() {
            return checkType;
        }

        public GlucoseBean getGlucose() {
            return glucose;
        }
    }

    public static class CheckTypeBean {
        private String code;

        public String getCode() {
            return code;
        }
    }

    public static class GlucoseBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
