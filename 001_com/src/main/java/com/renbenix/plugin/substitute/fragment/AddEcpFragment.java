/*
 * Lets the user enter a phone number, or open the system contact picker, and add it through
 * RemoteSettingFragment.addEcp before navigating back. initView reuses a shared invite layout and
 * relabels its title and hint. Clicks from all three controls go to onClick, which acts on the
 * button and then returns to the previous fragment.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;

public class AddEcpFragment extends BaseFragment implements View.OnClickListener{
	private ImageView closeButton;
	private EditText phoneInput;
	private TextView contactPickButton;
	private TextView okButton;
	@Override
	protected View initView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The layout is shared with another screen, so the title and hint are overwritten here and
		// the contact-pick button, which the layout may hide, is made visible.
		View rootView = inflater.inflate(R.layout.fragment_master_invite_2, container, false);

		TextView tv_title = (TextView) rootView.findViewById(R.id.tv_master_inv2_title);
		EditText et_num = (EditText) rootView.findViewById(R.id.et_mater_inv2_phonenum);
		String Title = ResourceStrings.getString(R.string.input_tel);
		String Hint = ResourceStrings.getString(R.string.input_opposite_tel);
		tv_title.setText(Title);
		et_num.setHint(Hint);
		
		closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
		phoneInput = (EditText) V.f(rootView, R.id.et_mater_inv2_phonenum);
		// Switches the keyboard to the phone dialer layout for number entry.
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		okButton = (TextView) rootView.findViewById(R.id.tv_master_inv2_ok);
		contactPickButton = (TextView) rootView.findViewById(R.id.tv_mater_cellphone_contact);
		contactPickButton.setVisibility(View.VISIBLE);
		
		closeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		contactPickButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The picker result (request code 0) is delivered to the owning activity's
		// onActivityResult, not to this fragment.
		if(v == contactPickButton){
			Intent intent;
			intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			FragmentController.getInstance().getOwner().startActivityForResult(intent, 0);
		}else if(v == okButton){
			String phone = phoneInput.getText().toString();
			// Returning here skips the trailing "back" navigation, so an empty field keeps the
			// user on this screen.
			if(TextUtils.isEmpty(phone)){
				return;
			}
			// The entered number is passed as both arguments to addEcp.
			RemoteSettingFragment.addEcp(phone, phone);
		}
		// Reached after the close button, the contact picker launch, or a successful add, so each
		// of these leaves the screen.
		FragmentController.getInstance().chgFragment("back");
	}
	@Override
	public String getRealName() {
		return "AddEcp";
	}
}
