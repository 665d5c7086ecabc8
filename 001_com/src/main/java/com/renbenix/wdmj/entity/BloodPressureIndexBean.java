package com.renbenix.wdmj.entity;

/**
 * A blood pressure reading of the health API.
 */
public class BloodPressureIndexBean {
    private String checkTime;
    private BloodPressureBean bloodPressure;

    public BloodPressureBean getBloodPressure() {
        return bloodPressure;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public static class BloodPressureBean {
        private ValueBean systolic;
        private ValueBean diastolic;

        public ValueBean getDiastolic() {
            return diastolic;
        }

        public ValueBean getSystolic() {
            return systolic;
        }
    }

    public static class ValueBean {
        private float value;

        public float getValue() {
            return value;
        }
    }
}
