/*
 * Shows the details of one order, read from the host application's global map under the key
 * "orderdetail". initView reads that order and binds every view before calling initData, which
 * fills the views from the order's fields and toggles the optional rows and the complete button.
 * initEvent then makes the complete button open an EvaluateDialog for the same order. onKeyDown
 * reacts to remote-control keys: 0 navigates back and BACK is consumed.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.EvaluateDialog;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;

import java.text.DecimalFormat;

public class OrderDetailFragment extends BaseFragment{
	private ImageView backButton;
	private TextView nameView;
	private TextView phoneView;
	private TextView addressView;
	private TextView orderNoView;
	private TextView categoryView;
	private TextView projectView;
	private TextView customerView;
	private TextView timeView;
	private TextView startTimeView;
	private TextView endTimeView;
	private TextView priceView;
	private TextView countView;
	private TextView unitPriceView;
	private TextView noteView;
	private Button completeButton;
	private LinearLayout startTimeLayout;
	private LinearLayout endTimeLayout;
	private TextView productNameView;
	private View rootView;

	/**
	 * Two decimals and at least one integer digit: 12.5 prints "12.50" and 0.3 prints "0.30".
	 */
	DecimalFormat priceFormat = new DecimalFormat("#0.00");
	/**
	 * Must be in the global map under "orderdetail" before initView runs. initData dereferences it
	 * without a null check.
	 */
	OrderBasicInfoWeb orderInfo;


	/**
	 * Values are appended to each view's existing layout text, so this must run only once per
	 * inflated view, or the values repeat. A null or empty time string hides that whole row.
	 */
	private void initData(){
		if(orderInfo.getService_plan_time_str()!=null &&!orderInfo.getService_plan_time_str().equals("")){
			startTimeLayout.setVisibility(View.VISIBLE);
			startTimeView.setText(startTimeView.getText().toString() + orderInfo.getService_plan_time_str());
		}else{
			startTimeLayout.setVisibility(View.GONE);
		}

		if(orderInfo.getService_completion_time_str()!=null &&!orderInfo.getService_completion_time_str().equals("")){
			endTimeLayout.setVisibility(View.VISIBLE);
			endTimeView.setText(endTimeView.getText().toString() + orderInfo.getService_completion_time_str());
		}else{
			endTimeLayout.setVisibility(View.GONE);
		}

		// The complete button shows only for status 3 with no evaluation (null or 0). Status 3
		// with evaluation 5 hides it, and any other status hides it too.
		if(orderInfo.getOrder_status() != null && orderInfo.getOrder_status() == 3){
			if(orderInfo.getService_evaluation() != null && orderInfo.getService_evaluation() != 0){
				completeButton.setVisibility(View.GONE);//已评价时隐藏完成服务按钮
			}else{
				completeButton.setVisibility(View.VISIBLE);
			}
		}else{
			completeButton.setVisibility(View.GONE);
		}

		// A null field appends nothing, leaving only the label from the layout.
		nameView.setText(nameView.getText().toString() + (orderInfo.getPpl_name() != null ? ""+orderInfo.getPpl_name() : ""));
		phoneView.setText(phoneView.getText().toString() + (orderInfo.getContact_phone() != null ? ""+orderInfo.getContact_phone() : ""));
		addressView.setText(addressView.getText().toString().toString() + (orderInfo.getDistribution_address() != null ? ""+orderInfo.getDistribution_address() : ""));
		orderNoView.setText(orderNoView.getText().toString() + (orderInfo.getOrder_no() != null ? ""+orderInfo.getOrder_no() : ""));
		categoryView.setText(categoryView.getText().toString() + (orderInfo.getService_type_name() != null ? ""+orderInfo.getService_type_name() : ""));
		projectView.setText(projectView.getText().toString() + (orderInfo.getService_item_name() != null ? ""+orderInfo.getService_item_name() : ""));
		customerView.setText(customerView.getText().toString() + (orderInfo.getCreate_operator_name() != null ? ""+orderInfo.getCreate_operator_name() : ""));
		timeView.setText(timeView.getText().toString() + (orderInfo.getCreate_time_str() != null ? ""+orderInfo.getCreate_time_str() : ""));
		// A null amount shows "¥0.00"; an amount of 25 shows "¥25.00".
		priceView.setText("¥" + (orderInfo.getAmount() != null ? ""+priceFormat.format(orderInfo.getAmount()) :"0.00"));
		// There is no else branch, so a null product name leaves the view's layout text unchanged.
		if(orderInfo.getProduct_name() != null){
			productNameView.setText(ResourceStrings.getString(R.string.order_name)+orderInfo.getProduct_name());
		}
		noteView.setText(TextUtils.isEmpty(orderInfo.getOrder_note())? "" : orderInfo.getOrder_note());

		Integer count = orderInfo.getProduct_num();
		// A null count leaves just the "数量：" label; the unit price below behaves the same way.
		countView.setText("数量："+(count != null ? ""+count : ""));

		Double price = orderInfo.getProduct_price();
		unitPriceView.setText("单价："+(price != null ? "¥" + priceFormat.format(price) : ""));
	}

	private void initEvent(){

		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new dialog is created on each click, passed the same orderInfo.
				new EvaluateDialog(getOwner(), orderInfo).show();
			}
		});
	}




	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_my_order_detail, container, false);
		// Read before any view is bound. The cast assumes the stored value is an
		// OrderBasicInfoWeb.
		orderInfo = (OrderBasicInfoWeb)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("orderdetail");

		backButton = V.f(rootView, R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentController.getInstance().chgFragment("back");
			}
		});

		TextView tv_back = V.f(rootView,R.id.tv_back);
		// The text back button appears only in the "obtenix.device" start mode. start_mode
		// must be non-null, since equals is called on it.
		if(PluginCommon.start_mode.equals("obtenix.device")) {
			tv_back.setVisibility(View.VISIBLE);
			tv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentController.getInstance().chgFragment("back");
				}
			});
		}else{
			tv_back.setVisibility(View.GONE);
		}


		nameView = V.f(rootView, R.id.tv_order_oldman_name);
		phoneView = V.f(rootView, R.id.tv_order_tel);
		addressView = V.f(rootView, R.id.tv_order_address);
		orderNoView = V.f(rootView, R.id.tv_order_no);
		categoryView = V.f(rootView, R.id.tv_order_category);
		projectView = V.f(rootView, R.id.tv_order_project);
		customerView = V.f(rootView, R.id.tv_order_customer);
		timeView = V.f(rootView, R.id.tv_order_time);
		startTimeView = V.f(rootView, R.id.tv_start_time);
		endTimeView = V.f(rootView, R.id.tv_end_time);
		priceView = V.f(rootView, R.id.tv_order_price);
		completeButton = V.f(rootView, R.id.btn_order_complete);
		startTimeLayout=V.f(rootView, R.id.start_time_layout);
		endTimeLayout=V.f(rootView, R.id.end_time_layout);
		productNameView = V.f(rootView, R.id.tv_order_name);
		unitPriceView = V.f(rootView, R.id.tv_my_order_product_price);
		countView = V.f(rootView, R.id.tv_my_order_product_count);
		noteView = V.f(rootView, R.id.tv_my_order_product_note);
		// Runs after every lookup above, since initData writes to all of these views. initEvent
		// follows so completeButton is already bound.
		initData();
		initEvent();
		return rootView;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_UP:
				toastMsg("up--->");
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					toastMsg("down--->");
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				toastMsg("left--->");
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				toastMsg("right--->");
				break;
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				toastMsg("enter--->");
				break;
			case KeyEvent.KEYCODE_BACK:
				toastMsg("back--->");
				return true;

			case KeyEvent.KEYCODE_VOLUME_UP:
				toastMsg("voice up--->");
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				toastMsg("voice down--->");
				break;

			case KeyEvent.KEYCODE_PAGE_UP:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				toastMsg("page up--->");
				break;

			case KeyEvent.KEYCODE_PAGE_DOWN:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				toastMsg("page down--->");
				break;

			case KeyEvent.KEYCODE_SETTINGS:
				toastMsg("setting--->");
				break;

			case KeyEvent.KEYCODE_INFO:
				toastMsg("info--->");
				break;

			case KeyEvent.KEYCODE_0:
				toastMsg("0--->");
				FragmentController.getInstance().chgFragment("back");
				break;

			case KeyEvent.KEYCODE_1:
				toastMsg("1--->");
				break;

			case KeyEvent.KEYCODE_2:
				toastMsg("2--->");
				break;

			case KeyEvent.KEYCODE_3:
				toastMsg("3--->");
				break;

			case KeyEvent.KEYCODE_4:
				toastMsg("4--->");
				break;

			case KeyEvent.KEYCODE_5:
				toastMsg("5--->");
				break;

			case KeyEvent.KEYCODE_6:
				toastMsg("6--->");
				break;

			case KeyEvent.KEYCODE_7:
				toastMsg("7--->");
				break;

			case KeyEvent.KEYCODE_8:
				toastMsg("8--->");
				break;

			case KeyEvent.KEYCODE_9:
				toastMsg("9--->");
				break;

			default:
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getRealName() {
		return "MyOrderDetail";
	}

	private void toastMsg(String str)
	{
	}
}
