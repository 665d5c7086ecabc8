/*
 * Wraps a reply of code, msg, total and a list of ResultBean rows, where each row has six String
 * fields and one long. It holds data only, with no checks, so unset fields read null or 0.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class MedicalRecordBean {

    private int code;
    private String msg;
    private List<ResultBean> result;
    /**
     * total is not derived from result; it can differ from result.size(), and result may be null
     * while total is nonzero.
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
     * Static nested row type; rows can be created on their own, without a MedicalRecordBean
     * instance.
     */
    public static class ResultBean {

        private String wdid;
        private String account;
        /**
         * Held as a long beside String fields such as jzrq, and nothing here converts between them
         * or keeps them consistent; an unset createTime reads 0L.
         */
        private long createTime;
        private String jzrq;
        private String yymc;
        private String jzksmc;
        private String jzlx;

        public String getAccount() {
            return account;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getJzksmc() {
            return jzksmc;
        }

        public String getJzlx() {
            return jzlx;
        }

        public String getJzrq() {
            return jzrq;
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

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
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

        public void setWdid(String wdid) {
            this.wdid = wdid;
        }

        public void setYymc(String yymc) {
            this.yymc = yymc;
        }
    }
}
