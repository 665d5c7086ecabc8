package com.renbenix.wdmj.entity;

/**
 * A weight/BMI reading of the health API.
 */
public class BodyMassBean {
    private String checkTime;
    private BodyMassIndexBean bodyMassIndex;

    public BodyMassIndexBean getBodyMassIndex() {
        return bodyMassIndex;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public static class BodyMassIndexBean {
        private ValueBean weight;
        private ValueBean bmi;

        public ValueBean getBmi() {
            return bmi;
        }

        public ValueBean getWeight() {
            return weight;
        }
    }

    public static class ValueBean {
        private double value;

        public double getValue() {
            return value;
        }
    }
}
