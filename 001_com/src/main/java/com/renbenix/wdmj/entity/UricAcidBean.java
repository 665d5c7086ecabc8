/*
 * Holds one check record with the same fields as TemperatureIndexBean: record, resident and device
 * identifiers, location, time strings, two flags, an input type, and a reading nested under
 * checkData. Here the reading is reached as getCheckData().getUs().getValue(), and each step is
 * null until set. The nested types belong to this class alone, so they cannot be swapped with the
 * like-named types in the other beans.
 */
package com.renbenix.wdmj.entity;

public class UricAcidBean{

    private String uuid;
    private String residentUuid;
    private String deviceUuid;
    /**
     * Null until setCheckData runs. getCheckData returns the stored object, so setting its us
     * field through the getter changes this bean.
     */
    private CheckDataBean checkData;
    private InputTypeBean inputType;
    /**
     * An int that defaults to 0 when unset. checkLocation is a separate free string, and no link
     * is kept between the two.
     */
    private int deviceCheckLocation;
    private String checkLocation;
    private String checkTime;
    private String createTime;
    private String updateTime;
    /**
     * Both flags are primitives and start false. isDeleted is read through isIsDeleted and written
     * through setIsDeleted.
     */
    private boolean isDeleted;
    private boolean errorFlag;

    public String getUuid() {
        return uuid;
    }

    public String getResidentUuid() {
        return residentUuid;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public CheckDataBean getCheckData() {
        return checkData;
    }

    public InputTypeBean getInputType() {
        return inputType;
    }

    public int getDeviceCheckLocation() {
        return deviceCheckLocation;
    }

    public String getCheckLocation() {
        return checkLocation;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public boolean isIsDeleted() {
        return isDeleted;
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setResidentUuid(String residentUuid) {
        this.residentUuid = residentUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setCheckData(CheckDataBean checkData) {
        this.checkData = checkData;
    }

    public void setInputType(InputTypeBean inputType) {
        this.inputType = inputType;
    }

    public void setDeviceCheckLocation(int deviceCheckLocation) {
        this.deviceCheckLocation = deviceCheckLocation;
    }

    public void setCheckLocation(String checkLocation) {
        this.checkLocation = checkLocation;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    public static class CheckDataBean {

        /**
         * The only field of the check data. A record without a reading leaves it null, so callers
         * reading the value must test it first.
         */
        private UsBean us;

        public UsBean getUs() {
            return us;
        }

        public void setUs(UsBean us) {
            this.us = us;
        }

        public static class UsBean {

            private String unit;
            /**
             * A primitive double. An unset value reads 0.0, which cannot be told apart from a
             * measured zero, and the unit string is never applied to it.
             */
            private double value;

            public String getUnit() {
                return unit;
            }

            public double getValue() {
                return value;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public void setValue(double value) {
                this.value = value;
            }
        }
    }

    /**
     * A separate class from the InputTypeBean classes of TemperatureIndexBean and WHRIndexBean,
     * though it has the same four string fields. Values cannot move between them without copying
     * each field.
     */
    public static class InputTypeBean {

        private String system;
        private String code;
        private String display;
        private String systemName;

        public String getSystem() {
            return system;
        }

        public String getCode() {
            return code;
        }

        public String getDisplay() {
            return display;
        }

        public String getSystemName() {
            return systemName;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public void setSystemName(String systemName) {
            this.systemName = systemName;
        }
    }
}
