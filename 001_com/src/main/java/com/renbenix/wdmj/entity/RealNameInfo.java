/*
 * Holds a reply with code, msg, a success flag and one InfoBean. The InfoBean carries idcard,
 * name, status and its own msg. Values are stored as given, with no cross-checks.
 */
package com.renbenix.wdmj.entity;

public class RealNameInfo {

    private int code;
    /**
     * null until setInfo is called, so getInfo().getName() needs a null check first.
     */
    private InfoBean info;
    private String msg;
    /**
     * A boolean that defaults to false when never set. It is read through isSuccess, following the
     * JavaBeans naming for booleans, and nothing ties it to code.
     */
    private boolean success;

    public int getCode() {
        return code;
    }

    public InfoBean getInfo() {
        return info;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class InfoBean {

        private String idcard;
        /**
         * A separate field from the outer msg, so the two can hold different text.
         */
        private String msg;
        private String name;
        private int status;

        public String getIdcard() {
            return idcard;
        }

        public String getMsg() {
            return msg;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public void setIdcard(String idcard) {
            this.idcard = idcard;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
