/*
 * Wraps a reply made of code, msg, total and a list of ResultBean rows, where each row holds five
 * String fields. It has accessors only, so nothing is checked or derived, and any field never set
 * reads null or 0.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class HealthRecordDetailBean {

    private int code;
    private String msg;
    private List<ResultBean> result;
    /**
     * Nothing here keeps total equal to result.size(), so the two can differ, and result can be
     * null while total is nonzero.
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
     * Declared static, so a row can be built with new HealthRecordDetailBean.ResultBean() without
     * an outer instance.
     */
    public static class ResultBean {

        private String yymc;
        private String jzrq;
        private String jzksmc;
        private String jzlx;
        private String jzzdsm;

        public String getJzksmc() {
            return jzksmc;
        }

        public String getJzlx() {
            return jzlx;
        }

        public String getJzrq() {
            return jzrq;
        }

        public String getJzzdsm() {
            return jzzdsm;
        }

        public String getYymc() {
            return yymc;
        }

        public void setJzksmc(String jzksmc) {
            this.jzksmc = jzksmc;
        }

        public void setJzlx(String jzlx) {
            this.jzlx = jzlx;
        }

        public void setJzrq(String jzrq) {
            this.jzrq = jzrq;
        }

        public void setJzzdsm(String jzzdsm) {
            this.jzzdsm = jzzdsm;
        }

        public void setYymc(String yymc) {
            this.yymc = yymc;
        }
    }
}
