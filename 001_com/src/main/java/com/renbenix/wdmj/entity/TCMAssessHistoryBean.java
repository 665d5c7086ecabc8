/*
 * Records one report: its code, its date as an unparsed string, and a list of per-constitution
 * results, each holding a code, a name and a result string. Getters and setters only store and
 * return values.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class TCMAssessHistoryBean {

    private String reportCode;
    private String reportDate;
    /**
     * Null until set. The getter returns the stored list itself, so changes made through it show
     * up in the bean.
     */
    private List<ResultListBean> resultList;

    public String getReportCode() {
        return reportCode;
    }

    public String getReportDate() {
        return reportDate;
    }

    public List<ResultListBean> getResultList() {
        return resultList;
    }

    public void setReportCode(String reportCode) {
        this.reportCode = reportCode;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public void setResultList(List<ResultListBean> resultList) {
        this.resultList = resultList;
    }

    /**
     * This type is distinct from TCMResultBean.ResultListBean even though the fields match. A list
     * of one cannot be passed to the other's setter without copying each entry.
     */
    public static class ResultListBean {

        private String constitutionCode;
        private String constitutionName;
        private String result;

        public String getConstitutionCode() {
            return constitutionCode;
        }

        public String getConstitutionName() {
            return constitutionName;
        }

        public String getResult() {
            return result;
        }

        public void setConstitutionCode(String constitutionCode) {
            this.constitutionCode = constitutionCode;
        }

        public void setConstitutionName(String constitutionName) {
            this.constitutionName = constitutionName;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
