/*
 * Records a voice clip and routes it according to the arguments it was opened with. With no
 * replyId and no timer it sends the clip through QMCoreApi to the friend in "curfriend". On
 * success it writes a history entry to the user's database. With a timer, or a replyId other than
 * "-1" and "-2", it goes back and opens a follow-up fragment with the file path and duration. With
 * replyId "-2" it leaves the path in the global map for ExecuteOrderFragment. Upload error 33
 * offers a retry that reuses the same message object.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.VoiceInfo;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.RecordButton;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;

import java.io.File;

public class SendVoiceFragment extends BaseFragment implements RecordButton.OnFinishedRecordListener {

	/**
	 * Set only from the "newtimer" argument; when present, a finished recording goes to
	 * NewTimerVoiceFragment instead of being sent.
	 */
	RemoteTimer remoteTimer;
	private String audioPath;
	int audioTime = 0;
	/**
	 * "-1" is the default when no "replyId" argument is given; "-2" selects the
	 * ExecuteOrderFragment path in onFinishedRecord.
	 */
	private String replyId = "-1";
	private String token;
	
	@Override
	protected View initView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_send_voice, container, false);
		
		ImageView ivClose = (ImageView) rootView
				.findViewById(R.id.iv_master_sendvoice_close);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
			}
		});
		recordButton = (RecordButton) rootView.findViewById(R.id.iv_sendvoice_record_btn);
		// The file name is computed once when the view is built and handed to the RecordButton.
		String path = createSavePath();
		recordButton.setSavePath(path);
		recordButton.setOnFinishedRecordListener(this);
	
			if(this.getArguments() != null && this.getArguments().getSerializable("newtimer") != null){
				remoteTimer = (RemoteTimer) this.getArguments().getSerializable("newtimer");
			}
			if(this.getArguments() != null && this.getArguments().getSerializable("replyId") != null){
				replyId = (String) this.getArguments().getSerializable("replyId");
			}
			
			// A non-empty "curToken" is taken and removed from the map, so it is consumed by this
			// fragment; it is attached to every message sent from here.
			Object tokenObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curToken");
			if(tokenObj != null){
				String tempToken = (String) tokenObj;
				if(!tempToken.equals("")){
					token = tempToken;
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("curToken");
				}
			}
		
		return rootView;
	}
	
	/**
	 * One instance is filled and sent by both the first send and the retry, so the retry resends
	 * the same recipient, token and file.
	 */
	MessageBean message = new MessageBean();
	RecordButton recordButton;
	private ActionSheetDialog messageDialog;

	@Override
	public void onFinishedRecord(String audioPath, int audioTime) {
		// Saved in fields because the send callbacks and the retry read them after this method
		// returns.
		this.audioPath = audioPath;
		this.audioTime = audioTime;
		if(replyId.equals("-1")){

			if(remoteTimer == null){
				// The map entry must hold a Long; if it is missing, unboxing throws.
				long id2 = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
				message.setUid(id2);
				message.setMsg_type(2);
				message.setToken(token);
				message.setVoice_file(new File(audioPath));
				message.setVoice_time(audioTime);
				QMCoreApi.sendMessage(message, sendListener);
			}else{
				// Going back first means the follow-up fragment replaces this one instead of
				// stacking on it.
				FragmentController.getInstance().chgFragment("back");
				Bundle bun = new Bundle();
				bun.putString("audiopath", audioPath);
				bun.putInt("time", audioTime);
				bun.putSerializable("newtimer", remoteTimer);
				FragmentController.getInstance().chgFragment(NewTimerVoiceFragment.class.getName(), bun);
			}
		}else{
			if(replyId.equals("-2")){
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("audioPath", audioPath);
				// After going back, ExecuteOrderFragment is refreshed only if it is now the
				// current fragment, so it can pick up the stored "audioPath".
				FragmentController.getInstance().chgFragment("back");
				if(FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(ExecuteOrderFragment.class.getName()))
					((ExecuteOrderFragment) FragmentController.getInstance().getFragmentByTag(ExecuteOrderFragment.class.getName())).updatePlayButton();
			}else{
				FragmentController.getInstance().chgFragment("back");
				Bundle bun = new Bundle();
				bun.putString("audiopath", audioPath);
				bun.putInt("time", audioTime);
				bun.putSerializable("replyId", replyId);
				FragmentController.getInstance().chgFragment(NewTimerVoiceFragment2.class.getName(), bun);
			}
		}
		
	}
	
	Conversation.sendMsgListener sendListener = new Conversation.sendMsgListener() {
		
		@Override
		public void uploadStart() {
			FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.send) + ResourceStrings.getString(R.string.voice) + "...");

		}
		
		@Override
		public void uploadComplete(MsgInfo msgInfo) {
			FragmentSwitcher.popFragment();
			// The overlay is popped either way, but the toast, navigation and history write are
			// skipped once the fragment has finished.
			if(!isFinished()){
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.send_success));
				FragmentController.getInstance().chgFragment("back");
				
				// Stored as msg_type 7 with a JSON VoiceInfo of path and duration as content. The
				// entry goes into "<identity>.db" from PreferenceUtil.
				VideoHistory history =  new VideoHistory();
				history.setContactid(msgInfo.getReceiver_uid() + "");
				history.setTime(msgInfo.getTime());
				history.setDuration(0);
				history.setVideomessagefile("");
				VoiceInfo voiceInfo = new VoiceInfo();
				voiceInfo.setPath(audioPath);
				voiceInfo.setTime(audioTime);
				history.setMsg_content(JsonUtils.objectToJson(voiceInfo));
				history.setMsg_type(7);
				history.setIsvideomessage(0);
				history.setReadflag(0);
				HostInterfaceManager.getHostApplicationItf().addHistory(FragmentController.getInstance().getOwner(), PreferenceUtil.getInstance().getIdentity() + ".db", history);
			}
		}
		
		@Override
		public void uploadFailure(int errorCode) {
			FragmentSwitcher.popFragment();
			// Only code 33 offers a retry dialog; any other failure just shows a send-failed
			// toast.
			if(errorCode == 33){
				HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.upload_fail));
				messageDialog = new ActionSheetDialog(ResourceStrings.getString(R.string.upload_fail), null, null,
						new String[] { ResourceStrings.getString(R.string.cancel_) },
						new String[] {  ResourceStrings.getString(R.string.try_again)},
						getOwner(), ActionSheetDialog.DialogType.Alert, new ItemClickListener() {
							@Override
							public void onItemClick(Object item, int position) {
								// position 1 is the "try again" button: resend the recorded voice
								if(position == 1){
									FragmentSwitcher.showFragment("");
									long id2 = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
									message.setUid(id2);
									message.setMsg_type(2);
									message.setToken(token);
									message.setVoice_file(new File(audioPath));
									message.setVoice_time(audioTime);
									QMCoreApi.sendMessage(message, sendListener);
									messageDialog.dismiss();
								}
								messageDialog.dismiss();
							}
						});
				messageDialog.setCancelable(true);
				// Clears any dismiss listener so closing the dialog has no further effect.
				messageDialog.setOnDismissListener(null);
				messageDialog.show();
			}else{
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.network_exception_send_fail));
			}
			
		}
	};
	
	public String createSavePath() {
		String dirPath;
		// Uses external storage when it is mounted, otherwise the app's private files directory.
		// Both use a "download_cache" subfolder.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcard = Environment.getExternalStorageDirectory();
			dirPath = sdcard + "/download_cache";
		}else {
			Context context = getOwner();
			File file = context.getFilesDir(); //获取系统store path
			dirPath = file.getAbsolutePath() + "/download_cache";
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			// mkdir creates only the last folder, which is enough because both parent directories
			// already exist.
			dir.mkdir();
		}
		long time = System.currentTimeMillis();
		// Named by the current time in milliseconds with an .aac extension, e.g.
		// "<dir>/download_cache/<millis>.aac".
		String savePath = dirPath + "/" + time + ".aac";
		return savePath;
	}
	@Override
	public String getRealName() {
		return "Sendvoice";
	}
}
