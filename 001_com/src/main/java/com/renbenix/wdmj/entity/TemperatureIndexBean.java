/*
 * Describes one check record. It holds identifiers for the record, resident and device, where and
 * when the check was taken, how it was entered, and a nested reading made of a unit and a numeric
 * value. The reading sits two levels down, at getCheckData().getTemperature().getValue(). Each
 * level is null until its setter runs, so callers must test checkData and temperature before
 * reading the value. Timestamps are stored as strings and never parsed here.
 */
package com.renbenix.wdmj.entity;

public class TemperatureIndexBean {

    private CheckDataBean checkData;
    private String checkLocation;
    private String checkTime;
    private String createTime;
    /**
     * An int that defaults to 0, separate from the string checkLocation. The two are set
     * independently, and nothing keeps them consistent.
     */
    private int deviceCheckLocation;
    private String deviceUuid;
    /**
     * Primitive booleans default to false, so an unset flag reads the same as one set to false.
     */
    private boolean errorFlag;
    private InputTypeBean inputType;
    private boolean isDeleted;
    private String residentUuid;
    private String updateTime;
    private String uuid;

    public CheckDataBean getCheckData() {
        return checkData;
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

    public int getDeviceCheckLocation() {
        return deviceCheckLocation;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public InputTypeBean getInputType() {
        return inputType;
    }

    public String getResidentUuid() {
        return residentUuid;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isErrorFlag() {
        return errorFlag;
    }

    /**
     * The field name already begins with "is", so the accessors are isIsDeleted and setIsDeleted.
     * Renaming either one changes the property name that bean tools derive from it.
     */
    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setCheckData(CheckDataBean checkData) {
        this.checkData = checkData;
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

    public void setDeviceCheckLocation(int deviceCheckLocation) {
        this.deviceCheckLocation = deviceCheckLocation;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setErrorFlag(boolean errorFlag) {
        this.errorFlag = errorFlag;
    }

    public void setInputType(InputTypeBean inputType) {
        this.inputType = inputType;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setResidentUuid(String residentUuid) {
        this.residentUuid = residentUuid;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public static class CheckDataBean {

        private TemperatureBean temperature;

        public TemperatureBean getTemperature() {
            return temperature;
        }

        public void setTemperature(TemperatureBean temperature) {
            this.temperature = temperature;
        }

        public static class TemperatureBean {

            private String unit;
            /**
             * A primitive double, so a value that was never set reads 0.0, the same as a real
             * zero. The unit string beside it is stored as given and never used to convert the
             * value.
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
     * Describes how the reading was entered, as four strings. They are kept as given, with no
     * lookup and no check that code and display agree.
     */
    public static class InputTypeBean {

        private String code;
        private String display;
        private String system;
        private String systemName;

        public String getCode() {
            return code;
        }

        public String getDisplay() {
            return display;
        }

        public String getSystem() {
            return system;
        }

        public String getSystemName() {
            return systemName;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public void setSystemName(String systemName) {
            this.systemName = systemName;
        }
    }
}
