package com.obtenix.qmsdk.listener;

import com.renbenix.common.bean.MsgInfo;

/**
 * 会话监听: 拉取新消息的结果(getMessage 为服务器返回的消息JSON), 以及发送消息的进度回调.
 */
public interface Conversation {
    void getMessage(String msgJson);

    void getMessageError(int errorCode);

    interface sendMsgListener {
        void uploadStart();

        void uploadComplete(MsgInfo msgInfo);

        void uploadFailure(int errorCode);
    }
}
