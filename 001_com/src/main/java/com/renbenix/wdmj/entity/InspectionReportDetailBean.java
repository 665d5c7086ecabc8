/*
 * Nests three levels: the reply holds a list of ResultBean, and each ResultBean holds one BtBean
 * plus a list of ZbBean. One value is read through getResult().get(i).getZb().get(j).getJczbmc().
 * No level is set up front, so result, bt, zb and each list element can be null and need a check
 * before the next call.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class InspectionReportDetailBean {

    private int code;
    private String msg;
    /**
     * null until setResult is called; an empty list and null are different states, and only null
     * makes getResult().size() throw.
     */
    private List<ResultBean> result;
    /**
     * Stored apart from result, and nothing here keeps it equal to result.size().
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
     * Each row pairs one bt with a list of zb entries, so the same BtBean values apply to every
     * ZbBean in that row's list.
     */
    public static class ResultBean {

        private BtBean bt;
        /**
         * null until setZb is called, so iterating getZb() on an unset row throws
         * NullPointerException; after setZb(new ArrayList<>()) the same loop runs zero times.
         */
        private List<ZbBean> zb;

        /**
         * Returns null until setBt is called.
         */
        public BtBean getBt() {
            return bt;
        }

        public List<ZbBean> getZb() {
            return zb;
        }

        public void setBt(BtBean bt) {
            this.bt = bt;
        }

        /**
         * Stores the caller's list object itself, so adding to that list afterwards also changes
         * what getZb() returns.
         */
        public void setZb(List<ZbBean> zb) {
            this.zb = zb;
        }

        /**
         * Sixteen String fields kept as set, with no parsing, trimming or validation, and each
         * reads null if never set.
         */
        public static class BtBean {

            private String ch;
            private String bgdlbbmmc;
            private String brxb;
            private String brnl;
            private String jyrq;
            private String yymc;
            private String brxm;
            private String dyrq;
            private String bgdlb;
            private String bbmc;
            private String bq;
            private String bgrxm;
            private String cjrq;
            private String shrxm;
            private String sqks;
            private String sqrq;

            public String getBbmc() {
                return bbmc;
            }

            public String getBgdlb() {
                return bgdlb;
            }

            public String getBgdlbbmmc() {
                return bgdlbbmmc;
            }

            public String getBgrxm() {
                return bgrxm;
            }

            public String getBq() {
                return bq;
            }

            public String getBrnl() {
                return brnl;
            }

            public String getBrxb() {
                return brxb;
            }

            public String getBrxm() {
                return brxm;
            }

            public String getCh() {
                return ch;
            }

            public String getCjrq() {
                return cjrq;
            }

            public String getDyrq() {
                return dyrq;
            }

            public String getJyrq() {
                return jyrq;
            }

            public String getShrxm() {
                return shrxm;
            }

            public String getSqks() {
                return sqks;
            }

            public String getSqrq() {
                return sqrq;
            }

            public String getYymc() {
                return yymc;
            }

            public void setBbmc(String bbmc) {
                this.bbmc = bbmc;
            }

            public void setBgdlb(String bgdlb) {
                this.bgdlb = bgdlb;
            }

            public void setBgdlbbmmc(String bgdlbbmmc) {
                this.bgdlbbmmc = bgdlbbmmc;
            }

            public void setBgrxm(String bgrxm) {
                this.bgrxm = bgrxm;
            }

            public void setBq(String bq) {
                this.bq = bq;
            }

            public void setBrnl(String brnl) {
                this.brnl = brnl;
            }

            public void setBrxb(String brxb) {
                this.brxb = brxb;
            }

            public void setBrxm(String brxm) {
                this.brxm = brxm;
            }

            public void setCh(String ch) {
                this.ch = ch;
            }

            public void setCjrq(String cjrq) {
                this.cjrq = cjrq;
            }

            public void setDyrq(String dyrq) {
                this.dyrq = dyrq;
            }

            public void setJyrq(String jyrq) {
                this.jyrq = jyrq;
            }

            public void setShrxm(String shrxm) {
                this.shrxm = shrxm;
            }

            public void setSqks(String sqks) {
                this.sqks = sqks;
            }

            public void setSqrq(String sqrq) {
                this.sqrq = sqrq;
            }

            public void setYymc(String yymc) {
                this.yymc = yymc;
            }
        }

        /**
         * Six String fields, one object per list element. Nothing here orders the elements or
         * relates one field to another, so list order is exactly the order the caller supplied.
         */
        public static class ZbBean {

            private String ycts;
            private String jczbmc;
            private String jczbjg;
            private String ckz;
            private String jldw;
            private String bgrq;

            public String getBgrq() {
                return bgrq;
            }

            public String getCkz() {
                return ckz;
            }

            public String getJczbjg() {
                return jczbjg;
            }

            public String getJczbmc() {
                return jczbmc;
            }

            public String getJldw() {
                return jldw;
            }

            public String getYcts() {
                return ycts;
            }

            public void setBgrq(String bgrq) {
                this.bgrq = bgrq;
            }

            public void setCkz(String ckz) {
                this.ckz = ckz;
            }

            public void setJczbjg(String jczbjg) {
                this.jczbjg = jczbjg;
            }

            public void setJczbmc(String jczbmc) {
                this.jczbmc = jczbmc;
            }

            public void setJldw(String jldw) {
                this.jldw = jldw;
            }

            public void setYcts(String ycts) {
                this.ycts = ycts;
            }
        }
    }
}
