/*
 * Shows a recorded voice clip and lets the user play it, record again through SendVoiceFragment,
 * or send it with QMCoreApi.sendMessage to the contact whose id arrives as the replyId argument.
 * The path, duration and replyId come from the fragment arguments. Before each send, one shared
 * MessageBean is filled with the receiver id, type 2, the contact token, the file and the
 * duration. sendListener shows a progress fragment while uploading; on success it returns to the
 * previous screen and writes a history record to the per-user database, and one failure code
 * offers a retry dialog that resends the message.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.common.c2s.UploadFileResult;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.util.UrlMediaPlayer;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;

import java.io.File;

/**
 * 录好的语音消息预览界面：可播放、重录，或发送给 replyId 对应的联系人
 */
public class NewTimerVoiceFragment2 extends BaseFragment {
    /**
     * Local file of the recording, taken from the audiopath argument. It is used for playback, as
     * the sent file and in the history entry.
     */
    String audioPath;
    /**
     * Length taken from the time argument. It is sent as the voice time and shown with a trailing
     * double quote, so 12 is shown as 12".
     */
    int duration;
    /**
     * Receiver id as a decimal string. Long.valueOf throws NumberFormatException when sending if
     * the value is not numeric.
     */
    String replyId;
    UrlMediaPlayer recorder = new UrlMediaPlayer();
    /**
     * One message object shared by the first send and every retry. Each send overwrites its uid,
     * type, file and duration.
     */
    MessageBean message = new MessageBean();
    Conversation.sendMsgListener sendListener = new Conversation.sendMsgListener() {
        @Override
        public void uploadComplete(MsgInfo msgInfo) {
            // The progress fragment from uploadStart is closed before the isFinished check, so it
            // goes away even when the fragment has finished.
            FragmentSwitcher.popFragment();
            if (isFinished()) {
                return;
            }
            HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.send_success));
            FragmentController.getInstance().chgFragment("back");
            // Builds the local history entry: the contact id is the receiver uid as text and the
            // content is VoiceInfo JSON holding the path and duration. It has message type 7, is
            // unread and has no video file. It is added to the database named after the identity,
            // so identity "abc" writes to "abc.db".
            VideoHistory vh = new VideoHistory();
            vh.setContactid(msgInfo.getReceiver_uid() + "");
            vh.setTime(msgInfo.getTime());
            vh.setDuration(0);
            vh.setVideomessagefile("");
            VoiceInfo obj = new VoiceInfo();
            obj.setPath(audioPath);
            obj.setTime(duration);
            String str = JsonUtils.objectToJson(obj);
            vh.setMsg_content(str);
            vh.setMsg_type(7);
            vh.setIsvideomessage(0);
            vh.setReadflag(0);
            HostInterfaceManager.getHostApplicationItf().addHistory(FragmentController.getInstance().getOwner(), PreferenceUtil.getInstance().getIdentity() + ".db", vh);
        }

        @Override
        public void uploadFailure(int errorCode) {
            FragmentSwitcher.popFragment();
        // Only error code 0x21 (33) opens the retry dialog. Any other code shows a network failure
        // toast.
        if (errorCode == 0x21) {
                HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.upload_fail));
                // The cancel text and the try-again text go in separate arrays, and the handler
                // treats position 1 as try again.
                final ActionSheetDialog dialog = new ActionSheetDialog(ResourceStrings.getString(R.string.upload_fail), null, null, new String[]{ResourceStrings.getString(R.string.cancel_)}, new String[]{ResourceStrings.getString(R.string.try_again)}, getOwner(), ActionSheetDialog.DialogType.Alert,
                        new ItemClickListener() {
                            @Override
                            public void onItemClick(Object data, int position) {
                                switch (position) {
                                    // Retry refills the shared message with the same receiver,
                                    // file and duration and sends it with this same listener.
                                    // Another failure therefore comes back here.
                                    case 1:
                                        FragmentSwitcher.showFragment("");
                                        FriendInfo friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(Long.valueOf(replyId));
                                        if (null == friendInfo) {
                                            friendInfo = CommonUtils.getAgencyService(Long.valueOf(replyId));
                                        }
                                        message.setUid(Long.valueOf(replyId));
                                        message.setMsg_type(2);
                                        message.setToken(friendInfo.getTopic_tome());
                                        message.setVoice_file(new File(audioPath));
                                        message.setVoice_time(duration);
                                        QMCoreApi.sendMessage(message, sendListener);
                                        NewTimerVoiceFragment2.this.dialog.dismiss();
                                        break;
                                    default:
                                        break;
                                }
                                NewTimerVoiceFragment2.this.dialog.dismiss();
                            }
                        });
                // The dialog is stored in the field before it is shown, so the click handler,
                // which refers to the field, can dismiss it.
                dialog.setCancelable(true);
                dialog.setOnDismissListener(null);
                NewTimerVoiceFragment2.this.dialog = dialog;
                NewTimerVoiceFragment2.this.dialog.show();
            } else {
                HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.network_exception_send_fail));
            }
        }

        @Override
        public void uploadStart() {
            // Shows the progress fragment with the send and voice texts followed by "...". Either
            // upload callback closes it.
            FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.send) + ResourceStrings.getString(R.string.voice) + "...");
        }
    };
    /**
     * The dialog currently on screen, replaced each time a retry dialog is built.
     */
    private ActionSheetDialog dialog;
    /**
     * Upload flow for c2s_uploadFile. An error opens a retry dialog whose try-again choice uploads
     * the same file again with this same callback; success closes the progress fragment and goes
     * back.
     */
    private ResultCallback uploadCallback = new ResultCallback() {
        @Override
        public void onError(int errorCode) {
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.upload_fail));
            ActionSheetDialog retryDialog = new ActionSheetDialog(null, null, null, new String[]{ResourceStrings.getString(R.string.cancel_)}, new String[]{ResourceStrings.getString(R.string.try_again)}, getOwner(), ActionSheetDialog.DialogType.Alert,
                    new ItemClickListener() {
                        @Override
                        public void onItemClick(Object data, int position) {
                            // -1 为取消按钮
                            if (position != -1) {
                                if (position == 1) {
                                    FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.uploading_voice));
                                    HostInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), uploadCallback);
                                    dialog.dismiss();
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
            retryDialog.setCancelable(true);
            retryDialog.setOnDismissListener(null);
            dialog = retryDialog;
            dialog.show();
        }

        @Override
        public void processMessage(String result) {
            FragmentSwitcher.popFragment();
            UploadFileResult bean = JsonUtils.jsonToBean(result, UploadFileResult.class);
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.upload_success));
            FragmentController.getInstance().chgFragment("back");
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_master_newtimer_voice, container, false);
        ImageView ivBack = contentView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // The arguments are read once here. The duration label below needs the time value.
        audioPath = getArguments().getString("audiopath");
        duration = getArguments().getInt("time");
        ImageView playVoice = contentView.findViewById(R.id.iv_master_newtimer_voice_record);
        playVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap hands the same path to UrlMediaPlayer.play.
                recorder.play(audioPath);
            }
        });
        TextView reRecord = contentView.findViewById(R.id.tv_master_newtimer_voice_redo);
        reRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen first, then opens SendVoiceFragment with the same replyId so
                // that the new recording goes to the same contact.
                FragmentController.getInstance().chgFragment("back");
                Bundle b = new Bundle();
                b.putSerializable("replyId", replyId);
                FragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName(), b);
            }
        });
        TextView record = contentView.findViewById(R.id.tv_master_newtimer_voice_finish);
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the receiver up among the friends and falls back to the agency service
                // entry for the same id.
                FriendInfo friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(Long.valueOf(replyId));
                if (null == friendInfo) {
                    friendInfo = CommonUtils.getAgencyService(Long.valueOf(replyId));
                }
                message.setUid(Long.valueOf(replyId));
                message.setMsg_type(2);
                // Any exception while reading the token is printed, and the send still goes ahead.
                try {
                    message.setToken(friendInfo.getTopic_tome());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                message.setVoice_file(new File(audioPath));
                message.setVoice_time(duration);
                QMCoreApi.sendMessage(message, sendListener);
            }
        });
        // Read after the click handlers are installed. They only read replyId when tapped, so it
        // is set by then.
        replyId = (String) getArguments().getSerializable("replyId");
        TextView tvdura = contentView.findViewById(R.id.tv_master_newtimer_voice_duration);
        tvdura.setText(duration + "\"");
        return contentView;
    }

    @Override
    public String getRealName() {
        return "NewTimerVoice";
    }

}
