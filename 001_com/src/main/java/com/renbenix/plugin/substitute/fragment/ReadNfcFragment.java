/*
 * Shows an order awaiting payment and pays it with an NFC card in two steps. initView reads the
 * order from the host's global map as JSON and fills in the amount, and any changed amount with
 * its reason. It then registers a Handler under "NFCHandler" that takes card ids while step 1 is
 * visible. It queries the card's holder and balance and switches to step 2, where confirm calls
 * payOrder. payOrder posts the payment and, on success, pops the navigation stack; a password
 * error hands the order and card id to PayForFragment.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.NFCCardInfo;
import com.renbenix.plugin.substitute.common.NFCDetailBean;
import com.renbenix.plugin.substitute.common.PayOrderInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.CommonDialog;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.navigation.NavFragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.text.DecimalFormat;

import com.google.gson.Gson;

public class ReadNfcFragment  extends BaseFragment {
	private ImageView backButton;
	private View rootView;
	private LinearLayout step1Layout, step2Layout; 
	private TextView nfcIdView, nameView, cardIdView, moneyView, payMoneyView, durationView, startTimeView;
	private Button refreshButton, confirmButton;
	private Object orderToPay;
	private OrderBasicInfoWeb order;
	private TextView readyMoneyView, payReasonView;
	private LinearLayout changeReasonLayout,startTimeLayout,durationLayout;
	private Gson jsonParser = new Gson();
	private String nfcId = "";
	private Handler nfcHandler;
	/**
	 * Always two decimals, at least one integer digit: 0.5 gives "0.50" and 1234.567 gives
	 * "1234.57".
	 */
	DecimalFormat moneyFormat = new DecimalFormat("#0.00"); 
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_nfc, container, false);
		changeReasonLayout = (LinearLayout) rootView.findViewById(R.id.ll_reason_price);
		findView();
		
		Bundle bun = getArguments();
		if(bun != null){
			// "1" is the fallback when a key is absent, so both rows are shown only when both
			// values were supplied. With a bundle missing either key, the rows keep their layout
			// visibility.
			String startTime = bun.getString("startTime","1");
			String duration = bun.getString("durationTime","1");
			if(!startTime.equals("1") && !duration.equals("1")){
				startTimeLayout.setVisibility(View.VISIBLE);
				durationLayout.setVisibility(View.VISIBLE);
				startTimeView.setText(""+ startTime);
				durationView.setText(""+ duration.trim());
			}
		}else{
			startTimeLayout.setVisibility(View.GONE);
			durationLayout.setVisibility(View.GONE);
		}
		// Expected to be a JSON string that JsonUtils turns into an OrderBasicInfoWeb; without it,
		// order stays null and the price views keep their layout defaults.
		orderToPay = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("OrdertoPay");
		if(orderToPay != null){
			order = (OrderBasicInfoWeb) JsonUtils.jsonToBean((String)orderToPay, OrderBasicInfoWeb.class);
			// A null amount leaves just "¥"; an amount of 12.5 shows "¥12.50".
			payMoneyView.setText("¥" + ((order.getAmount() != null) ? moneyFormat.format(order.getAmount())+"" : ""));
			// A non-empty change reason marks the order as repriced; the same test in payOrder
			// sets isChanged.
			if(!TextUtils.isEmpty(order.getChange_amount_reason())){
				readyMoneyView.setText("¥"+order.getChanged_amount());
				payReasonView.setText(order.getChange_amount_reason());
				changeReasonLayout.setVisibility(View.VISIBLE);
			}else{
				changeReasonLayout.setVisibility(View.GONE);
			}
		}
		
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Only messages with what 11014 are handled; msg.obj carries the card's internal
				// id as a String.
				case 11014:
					// a card id is only queried while the first step is shown
					if(step1Layout.getVisibility() == View.VISIBLE){
						Log.e("sub", "nfcId=" + (String)msg.obj);
						if(msg.obj != null){
							// Kept in the field so payOrder can send it as the NFC internal id.
							nfcId = (String) msg.obj;
							NFCCardInfo nfcCardinfo = new NFCCardInfo();
							nfcCardinfo.setNfc_internal_id(nfcId);
							// On success the screen moves to step 2, which also stops further
							// 11014 messages from starting new queries until refresh is pressed.
							HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfcpeoplecardquery", "nfccardInfo", nfcCardinfo, new ResultCallback() {
								
								@Override
								public void processMessage(String data) {
									step1Layout.setVisibility(View.GONE);
									step2Layout.setVisibility(View.VISIBLE);
									Log.e("sub", "data=" + (String)data);
									NFCDetailBean tempNfcDetail = jsonParser.fromJson(data, NFCDetailBean.class);
									try{
										// Wrapped because getPpl_nfccard may return null; the
										// card-number view then keeps its old text.
										nfcIdView.setText(tempNfcDetail.getPpl_nfccard().getNfc_card_number());
									}catch(Exception e){
										e.printStackTrace();
									}
									nameView.setText(tempNfcDetail.getPpl_name());
									cardIdView.setText(tempNfcDetail.getPpl_IDnumber());
									try{
										// The balance must parse as a number; anything else
										// throws, and the exception is swallowed so the balance
										// view stays unchanged.
										moneyView.setText(moneyFormat.format(Double.valueOf(tempNfcDetail.getPpl_trans_summary().getBalance()))+"");
									}catch(Exception e){
										
									}
									
								}
								
								@Override
								public void onError(int errorCode) {
									// Only error 111 produces a message to the user; other error
									// codes leave step 1 showing with no feedback.
									if(errorCode == 111){
										HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.no_found_nfc));
									}
								}
							});
						}
					}
					break;
				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run too.
				return false;
			}
		});
		
		// Publishes the handler where other host code can reach it; onDestroy removes it again.
		HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCHandler", handler);
		nfcHandler = handler;
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// Removes the entry only if it still holds this fragment's handler, so a handler
		// registered later by another instance is not unregistered.
		if (nfcHandler != null && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCHandler") == nfcHandler) {
			HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCHandler");
		}
		nfcHandler = null;
		super.onDestroy();
	}
	
	/**
	 * Requires order to be non-null, that is, "OrdertoPay" must have been present in initView. The
	 * dialog is dismissed right after the request is issued, not from the callbacks.
	 */
	private void payOrder(final CommonDialog dialog, final String psw){
		// Each callback below calls FragmentSwitcher.popFragment to match this showFragment.
		FragmentSwitcher.showFragment("");
		PayOrderInfo payMd = new PayOrderInfo();
			payMd.setOrderID(order.getId());
			payMd.setPayWay(3);
			payMd.setNfcInternalID(nfcId);
			// Defaults to unchanged; set to 1 below, with the changed amount and note, when the
			// order carries a non-empty change reason.
			payMd.setIsChanged(0);
			
			payMd.setPassword(psw);
			payMd.setOrder_audio_file(order.getOrder_audio_file());
			payMd.setOrder_images_file(order.getOrder_images_file());
			payMd.setOrder_text(order.getOrder_text());
			if(order.getChange_amount_reason() != null && !order.getChange_amount_reason().equals("")){
				payMd.setChangedAmount(order.getChanged_amount());
				payMd.setChangedNote(order.getChange_amount_reason());
				payMd.setIsChanged(1);
			}
		
		HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/payorder", "payInfo", payMd, new ResultCallback() {
			@Override
			public void processMessage(String data) {
				FragmentSwitcher.popFragment();
				// Signals completion to other code through the global map.
				HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("finishPay", "1");
				// The "ISOLDAPP" preference chooses which home fragment the stack is popped back
				// to.
				if(PreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")){
					((NavFragmentController) FragmentController.getInstance()).popToTag(ServiceStaffFragment.class.getName());
				}else{
					((NavFragmentController) FragmentController.getInstance()).popToTag(NewPhoneMain.class.getName());
				}
				// Refresh the tools only if the pop left NewPhoneMain on top.
				if(FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName()))
					((NewPhoneMain) FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName())).refreshTools();
				Toast.makeText(getOwner(), ResourceStrings.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();				
			}
			
			@Override
			public void onError(int errorCode) {
				FragmentSwitcher.popFragment();
				if(errorCode == 16){
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_1));
				}else if(errorCode == 24){
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_3));
				}else if(errorCode == 151){ //密码错误
					// Stores the parsed order object together with the card id before switching to
					// PayForFragment.
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", order);
					HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCID", nfcId);
					FragmentController.getInstance().chgFragment(PayForFragment.class.getName());
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.rsp_invalid_pwd));
				}else if(errorCode == 141){
					HostInterfaceManager.getHostApplicationItf().toast("nfc卡密码未设置");
				}else{
					HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.pay_fail_2));
				}
			}
		} );
		if(dialog != null)
			dialog.dismiss();
	}
	private void findView() {
		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		step1Layout = (LinearLayout) V.f(rootView, R.id.step1);
		step2Layout = (LinearLayout) V.f(rootView, R.id.step2);
		nfcIdView = (TextView) V.f(rootView, R.id.nfc_id);
		nameView = (TextView) V.f(rootView, R.id.name);
		cardIdView = (TextView) V.f(rootView, R.id.card_id);
		moneyView = (TextView) V.f(rootView, R.id.money);
		payMoneyView = (TextView) V.f(rootView, R.id.pay_money);
		
		refreshButton = (Button) V.f(rootView, R.id.btn_refresh);
		confirmButton = (Button) V.f(rootView, R.id.btn_confrim);
		
		readyMoneyView = (TextView) V.f(rootView, R.id.ready_money);
		payReasonView = (TextView) V.f(rootView, R.id.pay_reason);
		startTimeLayout = (LinearLayout) V.f(rootView, R.id.ll_start_time);
		durationLayout = (LinearLayout) V.f(rootView, R.id.ll_duration_time);
		startTimeView = (TextView) V.f(rootView, R.id.tv_start_time);
		durationView = (TextView) V.f(rootView, R.id.tv_duration_time);
		refreshButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Refresh resets to step 1 and clears nfcId, so the next card read starts a new query. Confirm
	 * pays with no dialog to dismiss.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_refresh) {
				step1Layout.setVisibility(View.VISIBLE);
				step2Layout.setVisibility(View.GONE);
				nfcId = "";
			} else if (id == R.id.btn_confrim) {
				payOrder(null, "123456");
			} else if (id == R.id.iv_back) {
				FragmentController.getInstance().chgFragment("back");
			}
		}
	};
	
	@Override
	public void onShow() {
		super.onShow();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	

	@Override
	public String getRealName() {
		return "ReadNFC";
	}

}
