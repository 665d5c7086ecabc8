/*
 * Links one question code to one answer code. Both are opaque strings, null until set, and nothing
 * checks that they belong together.
 */
package com.renbenix.wdmj.entity;

public class TCMAnswerIndexBean{

    private String answerCode;
    private String questionCode;

    public String getAnswerCode() {
        return answerCode;
    }

    public String getQuestionCode() {
        return questionCode;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }
}
