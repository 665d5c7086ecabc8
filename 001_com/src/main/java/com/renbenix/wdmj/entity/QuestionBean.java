/*
 * Groups a title and a code with a list of QuestionIndexBean items, with accessors only.
 */
package com.renbenix.wdmj.entity;

import java.util.List;

public class QuestionBean {

    private String title;
    private String code;
    /**
     * null until setQuestionList is called, which stores the given list itself rather than a copy.
     */
    private List<QuestionIndexBean> questionList;

    public String getCode() {
        return code;
    }

    public List<QuestionIndexBean> getQuestionList() {
        return questionList;
    }

    public String getTitle() {
        return title;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setQuestionList(List<QuestionIndexBean> questionList) {
        this.questionList = questionList;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
