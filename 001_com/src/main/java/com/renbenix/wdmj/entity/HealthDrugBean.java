package com.renbenix.wdmj.entity;

import java.util.List;

/**
 * Reply of the medication list: hospital (yymc), prescription time (kfsj) and drug (xmmc) per
 * entry.
 */
public class HealthDrugBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String yymc;
        private String kfsj;
        private String xmmc;

        public String getKfsj() {
            return kfsj;
        }

        public String getXmmc() {
            return xmmc;
        }

        public String getYymc() {
            return yymc;
        }
    }
}
