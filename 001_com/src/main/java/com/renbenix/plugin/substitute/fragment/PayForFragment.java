/*
 * Pays an order with a payment password typed into a PayPwdEditText. initView takes the order and
 * an optional NFC id from the global map and removes both entries, so each is used by one view.
 * When the password field reports completion, payWithPassword sends a pay-way-3 request to
 * "/app/user/payorder". A success returns to the main screen the same way the verification-code
 * payment does. Errors either go back or, for a wrong password, clear the field for another try.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.PayOrderInfo;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.navigation.NavFragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.PayPwdEditText;
import com.renbenix.plugin.substitute.view.PayPwdEditText.OnTextFinishListener;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;

public class PayForFragment extends BaseFragment implements OnClickListener{
	private TextView titleView;
	private ImageView backButton;
	private PayPwdEditText passwordInput;
	private OrderBasicInfoWeb orderInfo;
	/**
	 * Empty unless an "NFCID" entry was in the global map when the view was built; it is sent as
	 * the NFC internal id.
	 */
	private String nfcId="";

	@Override
	public String getRealName() {
		return "PayFor";
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pay_for, container, false);
		titleView = (TextView) v.findViewById(R.id.tv_title);
		titleView.setText("支付");

		backButton = (ImageView) v.findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		// Here the "OrdertoPay" value is cast straight to OrderBasicInfoWeb, so it must hold that
		// object rather than JSON text.
		Object orderTopay = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("OrdertoPay");
		Object nfcIdnew = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCID");
		if (nfcIdnew!=null) {
			nfcId = (String) nfcIdnew;
			// Each entry is removed right after it is read, so a later view built without new
			// values gets an empty NFC id and a null order.
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCID");
		}
		if (orderTopay != null) {
			orderInfo = (OrderBasicInfoWeb) orderTopay;
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("OrdertoPay");
		}
		passwordInput = (PayPwdEditText) v.findViewById(R.id.ppe_pwd);		
		passwordInput.initStyle(-1,6, 15, R.color.title_bg_list, R.color.black87, 30, R.drawable.edit_tv_bg);
		// Payment is triggered by the field's finish callback; there is no separate confirm
		// button.
		passwordInput.setOnTextFinishListener(new OnTextFinishListener() {
			
			@Override
			public void onTextFinish(String text) {
				payWithPassword(text);
			}
		});
		focusPasswordInput();
		return v;
	}
	
	/**
	 * Requires orderInfo to be non-null, since it is read without a check.
	 * FragmentSwitcher.showFragment("") is called before the request and matched by
	 * FragmentSwitcher.popFragment in both callbacks.
	 */
	private void payWithPassword(String password) {
		FragmentSwitcher.showFragment("");
		PayOrderInfo payInfo = new PayOrderInfo();
		payInfo.setOrderID(orderInfo.getId());
		payInfo.setPayWay(3);
		payInfo.setNfcInternalID(nfcId);
		// The changed flag starts at 0 and becomes 1, with the amount and note, only when the
		// order carries a non-empty change reason.
		payInfo.setIsChanged((byte)0);
		payInfo.setPassword(password);
		payInfo.setOrder_audio_file(orderInfo.getOrder_audio_file());
		payInfo.setOrder_images_file(orderInfo.getOrder_images_file());
		payInfo.setOrder_text(orderInfo.getOrder_text());
		if(orderInfo.getChange_amount_reason()!=null&&!orderInfo.getChange_amount_reason().equals("")) {
			payInfo.setChangedAmount(orderInfo.getChanged_amount());
			payInfo.setChangedNote(orderInfo.getChange_amount_reason());
			payInfo.setIsChanged((byte)(1));
		}
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/payorder","payInfo",payInfo,new ResultCallback() {
			@Override
			public void onError(int errorCode) {
					// Errors 16 and 24 show their own failure texts and leave the screen. Error 12
					// shows the invalid-password text and clears the field so the user can retype
					// without leaving, and 141 shows its message and also stays. Any other code
					// shows the generic failure and leaves. popFragment runs after every branch.
					if(errorCode==16) {
						HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_1));
						FragmentController.getInstance().chgFragment("back");
					}else if(errorCode==24){
						HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_3));
						FragmentController.getInstance().chgFragment("back");
					}else if(errorCode ==12) {
						HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.rsp_invalid_pwd));
						passwordInput.clearText();
					}else if (errorCode==141) {
						HostInterfaceManager.getHostApplicationItf().toast("nfc卡密码未设置");
					}
					else{
						HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_2));
						FragmentController.getInstance().chgFragment("back");
					}
					FragmentSwitcher.popFragment();
			}
			
			@Override
			public void processMessage(String processCmd) {
				// Leaves "finishPay" = "1" in the global map and pops to ServiceStaffFragment when
				// the ISOLDAPP preference is "1", otherwise to NewPhoneMain. NewPhoneMain's tools
				// are refreshed if it is then the current tag.
				FragmentSwitcher.popFragment();
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("finishPay", "1");
				if(PreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {//老版
					((NavFragmentController) FragmentController.getInstance()).popToTag(ServiceStaffFragment.class.getName());
				}else {//新版
					((NavFragmentController) FragmentController.getInstance()).popToTag(NewPhoneMain.class.getName());
				}
				if(FragmentController.getInstance().currentTag!=null&&FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName()))
					((NewPhoneMain)FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName())).refreshTools();
				Toast.makeText(getOwner(), ResourceStrings.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Makes the field focusable, gives it focus and asks the input method to show the keyboard, so
	 * typing can start as soon as the screen opens.
	 */
	private void focusPasswordInput() {
		passwordInput.setFocusable(true);  
		passwordInput.setFocusableInTouchMode(true);  
		passwordInput.requestFocus();  
		InputMethodManager inputManager = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(passwordInput,0);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is handled; other ids fall through with no action.
		switch(v.getId()) {
		case R.id.iv_back:
			FragmentController.getInstance().chgFragment("back");
			break;
		default:
			break;
		}		
	}
	
}
