/*
 * Holds a result report shaped like TCMAssessHistoryBean: a report code, a report date string and
 * a list of constitution results. Nothing is computed; every value is exactly what the last setter
 * received.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class TCMResultBean {

    private String reportCode;
    private String reportDate;
    /**
     * Null until setResultList runs. The getter returns this same list reference, with no copy.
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
     * Separate from TCMAssessHistoryBean.ResultListBean, although both hold code, name and result
     * strings. Moving data between the two needs a field-by-field copy.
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
