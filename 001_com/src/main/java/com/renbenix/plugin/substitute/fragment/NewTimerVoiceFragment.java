/*
 * Lets the user replay a recorded voice clip for a timer, record it again, or upload it. The file
 * path, the duration and the RemoteTimer arrive in the fragment arguments under "audiopath",
 * "time" and "newtimer". Finishing uploads the file through the host network interface. On success
 * the returned URL and the duration are packed into a VoiceInfo, serialized to JSON and stored on
 * the timer with setMms, and the screen steps back if it is still on top. On failure an alert
 * offers to retry the same upload with the same callback.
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
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.common.c2s.UploadFileResult;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.util.UrlMediaPlayer;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

import java.io.File;

// (1) 播放录好的语音 (2)重新录制
public class NewTimerVoiceFragment extends BaseFragment {
    // 录好的语音文件路径
    String audioPath;
    // 录音的时长
    int duration;
    /**
     * Timer being edited; it is set from the arguments at the end of initView, before any listener
     * can run, and updated by the upload callback.
     */
    RemoteTimer timer;
    UrlMediaPlayer recorder = new UrlMediaPlayer();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_newtimer_voice, container, false);

        // 取消
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        // Both values are read without a null check on the arguments, so they must be set; a
        // missing "time" gives 0.
        audioPath = getArguments().getString("audiopath");
        duration = getArguments().getInt("time");

        // 录音播放按钮
        ImageView recordImage = view.findViewById(R.id.iv_master_newtimer_voice_record);
        recordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.play(audioPath);
            }
        });

        TextView tvRedo = view.findViewById(R.id.tv_master_newtimer_voice_redo);
        tvRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新录制
                FragmentController.getInstance().chgFragment( "back");
                // Goes back before opening SendVoiceFragment, passing the timer under the same
                // "newtimer" key that this screen reads.
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", timer);
                FragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName(), bundle);
            }
        });

        // 上传录音
        TextView tvFinish = view.findViewById(R.id.tv_master_newtimer_voice_finish);
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the shared uploadCallback, the same one the retry path in the failure
                // dialog uses.
                HostInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), uploadCallback);
            }
        });

        timer = (RemoteTimer) getArguments().getSerializable("newtimer");

        TextView tvDuration = view.findViewById(R.id.tv_master_newtimer_voice_duration);
        // Shows the duration followed by a double-quote mark, so 5 is displayed as 5".
        tvDuration.setText(duration + "\"");

        return view;
    }

    /**
     * Held in a field so the click listener inside the dialog can dismiss it.
     */
    private ActionSheetDialog dialog;
    private ResultCallback uploadCallback = new ResultCallback() {

        @Override
        public void processMessage(String message) {
            // Pops the FragmentSwitcher entry in both outcomes, including the one the retry path
            // shows.
            FragmentSwitcher.popFragment();

            UploadFileResult fileURLBean = JsonUtils.jsonToBean(message,UploadFileResult.class);
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.upload_success));

            VoiceInfo voiceInfo = new VoiceInfo();
            voiceInfo.setPath(fileURLBean.getUrl());
            voiceInfo.setTime(duration);

            // The timer's mms field receives the VoiceInfo as JSON, carrying the uploaded URL and
            // the same duration shown on screen.
            timer.setMms(JsonUtils.objectToJson(voiceInfo));

            // Steps back only while this screen is still current, so navigating away during the
            // upload does not pop some other screen.
            if(FragmentController.getInstance().currentTag!=null&&
                    FragmentController.getInstance().currentTag.equals(NewTimerVoiceFragment.class.getName())){
                FragmentController.getInstance().chgFragment( "back");
            }
        }

        @Override
        public void onError(int errorCode) {
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.upload_fail));

            // Builds an alert from one cancel label and one retry label. In its listener, position
            // 1 shows the uploading message, resends the file with this callback and dismisses; -1
            // only dismisses; other positions do nothing.
            dialog = new ActionSheetDialog(null, null, null, new String[]{
                    ResourceStrings.getString(R.string.cancel_)},new String[]{
                    ResourceStrings.getString(R.string.try_again)},
                    getOwner(), ActionSheetDialog.DialogType.Alert, new ItemClickListener() {

                @Override
                public void onItemClick(Object item, int position) {
                    switch (position) {
                        case -1:
                            dialog.dismiss();
                            break;
                        case 0:
                            break;
                        case 1:
                            FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.uploading_voice));
                            HostInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), uploadCallback);
                            dialog.dismiss();
                            break;
                        case 2:
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.setCancelable(true);
            dialog.setOnDismissListener(null);
            dialog.show();
        }
    };


    @Override
    public String getRealName() {
        return "NewTimerVoice";
    }
}
