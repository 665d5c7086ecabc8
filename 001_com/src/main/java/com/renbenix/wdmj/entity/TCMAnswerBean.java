/*
 * Pairs a code string with a list of question and answer code pairs.
 */
package com.renbenix.wdmj.entity;

import java.util.ArrayList;
import java.util.List;

public class TCMAnswerBean {

    private String code;
    /**
     * Empty at the start, so getAnswerList returns non-null until setAnswerList(null) is called;
     * the getter returns this list itself, not a copy.
     */
    private List<TCMAnswerIndexBean> answerList = new ArrayList<>();

    public List<TCMAnswerIndexBean> getAnswerList() {
        return answerList;
    }

    public String getCode() {
        return code;
    }

    public void setAnswerList(List<TCMAnswerIndexBean> answerList) {
        this.answerList = answerList;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
