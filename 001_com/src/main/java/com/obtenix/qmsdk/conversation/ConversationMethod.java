/*
 * Sends chat messages to a peer. For files, photos and voice, the content is first uploaded with
 * c2s_uploadFile. The JSON reply is parsed into an UploadFileResult, and a MsgInfo carrying the
 * returned URL is posted to "/app/user/pushmsg". Only when that push succeeds is a Notification of
 * type 1024 sent to the peer's token with c2c_cmd_bytopic, and then uploadComplete is called. Text
 * skips the upload stage. A failed upload reports the fixed code 33, while a failed push passes
 * the server's qm_err through.
 */
package com.obtenix.qmsdk.conversation;

import android.graphics.Bitmap;

import com.renbenix.common.Notification;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2s.UploadFileResult;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.obtenix.qmsdk.listener.Conversation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 会话界面会话（发送文本、发送图片、发送语音、发送文件）相关方法
 */
public class ConversationMethod {

    /**
     * Static, so every file or voice upload overwrites it; sendPhoto uses a local instead.
     */
    private static UploadFileResult fileURLBean;
    /**
     * Static and replaced by each voice upload.
     */
    private static VoiceInfo voiceInfo;
    /**
     * 发送文件方法
     *
     * @param uid           会话对方UID
     * @param token         会话对方token
     * @param file          要发送的文件
     * @param uploadListener 监听回调
     */
    public static void sendFile(long uid, String token, File file, Conversation.sendMsgListener uploadListener) {
        // Shared by both callbacks: the upload callback fills it, and the push callback hands this
        // same object to uploadComplete.
        MsgInfo msg = new MsgInfo();

        // Second stage; it runs only after the upload succeeded and the message push answered.
        ResultCallback send_file = new ResultCallback() {
            @Override
            public void processMessage(String jsonResult) {
                Notification noti = new Notification();
                noti.setNotify_type(1024);
                // The peer is notified before the listener hears of success.
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, noti);
                uploadListener.uploadComplete(msg);
                HostInterfaceManager.getHostApplicationItf().addlog("send file suc");
            }

            @Override
            public void onError(int qm_err) {
                uploadListener.uploadFailure(qm_err);
                HostInterfaceManager.getHostApplicationItf().addlog("send file fail");
            }

        };

