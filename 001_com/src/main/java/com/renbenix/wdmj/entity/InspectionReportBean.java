/*
 * Wraps a reply of code, msg, total and a list of ResultBean rows, where each row holds seven
 * String fields and one long. It is data only, so callers do all null checks and any
 * interpretation of the values.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class InspectionReportBean {

    private int code;
    private String msg;
    private List<ResultBean> result;
    /**
     * total is stored apart from result, and nothing here keeps it equal to result.size().
     */
    private int total;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public int getTotal() {
        return total;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested row type, so it can be created or filled without an InspectionReportBean
     * instance.
     */
    public static class ResultBean {

        private String wdid;
        private String account;
        /**
         * The only numeric field in ResultBean is a long, so values past the int range fit. It
         * reads 0L when unset, while every String field reads null.
         */
        private long createTime;
        private String sqrq;
        private String jyrq;
        private String bgdlb;
        private String bgdlbbmmc;
        private String yymc;

        public String getAccount() {
            return account;
        }

        public String getBgdlb() {
            return bgdlb;
        }

        public String getBgdlbbmmc() {
            return bgdlbbmmc;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getJyrq() {
            return jyrq;
        }

        public String getSqrq() {
            return sqrq;
        }

        public String getWdid() {
            return wdid;
        }

        public String getYymc() {
            return yymc;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setBgdlb(String bgdlb) {
            this.bgdlb = bgdlb;
        }

        public void setBgdlbbmmc(String bgdlbbmmc) {
            this.bgdlbbmmc = bgdlbbmmc;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setJyrq(String jyrq) {
            this.jyrq = jyrq;
        }

        public void setSqrq(String sqrq) {
            this.sqrq = sqrq;
        }

        public void setWdid(String wdid) {
            this.wdid = wdid;
        }

        public void setYymc(String yymc) {
            this.yymc = yymc;
        }
    }
}
