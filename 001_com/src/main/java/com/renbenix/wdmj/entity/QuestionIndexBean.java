package com.renbenix.wdmj.entity;

/**
 * One question of a questionnaire.
 */
public class QuestionIndexBean {
    private String code;
    private String title;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }
}
