/*
 * Nests three levels: the reply holds a list of ResultBean, and each ResultBean holds one BtBean
 * and one ZbBean. A value such as jczbjg is reached through
 * getResult().get(i).getZb().getJczbjg(). Nothing sets result, bt or zb up front, so each step in
 * that chain can be null and needs a check before the next call.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class InspectionReportDetail2Bean {

    private int code;
    private String msg;
    /**
     * null until setResult is called, so getResult().get(0) throws NullPointerException on an
     * unset bean and IndexOutOfBoundsException on an empty list.
     */
    private List<ResultBean> result;
    /**
     * Not tied to result.size(); the bean stores whatever total it is given.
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
     * Pairs one bt object with one zb object. A row therefore carries at most one zb entry, and
     * several entries need several ResultBean rows.
     */
    public static class ResultBean {

        private BtBean bt;
        /**
         * zb is a single object, not a collection, so code reading it calls getZb() once instead
         * of looping.
         */
        private ZbBean zb;

        /**
         * Returns null until setBt is called.
         */
        public BtBean getBt() {
            return bt;
        }

        public ZbBean getZb() {
            return zb;
        }

        /**
         * Stores the given BtBean itself, so later changes made through the caller's reference
         * show up in getBt().
         */
        public void setBt(BtBean bt) {
            this.bt = bt;
        }

        public void setZb(ZbBean zb) {
            this.zb = zb;
        }

        /**
         * All sixteen fields are Strings kept exactly as set. Nothing is parsed or format-checked,
         * and an unset field reads null rather than an empty string.
         */
        public static class BtBean {

            private String yymc;
            private String bgdlb;
            private String bgdlbbmmc;
            private String sqrq;
            private String jyrq;
            private String sqks;
            private String cjrq;
            private String dyrq;
            private String brxm;
            private String brnl;
            private String brxb;
            private String shrxm;
            private String bgrxm;
            private String ch;
            private String bq;
            private String bbmc;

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
         * Six String fields with no parsing or cross-checks. No field is related to another here,
         * so ycts, for instance, is not worked out from jczbjg or ckz and holds only what was set.
         */
        public static class ZbBean {

            private String jczbmc;
            private String jczbjg;
            private String jldw;
            private String ckz;
            private String ycts;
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
