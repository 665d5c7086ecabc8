/*
 * Shows a form for changing the logged-in user's password, checks the three fields locally, and
 * sends the old and new values to the server through the host network interface. The save handler
 * runs its checks in order and stops at the first failure with a toast. Only when all checks pass
 * does changePassword send a PwdInfo request. On success, its callback updates the host's
 * in-memory user record and the stored preference, then navigates back. Both back controls call
 * chgFragment("back"); the image one hides the soft keyboard first.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2s.PwdInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;

public class ModifyPasswordFragment extends BaseFragment {

	/**
	 * Old, new and confirmation password inputs, read as plain strings only when save is pressed.
	 */
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText ensurePwdEdit;

	private ImageView backButton;
	private TextView saveButton;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_modify_passwd, container, false);

		oldPwdEdit = (EditText)V.f(contentView,R.id.et_old_pwd);
		newPwdEdit = (EditText)V.f(contentView,R.id.et_new_pwd);
		ensurePwdEdit = (EditText)V.f(contentView,R.id.et_ensure_pwd);
		backButton = (ImageView) V.f(contentView,R.id.iv_back);
		saveButton = (TextView) V.f(contentView,R.id.tv_modifypwd_save);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Hides the soft keyboard for this button's window before navigating back.
				InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				FragmentController.getInstance().chgFragment("back");
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty checks come first and each returns early, so one tap shows one toast.
				// For example, an empty old field hides any mismatch between the two new fields.
				if (oldPwdEdit.getText().toString().equals("")) {
					HostInterfaceManager.getHostApplicationItf().toast(
							ResourceStrings.getString(R.string.old_pwd) + ResourceStrings.getString(R.string.can_not_null));
					return;
				}
				if (newPwdEdit.getText().toString().equals("")) {
					HostInterfaceManager.getHostApplicationItf().toast(
							ResourceStrings.getString(R.string.new_pwd) + ResourceStrings.getString(R.string.can_not_null));
					return;
				}
				if (ensurePwdEdit.getText().toString().equals("")) {
					HostInterfaceManager.getHostApplicationItf().toast(
							ResourceStrings.getString(R.string.ensure_password) + ResourceStrings.getString(R.string.can_not_null));
					return;
				}
				// The new and confirmation values are compared exactly, with no trimming, and only
				// after all three fields are non-empty.
				if (!newPwdEdit.getText().toString().equals(ensurePwdEdit.getText().toString())) {
					HostInterfaceManager.getHostApplicationItf().toast(
							ResourceStrings.getString(R.string.twice_input_password_diff));
					return;
				}

				// The request is asynchronous, so the keyboard code below runs right after
				// sending, before any response arrives.
				changePassword(oldPwdEdit.getText().toString(), newPwdEdit.getText().toString());

				// Keyboard handling is wrapped so that any exception is only printed and does not
				// escape the click handler.
				try {
					InputMethodManager imm = (InputMethodManager) FragmentController.getInstance().getOwner().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(saveButton, InputMethodManager.SHOW_FORCED);

					// 隐藏软键盘
					imm.hideSoftInputFromWindow(saveButton.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		TextView tv = (TextView) V.f(contentView,R.id.tv_back);
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentController.getInstance().chgFragment("back");
			}
		});

		return contentView;
	}

	/**
	 * Builds the request from the two strings and registers a callback; nothing local changes
	 * until the server answers.
	 */
	private void changePassword(final String oldPwd,final String nowPwd){
		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void processMessage(String response) {
				// A reply that arrives after the fragment has finished is dropped, so neither
				// stored password is updated and no navigation happens.
				if (ModifyPasswordFragment.this.isFinished()) {
					return;
				}

				// Success writes the new password both to the host's current user object and to
				// the persisted preference, so both copies agree.
				HostInterfaceManager.getHostApplicationItf().get_me().setUser_pwd(nowPwd);
				PreferenceUtil.getInstance().setPassword(nowPwd);
				HostInterfaceManager.getHostApplicationItf().toast(
						ResourceStrings.getString(R.string.re_password) + ResourceStrings.getString(R.string.success));
				FragmentController.getInstance().chgFragment("back");
			}

			@Override
			public void onError(int errno) {

				// On error only a failure toast is shown, and the form stays open with its input
				// intact.
				HostInterfaceManager.getHostApplicationItf().toast(
						ResourceStrings.getString(R.string.re_password) + ResourceStrings.getString(R.string.fail_));
			}
		};

		PwdInfo pwdInfo = new PwdInfo();
		pwdInfo.setNewUserPwd(nowPwd);
		pwdInfo.setOldUserPwd(oldPwd);
		// The path and key name identify the command to the host network layer, and the same
		// callback receives the reply.
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/modifypwdsubmit",
				"modifypwdinfo", pwdInfo, resultCallback);
	}

	@Override
	public String getRealName() {
		return "Modifypwd";
	}
}
