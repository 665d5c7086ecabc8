package com.renbenix.wdmj.entity;

/**
 * Holds length, msgId, questionId and sendTime, with plain accessors.
 */
public class SendTextSucBean {

    /**
     * Declared as Object, so it can hold a value of any type, or null, and a caller must check its
     * runtime type before casting.
     */
    private Object length;
    private String msgId;
    private String questionId;
    private String sendTime;

    public Object getLength() {
        return length;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setLength(Object length) {
        this.length = length;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }
}
