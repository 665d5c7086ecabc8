/*
 * Holds one check record with the same identifier, location, time, flag and input-type fields as
 * the other index beans. Its measurement is a group of three: waist, hip and a ratio, each made of
 * a unit string and a value. The three are stored independently: setting waist or hip never
 * updates whr, and no value is checked against the others. Every nested object is null until set,
 * so reading getWaistHipRatio().getWhr().getValue() needs null checks at both levels.
 */
package com.renbenix.wdmj.entity;

public class WHRIndexBean{

    private String uuid;
    private String residentUuid;
    private String deviceUuid;
    /**
     * Null until set. The getter hands back the stored object, so setting a measurement through it
     * changes this record.
     */
    private WaistHipRatioBean waistHipRatio;
    private InputTypeBean inputType;
    /**
     * An int that defaults to 0, kept apart from the string checkLocation. Nothing ties the two
     * together.
     */
    private int deviceCheckLocation;
    private String checkLocation;
    private String checkTime;
    private String createTime;
    private String updateTime;
    /**
     * Primitives default to false. The deleted flag's accessors are isIsDeleted and setIsDeleted,
     * because the field name already starts with "is".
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

    public WaistHipRatioBean getWaistHipRatio() {
        return waistHipRatio;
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

    public void setWaistHipRatio(WaistHipRatioBean waistHipRatio) {
        this.waistHipRatio = waistHipRatio;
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

    /**
     * Grouping object for the three measurements. Any of waist, hip or whr may be null
     * independently; for example, a record can carry only whr.
     */
    public static class WaistHipRatioBean {

        private WaistBean waist;
        private HipBean hip;
        private WhrBean whr;

        public WaistBean getWaist() {
            return waist;
        }

        public HipBean getHip() {
            return hip;
        }

        public WhrBean getWhr() {
            return whr;
        }

        public void setWaist(WaistBean waist) {
            this.waist = waist;
        }

        public void setHip(HipBean hip) {
            this.hip = hip;
        }

        public void setWhr(WhrBean whr) {
            this.whr = whr;
        }

        /**
         * Each measurement pairs a unit string with a value (an int, the ratio a double). The unit
         * is never applied or converted here.
         */
        public static class WaistBean {

            private String unit;
            /**
             * Whole numbers only: a fractional waist such as 80.5 cannot be stored, because the
             * setter takes an int.
             */
            private int value;

            public String getUnit() {
                return unit;
            }

            public int getValue() {
                return value;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        public static class HipBean {

            private String unit;
            /**
             * An int, like waist. A caller deriving the ratio from these two must divide in
             * floating point: 80 / 100 in int arithmetic gives 0, while (double) 80 / 100 gives
             * 0.8.
             */
            private int value;

            public String getUnit() {
                return unit;
            }

            public int getValue() {
                return value;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }

        public static class WhrBean {

            private String unit;
            /**
             * A double, unlike waist and hip, and it is set on its own. An unset ratio reads 0.0,
             * and nothing here recomputes it from waist and hip.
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
     * Has the same four strings as the other beans' input types but is a distinct class. An
     * instance taken from TemperatureIndexBean cannot be passed to setInputType here.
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
