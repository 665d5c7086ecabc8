package com.renbenix.plugin.substitute.entity;

import com.renbenix.common.Notification;

/**
 * Extends Notification with a reply's customer id, message type, request time and question id. All
 * four are Strings left null until set. The setters enforce none of the required-field or
 * text/audio/image rules noted on the fields, so whoever fills this object must apply those rules.
 */
public class MsgReplyNotification extends Notification {

    private String customerId;	//【运营类型必填】当用户发送的消息是AI运营号的信息，必填
    private String messageType;		//【必填】文字、语音、图像	 text，audio，image
    private String requestTime;			//【运营类型必填】用户请求客服的时间，运营号接线员资源调度的顺序
    /**
     * questionId has no stated requirement and is not tied to any other field here.
     */
    private String questionId;


    public String getCustomerId() {
        return customerId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getRequestTime() {
        return requestTime;
    }


    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }


    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

}
