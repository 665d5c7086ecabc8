/*
 * Pays an order using a verification code sent to a phone number. initView fills the phone field
 * from the arguments and reads the order from the global map. The get-code button calls
 * sendVerifyCode, whose success callback stores verifyResult and starts a 120-second countdown
 * that keeps the button disabled. The finish button runs onFinishClicked, which requires that
 * stored result before submitPayment sends the typed code to the server. The countdown state is
 * shared between the callback's Handler and onDestroyView, which cancels it; the payment callbacks
 * call FragmentSwitcher.popFragment and report the outcome by toast.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.c2s.VerifyCodeResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.PayOrderInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.FWMVerifyCode;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.navigation.NavFragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FuWuMaPayFragment extends BaseFragment implements TextWatcher {
	/**
	 * Seconds left before the code can be requested again. It drops by one per tick and goes back
	 * to 120 when it reaches zero or when the view is destroyed.
	 */
	private int countdownSeconds = 120;
	/**
	 * Non-null only while a countdown runs; the tick Handler ignores messages once it is null.
	 */
	private Timer countdownTimer;
	TextView phoneInput;
	EditText verifyCodeInput;
	private OrderBasicInfoWeb orderInfo;

	TextView finishButton;
	TextView getCodeButton;
	private String orderId;
	/**
	 * Set only by a successful code request. onFinishClicked refuses to pay while it is null, and
	 * its contents are never read.
	 */
	private VerifyCodeResult verifyResult;
	@Override
	public String getRealName() {
		return "FuWuMaPay";
	}
	/**
	 * True when both the phone field and the code field hold at least one character.
	 */
	private boolean isInputFilled() {
		return phoneInput.getText().length() > 0 && verifyCodeInput.getText().length() > 0;
	}

	/**
	 * Validates the phone field, then asks the server for a code. The click handler has already
	 * made the button unclickable, so each early return must make it clickable again or the user
	 * could never retry.
	 */
	private void sendVerifyCode() {
		
		String phoneNum = phoneInput.getText().toString();
		if(TextUtils.isEmpty(phoneNum)) {
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.telephone_number_cannot_null));
			getCodeButton.setClickable(true);
			return;
		}
		 // A number that fails the cell-phone check is still accepted when the "novalidphone"
		 // function switch is on.
		 if(!CommonUtils.isCellPhone(phoneInput.getText().toString())) {
			 if(!CommonUtils.judgeFunction("novalidphone")) {
				 HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.input_useful_telephone_number));
					getCodeButton.setClickable(true);
					return;
			 }
		}
		FWMVerifyCode pwdInfo=new FWMVerifyCode();
		// Long.valueOf throws NumberFormatException if orderId is null or not numeric, so the
		// "orderID" argument must hold a decimal number.
		pwdInfo.setOrderId(Long.valueOf(orderId));
		pwdInfo.setPhoneNum(phoneNum);
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/paymentvericoderequest", "encodeInfo", pwdInfo, sendCodeCallback);
		
	}
	/**
	 * Receives the server reply to the code request. On success it stores the result and starts
	 * the resend countdown; on error it shows a message and restores the button.
	 */
	ResultCallback sendCodeCallback=new ResultCallback() {

		@Override
		public void processMessage(String msg) {
			// Replies that arrive after the fragment is finished are dropped, so no timer starts
			// for a screen that is gone.
			if(isFinished()) {
				
				return;
			}
			verifyResult = (VerifyCodeResult) JsonUtils.jsonToBean(msg, VerifyCodeResult.class);
			HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.get_auth_code_success));
			 getCodeButton.setClickable(false);
             getCodeButton.setText(countdownSeconds+ResourceStrings.getString(R.string.seconds_end_get));
             getCodeButton.setTextColor(Color.parseColor("#6631b153"));
             getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg_disable);
             // The Handler is built with the default constructor, so it runs on the looper of the
             // thread that executes this callback; the Timer thread only posts messages to it.
             // Example: the label shows 120 at once and 119 after the first tick at one second.
             // After the 120th tick the count hits 0, is reset to 120, the timer is cancelled and
             // the button shows the get-again text.
             final Handler handler = new Handler(){
                 public void handleMessage(android.os.Message msg) {
                     super.handleMessage(msg);
                     // The null check discards ticks still queued after the timer was cancelled by
                     // the reset or by onDestroyView.
                     if (msg.what == 1 && countdownTimer != null)
                     {
                    	 countdownSeconds--;
                         getCodeButton.setText(countdownSeconds + ResourceStrings.getString(R.string.seconds_end_get));
                         if (countdownSeconds == 0)
                         {
                        	 countdownSeconds=120;
                             countdownTimer.cancel();
                             countdownTimer=null;
                             getCodeButton.setClickable(true);
                             getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg);
                             getCodeButton.setText(ResourceStrings.getString(R.string.get_again));
                             getCodeButton.setTextColor(Color.parseColor("#31b153"));
                         }
                     }
                 }
             };
             countdownTimer=new Timer();
             // The first tick comes after 1000 ms, then one every 1000 ms at a fixed rate.
             countdownTimer.scheduleAtFixedRate(new TimerTask() {
                 @Override
                 public void run() {
                     Message message = new Message();
                     message.what = 1;
                     handler.sendMessage(message);
                 }
             },1000,1000);
		}
		@Override
		public void onError(int errorCode) {
			Log.d("sub", "code:"+errorCode);
			// Error 2 maps to the number-registered text, 14 to the daily-limit text, 4 to the
			// user-not-exist text, and any other code to a generic retry message.
			if(errorCode==2) {
				//用户已经存在
				HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.number_has_register));
             } else if(errorCode==14) {
                 // 每天的验证码请求上限
            	 HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.message_use_max_today));
            	
             } else if(errorCode==4) {
               
                 HostInterfaceManager.getHostApplicationItf().toast( ResourceStrings.getString(R.string.user_not_exist));
            	
             } else {
            	 HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.get_auth_fail_again));
             }
			
			HostInterfaceManager.getHostApplicationItf().addlog(ResourceStrings.getString(R.string.get_auth_code_fail));
       	
       	 // Whatever the code, the button goes back to its enabled look so another request can be
       	 // made.
       	 getCodeButton.setClickable(true);
       	 getCodeButton.setBackgroundResource(R.drawable.btn_verify_bg);
           getCodeButton.setText(ResourceStrings.getString(R.string.get_again));
           getCodeButton.setTextColor(Color.parseColor("#31b153"));
			
		}
		
	};


	/**
	 * Builds the payment with pay way 5, the order id and the typed code. The order's audio, image
	 * and text fields are copied inside a try block, so if orderInfo is null the
	 * NullPointerException is printed and the payment is still sent without them.
	 */
	private void submitPayment() {
		PayOrderInfo payInfo = new PayOrderInfo();
		payInfo.setOrderID(Long.valueOf(orderId));
		payInfo.setPayWay(5);
		try {
		payInfo.setOrder_audio_file(orderInfo.getOrder_audio_file());
		payInfo.setOrder_images_file(orderInfo.getOrder_images_file());
		payInfo.setOrder_text(orderInfo.getOrder_text());
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The changed amount and note are sent, and the changed flag set to 1, only when the order
		// has a non-empty change reason; otherwise the flag keeps its default.
		if(orderInfo!=null &&orderInfo.getChange_amount_reason()!=null&&!orderInfo.getChange_amount_reason().equals("")) {
			payInfo.setChangedAmount(orderInfo.getChanged_amount());
			payInfo.setChangedNote(orderInfo.getChange_amount_reason());
			payInfo.setIsChanged((byte)(1));
		}
		payInfo.setPaymentVeriCode(verifyCodeInput.getText().toString());
		Log.e("sub", "orderID="+orderId);
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/payorder", "payInfo", payInfo, new ResultCallback() {

			@Override
			public void processMessage(String msg) {
				// On success a "finishPay" value of "1" is left in the global map. The navigation
				// stack is then popped back to ServiceStaffFragment when the ISOLDAPP preference
				// is "1", or to NewPhoneMain otherwise.
				FragmentSwitcher.popFragment();
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("finishPay", "1");
				if(PreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {//老版
					((NavFragmentController) FragmentController.getInstance()).popToTag(ServiceStaffFragment.class.getName());
				}else {//新版
					((NavFragmentController) FragmentController.getInstance()).popToTag(NewPhoneMain.class.getName());
				}
				// NewPhoneMain's tools are refreshed only if it is the current tag after the pop.
				if(FragmentController.getInstance().currentTag!=null&&FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName()))
					((NewPhoneMain)FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName())).refreshTools();
				Toast.makeText(getOwner(), ResourceStrings.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int errorCode) {
				FragmentSwitcher.popFragment();
				// Error 16 shows the first failure text, 24 the third, and every other code the
				// second; the screen is popped in all cases.
				if(errorCode==16) {
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_1));
				}else if(errorCode==24){
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_3));
				}else {
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_2));
				}		
			}
			
		});
	}
	/**
	 * The checks run in a fixed order: phone present, a code successfully requested, code typed.
	 * The first failure shows its toast and stops, so an empty code with no request yet reports
	 * the missing request.
	 */
	private void onFinishClicked() {
		
		String phoneNum = phoneInput.getText().toString();
		if(TextUtils.isEmpty(phoneNum)) {
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.telephone_number_cannot_null));
			return;
		}
		String autoCode = verifyCodeInput.getText().toString();
		
		if(verifyResult == null) {
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.get_auth_code_));
			return;
		}
		
		if(TextUtils.isEmpty(autoCode)) {
			HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.auth_code_cannot_null));
			return;
		}
		submitPayment();
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	/**
	 * Only the code field registers this watcher, so the finish button's color and clickability
	 * are recomputed after edits to the code, not to the phone number.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if(isInputFilled()) {
			finishButton.setBackgroundColor(Color.parseColor("#31b153"));
			finishButton.setClickable(true);
		} else {
			finishButton.setBackgroundColor(Color.parseColor("#cccccc"));
			finishButton.setClickable(false);
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the countdown along with the view so no ticks reach a destroyed button, and resets
		// the count so a rebuilt view starts at 120 again.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
			countdownSeconds = 120;
		}
		super.onDestroyView();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_fwmpay, container, false);
		
		
	 
		phoneInput = (TextView) V.f(v,R.id.et_resetpwd_tel);
		verifyCodeInput = (EditText) V.f(v,R.id.et_resetpwd_verifycode);
		verifyCodeInput.addTextChangedListener(this);
		finishButton = (TextView) v.findViewById(R.id.tv_resetpwd_finish);
		finishButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FuWuMaPayFragment.this.onFinishClicked();
			}
		});
		
		getCodeButton = (TextView) V.f(v,R.id.tv_resetpwd_getverifycode);
		getCodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				FuWuMaPayFragment.this.getCodeButton.setClickable(false);
				
				sendVerifyCode();
				
			}
		});
		// The arguments bundle must be set. "userTel" prefills the phone field, and "orderID" is
		// kept for both server requests.
		Bundle bundle = this.getArguments();
		String tel = bundle.getString("userTel");
		orderId = bundle.getString("orderID");
		phoneInput.setText(tel);
		
		
		ImageView backBtn = (ImageView) v.findViewById(R.id.iv_back);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐藏输入法
				InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before leaving so it does not stay open over the previous
				// screen.
				imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
				FragmentController.getInstance().chgFragment("back");
				
			}
		});
		TextView backtv = (TextView) V.f(v, R.id.tv_back);
		backtv.setVisibility(View.VISIBLE);
		backtv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentController.getInstance().chgFragment("back");
				
			}
		});
		
		isInputFilled();
		// The order is read from the global map as a JSON string under "OrdertoPay" and parsed
		// into orderInfo; the entry is left in the map. If the entry is absent, orderInfo stays
		// null.
		Object orderTopay=HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("OrdertoPay");
		if(orderTopay!=null) {
			orderInfo = (OrderBasicInfoWeb) JsonUtils.jsonToBean((String) orderTopay, OrderBasicInfoWeb.class);
		}
		return v;
	}
}
