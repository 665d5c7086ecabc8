/*
 * Lets the user compose a text message of up to 100 characters and send it to the contact whose id
 * is stored in the host's global map as "curfriend". A TextWatcher keeps a live count and trims
 * input beyond the limit. The send button validates the length and hands a MessageBean to
 * QMCoreApi, and the send callbacks show and remove a progress fragment through FragmentSwitcher.
 * On success the sent message is also written to the per-identity history database and the screen
 * navigates back.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.VideoHistory;
import com.renbenix.util.PreferenceUtil;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.entity.MessageBean;
import com.obtenix.qmsdk.listener.Conversation;

public class SendTextFragment extends BaseFragment {

	private TextView countView;
	private EditText contentEdit;
	/**
	 * Character limit used by the watcher and the counter; the send check compares against a
	 * literal 100.
	 */
	private int maxLength = 100;
	/**
	 * Token taken once from the global map and attached to the outgoing message. It stays null
	 * when none was stored.
	 */
	private String token;

	TextWatcher textWatcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;
		private long lastToastTs = 0;

		// Limits the over-limit toast to at most one per second. A call within 1000 ms of the last
		// accepted one returns false and does not reset the time.
		private boolean canShowToast(){
			long curTime = System.currentTimeMillis();
			if(curTime - lastToastTs > 1000){
				lastToastTs = curTime;
				return true;
			}else {
				return false;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the full new text for afterTextChanged, which is where the limit is enforced.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = contentEdit.getSelectionStart();
			selectionEnd = contentEdit.getSelectionEnd();

			if(temp.length() > maxLength){
				if(canShowToast()) {
					HostInterfaceManager.getHostApplicationItf().toast(
							ResourceStrings.getString(R.string.input_word_max));
				}
			}

			// Removes the character before the cursor, plus any selected range, and puts the
			// cursor back. Example: typing at the end of 100 characters gives length 101 with
			// start and end at 101. delete(100, 101) then drops the new character and the cursor
			// goes to 100. setText re-enters this watcher with 100 characters, and that pass
			// updates the counter to 100/100.
			if(temp.length() > maxLength){
				StringBuilder stringBuilder = new StringBuilder(s.toString());
				stringBuilder.delete(selectionStart-1,selectionEnd);
				int tempSelection = selectionStart - 1;
				contentEdit.setText(stringBuilder);
				contentEdit.setSelection(tempSelection);
			}else {
				countView.setText(temp.length()+"/"+maxLength);
			}
		}
	};

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_send_text, container, false);

		((ImageView)contentView.findViewById(R.id.iv_master_sendtext_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
			}
		});

		// A non-empty token is taken and removed from the map, so only this screen uses it; an
		// empty one is left in place.
		Object tokenObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curToken");
		if (tokenObj != null) {
			String tempToken = (String) tokenObj;
			if (!tempToken.equals("")) {
				token = tempToken;
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("curToken");
			}
		}

		contentEdit = (EditText) V.f(contentView, R.id.et_sendtext_text);
		TextView sendText = (TextView) contentView.findViewById(R.id.tv_master_sendtext_go);
		countView = (TextView) contentView.findViewById(R.id.tv_number);
		countView.setText("0/"+maxLength);

		contentEdit.addTextChangedListener(textWatcher);
		// Publishes the input field in the global map under "EditText" for use outside this
		// fragment.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("EditText",contentEdit);

		sendText.setOnClickListener(new OnlyClickListener() {
			@Override
			public void onlyClick(View v) {
				// Empty text and text over 100 characters each get their own toast and send
				// nothing.
				if (contentEdit.getText().toString().length() > 0) {
					if (contentEdit.getText().toString().length() <= 100) {
						// The contact id is read when send is pressed and unboxed from the stored
						// Long.
						long curfriend = (Long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
						MessageBean msg0 = new MessageBean();
						msg0.setUid(curfriend);
						msg0.setMsg_type(1);
						msg0.setToken(token);
						msg0.setMsg_content(contentEdit.getText().toString());

						QMCoreApi.sendMessage(msg0, new Conversation.sendMsgListener() {
							@Override
							public void uploadComplete(MsgInfo info) {
								// The progress fragment shown in uploadStart is removed before the
								// finished check, so it is dismissed even when this screen is
								// gone.
								FragmentSwitcher.popFragment();

								if (SendTextFragment.this.isFinished()) {
									return;
								}

								HostInterfaceManager.getHostApplicationItf().toast(
										ResourceStrings.getString(R.string.send_success));
								FragmentController.getInstance().chgFragment("back");
								// The sent message is recorded as a history entry with no duration
								// or video file, in a database named after the current identity.
								VideoHistory history = new VideoHistory();
								history.setContactid(info.getReceiver_uid() + "");
								history.setTime(info.getTime());
								history.setDuration(0);
								history.setVideomessagefile("");
								history.setMsg_content(info.getMsg_content());
								history.setMsg_type(5);
								history.setIsvideomessage(0);
								history.setReadflag(0);
								HostInterfaceManager.getHostApplicationItf().addHistory(
										FragmentController.getInstance().getOwner(),
										PreferenceUtil.getInstance().getIdentity() + ".db",
										history);
							}

							@Override
							public void uploadFailure(int errorid) {
								// Failure removes the progress fragment and shows a toast, leaving
								// the text in place for another try.
								FragmentSwitcher.popFragment();

								HostInterfaceManager.getHostApplicationItf().toast(
										ResourceStrings.getString(R.string.network_exception_send_fail));
							}

							@Override
							public void uploadStart() {
								FragmentSwitcher.showFragment("");
							}
						});
					} else {
						HostInterfaceManager.getHostApplicationItf().toast(
								ResourceStrings.getString(R.string.msg_length_more_than_100));
					}
				} else {
					HostInterfaceManager.getHostApplicationItf().toast(
							ResourceStrings.getString(R.string.cannot_send_empty_msg));
				}
			}
		});

		return contentView;
	}

	@Override
	public void onShow() {
		super.onShow();
		// Sets the global "iswitchtime" entry each time this screen is shown.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 5);
	}

	@Override
	public String getRealName() {
		return "Sendtext";
	}
}
