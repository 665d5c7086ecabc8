package com.renbenix.wdmj.entity;

/**
 * A blood oxygen reading of the health API.
 */
public class BloodOxygenIndexBean {
    private String checkTime;
    private BloodOxygenBean bloodOxygen;

    public BloodOxygenBean getBloodOxygen() {
        return bloodOxygen;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public static class BloodOxygenBean {
        private OxygenSaturationBean oxygenSaturation;

        public OxygenSaturationBean getOxygenSaturation() {
            return oxygenSaturation;
        }
    }

    public static class OxygenSaturationBean {
        private float value;

        public float getValue() {
            return value;
        }
    }
}