        // First stage, registered with the upload; only its success path starts the push, so a
        // failed upload never pushes a message.
        ResultCallback uploadFile = new ResultCallback() {
            @Override
            public void processMessage(String jsonResult) {
                fileURLBean = JsonUtils.jsonToBean(jsonResult, UploadFileResult.class);
                // The URL from the upload reply becomes the message content; type 3 is also used
                // by sendPhoto.
                msg.setMsg_content(fileURLBean.getUrl());
                msg.setMsg_type(3);
                // The timestamp is taken when the upload finishes, not when sendFile was called,
                // in a 24-hour "yyyy-MM-dd HH:mm:ss" form.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                msg.setTime(simpleDateFormat.format(new Date()));
                // The sender is the logged-in user as reported by the host.
                msg.setSender_uid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                // Any exception here is only printed, and the push still goes ahead.
                try {
                    msg.setReceiver_uid(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pushmsg", "pushinfo", msg, send_file);
            }

            @Override
            public void onError(int qm_err) {
                HostInterfaceManager.getHostApplicationItf().addlog("send file fail");
                // Upload errors are reported as the fixed code 33 instead of qm_err, unlike push
                // errors below.
                uploadListener.uploadFailure(33);
            }

        };

        // uploadStart fires before the upload request is issued; the callbacks come later.
        uploadListener.uploadStart();
        HostInterfaceManager.getHostNetItf().c2s_uploadFile(file, uploadFile);
        HostInterfaceManager.getHostApplicationItf().addlog("send file");
    }

    /**
     * 发送图片的方法
     *
     * @param uid            会话对方UID
     * @param token          会话对方token
     * @param bitmap         要发送的位图
     * @param uploadListener 上传回调
     */
    public static void sendPhoto(long uid, String token, Bitmap bitmap, Conversation.sendMsgListener uploadListener) {
        // Filled by uploadPhoto and passed to uploadComplete by send_pic_msg.
        MsgInfo msg = new MsgInfo();

        ResultCallback send_pic_msg = new ResultCallback() {
            @Override
            public void processMessage(String jsonResult) {
                Notification noti = new Notification();
                noti.setNotify_type(1024);
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, noti);
                // Here the log line is written before the listener is told, the reverse of
                // sendFile.
                HostInterfaceManager.getHostApplicationItf().addlog("send photo suc");
                uploadListener.uploadComplete(msg);
            }

            @Override
            public void onError(int qm_err) {
                HostInterfaceManager.getHostApplicationItf().addlog("send photo fail");
                uploadListener.uploadFailure(qm_err);
            }
        };

        ResultCallback uploadPhoto = new ResultCallback() {
            @Override
            public void processMessage(String jsonResult) {
                // A local result, so the static fileURLBean is left untouched by photo sends.
                UploadFileResult fileResult = JsonUtils.jsonToBean(jsonResult, UploadFileResult.class);
                msg.setMsg_content(fileResult.getUrl());
                msg.setMsg_type(3);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                msg.setTime(simpleDateFormat.format(new Date()));
                msg.setSender_uid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                try {
                    msg.setReceiver_uid(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pushmsg", "pushinfo", msg, send_pic_msg);

            }

            @Override
            public void onError(int qm_err) {
                HostInterfaceManager.getHostApplicationItf().addlog("send photo fail");
                // As in sendFile, an upload failure maps to code 33.
                uploadListener.uploadFailure(33);
            }
        };

        uploadListener.uploadStart();
        // Uses the bitmap upload overload with the "/app/user/uploadportrait" path; the rest of
        // the flow matches sendFile.
        HostInterfaceManager.getHostNetItf().c2s_uploadFile(bitmap, uploadPhoto, "/app/user/uploadportrait");
        HostInterfaceManager.getHostApplicationItf().addlog("send photo");
    }

    /**
     * 发送文本消息的方法
     *
     * @param uid           会话对方UID
     * @param token         会话对方token
     * @param str           要发送文本内容
     * @param uploadListener 上传回调
     */
    public static void sendText(long uid, String token, String str, Conversation.sendMsgListener uploadListener) {
        // Built completely before sending, so the timestamp is the call time.
        MsgInfo msg = new MsgInfo();
        msg.setMsg_content(str);
        // Type 1 marks text, while file or photo messages use 3 and voice uses 2.
        msg.setMsg_type(1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        msg.setTime(simpleDateFormat.format(new Date()));
        msg.setSender_uid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
        try {
            msg.setReceiver_uid(uid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ResultCallback pushMsg = new ResultCallback() {
            @Override
            public void processMessage(String jsonResult) {
                HostInterfaceManager.getHostApplicationItf().addlog("send txt suc");
                Notification noti = new Notification();
                noti.setNotify_type(1024);
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, noti);
                uploadListener.uploadComplete(msg);
            }

            @Override
            public void onError(int qm_err) {
                HostInterfaceManager.getHostApplicationItf().addlog("send txt fail");
                uploadListener.uploadFailure(qm_err);
            }
        };
        // A single request; unlike the upload methods, uploadStart is never called for text.
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pushmsg", "pushinfo", msg, pushMsg);
    }

    /**
     * 发送语音消息的方法
     *
     * @param uid           会话对方UID
     * @param token         会话对方token
     * @param file          要发送的语音文件
     * @param time          语音的播放时长
     * @param uploadListener 上传回调
     */
    public static void sendVoice(long uid, String token, File file, int time, Conversation.sendMsgListener uploadListener) {
        // Filled by the upload callback and passed to uploadComplete on success.
        MsgInfo msg = new MsgInfo();

        ResultCallback send_voice = new ResultCallback() {
            @Override
            public void processMessage(String jsonResult) {
                Notification noti = new Notification();
                noti.setNotify_type(1024);
                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, noti);
                uploadListener.uploadComplete(msg);
                HostInterfaceManager.getHostApplicationItf().addlog("send voice suc");
            }

            @Override
            public void onError(int qm_err) {
                uploadListener.uploadFailure(qm_err);
                HostInterfaceManager.getHostApplicationItf().addlog("send voice fail");
            }

        };

        ResultCallback uploadFile = new ResultCallback() {
            @Override
            public void processMessage(String jsonResult) {
                fileURLBean = JsonUtils.jsonToBean(jsonResult, UploadFileResult.class);
                // The content becomes a JSON object carrying the URL and the given play time,
                // rather than a bare URL.
                voiceInfo = new VoiceInfo();
                voiceInfo.setPath(fileURLBean.getUrl());
                voiceInfo.setTime(time);
                msg.setMsg_content(JsonUtils.objectToJson(voiceInfo));
                msg.setMsg_type(2);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                msg.setTime(simpleDateFormat.format(new Date()));
                msg.setSender_uid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                try {
                    msg.setReceiver_uid(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pushmsg", "pushinfo", msg, send_voice);
            }

            @Override
            public void onError(int qm_err) {
                HostInterfaceManager.getHostApplicationItf().addlog("send voice fail");
                // Upload failures again report the fixed code 33.
                uploadListener.uploadFailure(33);
            }
        };

        // uploadStart precedes the upload; success or failure arrives through the callbacks.
        uploadListener.uploadStart();
        HostInterfaceManager.getHostNetItf().c2s_uploadFile(file, uploadFile);
        HostInterfaceManager.getHostApplicationItf().addlog("send voice");

    }
}
