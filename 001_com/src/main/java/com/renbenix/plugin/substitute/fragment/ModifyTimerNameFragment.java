/*
 * Reuses the user-name editing screen to rename a RemoteTimer passed in the fragment arguments
 * under "newtimer". The name field is prefilled from that timer, and modifyContact writes the
 * edited text back onto the same object before navigating back.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2c.RemoteTimer;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.ModifyUserNameFragment;

public class ModifyTimerNameFragment extends ModifyUserNameFragment {

	RemoteTimer timer;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_modifymyname, container, false);

		ImageView titleBackImageView = (ImageView) contentView.findViewById(R.id.iv_back);
		// Both controls use this fragment as their listener, so their clicks go to the onClick
		// inherited from the base class.
		titleBackImageView.setOnClickListener(this);

		TextView saveTextView = (TextView) V.f(contentView, R.id.tv_modifyname_save);
		saveTextView.setOnClickListener(this);

		newNameEdit = (EditText) V.f(contentView, R.id.et_modifyname_newname);
		// 回车时收起软键盘
		newNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_NULL hides the keyboard, but true is returned for every action, so the
				// editor's default handling never runs.
				switch (actionId) {
					case EditorInfo.IME_NULL:
						CommonUtils.hideSoftInput();
						break;
				}
				return true;
			} // onEditorAction
		});

		// When no timer was passed, the field starts empty and modifyContact only navigates back.
		timer = (RemoteTimer) getArguments().getSerializable("newtimer");
		if (timer != null) {
			newNameEdit.setText(timer.getName());
		}

		return contentView;
	}

	@Override
	public void modifyContact() {
		if (timer != null) {
			timer.setName(newNameEdit.getText().toString());
		}

		FragmentController.getInstance().chgFragment("back");
	}

	@Override
	public String getRealName() {
		return "ModTimerName";
	}
}
