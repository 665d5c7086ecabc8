/*
 * Shows the details of one work order and lets the user act on it. initView binds the views, wires
 * the click handlers and builds the date picker, then calls loadOrderDetail. loadOrderDetail
 * parses the order JSON from the fragment arguments, fills every label synchronously, and starts
 * one server request whose reply decides which users can be called. The fields orderJson,
 * orderInfo, planTime and friends are shared between loading, the click handlers and the picker
 * callback. orderJson holds "1" until real arguments arrive, and the handlers that need an order
 * check for it. hidePayButtons sets needRefresh, and onDestroyView reads that flag to reload the
 * order list.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OrderIdBean;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.CommonDialog;
import com.renbenix.plugin.substitute.dialog.OrderCallDialog;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.entity.QueryOrderCurrentStatusParam;
import com.renbenix.plugin.substitute.entity.StaffUpdateOrderResult;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.view.widget.DatePickerDialog;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the back arrow and both pay buttons, and for the price toggle
 * when the order status is 2. The icon, time, order and phone views get their own anonymous
 * listeners.
 */
public class WorkOrderInfoFragment extends BaseFragment implements View.OnClickListener {

    private TextView serviceDateText;
    private TextView customerText;
    private TextView telText;
    private TextView addressText;
    private TextView levelText;
    private TextView createManText;
    private TextView orderDateText;
    private TextView orderPriceText;
    private TextView completeDateText;
    private TextView evaluateText;
    private TextView undoReasonText;
    private TextView orderNoText;
    private TextView statusText;
    private Button payForButton;
    private Button payButton;
    private LinearLayout completeTimeLayout;
    private LinearLayout evaluateLayout;
    private TextView goodsNameText;
    private LinearLayout undoLayout;
    /**
     * Parsed from orderJson in loadOrderDetail and read again by the completion confirmation; it
     * stays null when no order arguments were passed.
     */
    private OrderBasicInfoWeb orderInfo;
    private TextView titleText;
    private TextView changedPriceText;
    private TextView productPriceText;
    private TextView productCountText;
    private TextView noteText;
    private TextView orderPriceToggle;
    private TextView changePriceReasonText;
    private RelativeLayout orderReasonPriceLayout;
    private RelativeLayout orderReasonLayout;
    private RelativeLayout priceReasonLayout;
    private Button orderButton;
    /**
     * Package-private and built once per view creation in initDatePickerDialog; the modify-time
     * row shows it preset to planTime.
     */
    DatePickerDialog timePicker;
    private LinearLayout modifyTimeLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout durationLayout;
    private TextView startDateText;
    private TextView durationText;
    private LinearLayout serviceLayout;
    private TextView serviceText;
    private ImageView friendIcon;
    /**
     * Set only by hidePayButtons and reset on every initView; onDestroyView refreshes the order
     * list only when it is true.
     */
    private boolean needRefresh;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_work_order_info, container, false);
        serviceDateText = (TextView) view.findViewById(R.id.tv_info_service_date);
        customerText = (TextView) view.findViewById(R.id.tv_info_service_customer);
        telText = (TextView) view.findViewById(R.id.tv_info_tel);
        addressText = (TextView) view.findViewById(R.id.tv_info_service_adress);
        levelText = (TextView) view.findViewById(R.id.tv_info_order_level);
        createManText = (TextView) view.findViewById(R.id.tv_info_create_man);
        orderDateText = (TextView) view.findViewById(R.id.tv_info_order_date);
        orderPriceText = (TextView) view.findViewById(R.id.tv_info_order_price);
        completeDateText = (TextView) view.findViewById(R.id.tv_info_order_complete_date);
        evaluateText = (TextView) view.findViewById(R.id.tv_info_order_evaluate);
        undoReasonText = (TextView) view.findViewById(R.id.tv_info_order_undo);
        orderNoText = (TextView) view.findViewById(R.id.tv_info_order_no);
        statusText = (TextView) view.findViewById(R.id.tv_info_status);
        payForButton = (Button) view.findViewById(R.id.btn_info_order_pay_for);
        payButton = (Button) view.findViewById(R.id.btn_info_order_pay_1);
        completeTimeLayout = (LinearLayout) view.findViewById(R.id.ll_info_order_complete_time);
        evaluateLayout = (LinearLayout) view.findViewById(R.id.ll_info_order_evaluate);
        undoLayout = (LinearLayout) view.findViewById(R.id.ll_info_order_undo);
        changedPriceText = view.findViewById(R.id.tv_price);
        productPriceText = view.findViewById(R.id.tv_info_order_product_price);
        productCountText = view.findViewById(R.id.tv_info_order_product_count);
        noteText = view.findViewById(R.id.tv_info_order_note);

        changePriceReasonText = view.findViewById(R.id.tv_change_price_reason);
        priceReasonLayout = view.findViewById(R.id.rl_price_reason);
        orderReasonLayout = view.findViewById(R.id.rl_order_reason);
        orderReasonPriceLayout = view.findViewById(R.id.rl_order_reason_price);
        orderPriceToggle = view.findViewById(R.id.tv_order_p);
        // These local EditTexts shadow the field orderPriceText, so the field still points at the
        // TextView tv_info_order_price that loadOrderDetail fills.
        EditText orderPriceText = view.findViewById(R.id.et_info_order_price);
        EditText orderReasonText = view.findViewById(R.id.et_reason);
        orderButton = V.f(view, R.id.btn_gp_order);
        modifyTimeLayout = V.f(view, R.id.btn_modify_time);
        startTimeLayout = V.f(view, R.id.ll_info_order_start_time);
        durationLayout = V.f(view, R.id.ll_info_order_duration_time);
        startDateText = V.f(view, R.id.tv_info_order_start_date);
        durationText = V.f(view, R.id.tv_info_order_duration_date);
        serviceLayout = V.f(view, R.id.ll_info_order_service);
        serviceText = V.f(view, R.id.tv_info_order_service);

        friendIcon = V.f(view, R.id.iv_sphj);

        payForButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // Dispatches on the number of callable users. With more than one it opens a dialog to
        // choose; with exactly one it calls that user directly; with none it does nothing.
        friendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size log is wrapped in its own try so that an exception raised while logging
                // cannot stop the dispatch below.
                try {
                    Log.e("sub", "callfriends=" + friends.size());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (friends != null && friends.size() > 0) {
                    if (friends.size() > 1) {
                        OrderCallDialog orderCallDialog = new OrderCallDialog(getOwner(), friends);
                        orderCallDialog.show();
                    } else {
                        // Sets the host-wide flag "serivcecall" to "true" (key spelled as in the
                        // code) just before starting the single-user call.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("serivcecall", "true");
                        CommonUtils.startCallFragment(friends.get(0));
                    }
                }
            }
        });
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        titleText = view.findViewById(R.id.tv_title);
        goodsNameText = V.f(view, R.id.tv_goods_name);
        titleText.setText(ResourceStrings.getString(R.string.workorder_info));
        // Reset on every view creation, so a refresh requested in an earlier view instance does
        // not carry over.
        needRefresh = false;
        initDatePickerDialog();
        modifyTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // planTime stays empty until the order loads or a time update succeeds. It is
                    // parsed in server form "yyyy-MM-dd HH:mm:ss" and reformatted as "yyyy-MM-dd
                    // HH:mm" to preset the picker; for example, 09:30:00 becomes 09:30. A parse
                    // failure is caught and the picker does not open.
                    if (!planTime.equals(""))
                        timePicker.show(planTimeFormat.format(serverDateFormat.parse(planTime)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("OrderBasicInfoWeb", orderJson);
                OrderBasicInfoWeb orderBasicInfoWeb = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
                // Passes the order id and people id through the host global map, then switches to
                // RevisedWorkOrderFragment by class name without passing a Bundle.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("nurseOrderId", orderBasicInfoWeb.getId());
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("peopId", orderBasicInfoWeb.getPpl_id());
                FragmentController.getInstance().chgFragment(RevisedWorkOrderFragment.class.getName());


            }
        });
        // Runs before the phone listener is attached; it fills telText, which that listener reads
        // when tapped.
        loadOrderDetail();
        telText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the number currently shown in telText, trimmed of spaces.
                // Intent.ACTION_CALL places the call directly and needs the CALL_PHONE permission.
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telText.getText().toString().trim()));
                startActivity(i);
            }
        });
        return view;
    }

    /**
     * Returns "" when the input is null or empty, otherwise returns the same string, so labels
     * never show the text "null".
     */
    private String nullToEmpty(String string) {
        if (TextUtils.isEmpty(string))
            string = "";
        return string;

    }

    /**
     * Marks the list for refresh when this view is destroyed and hides both pay buttons; the
     * orderNo argument is not read.
     */
    public void hidePayButtons(String orderNo) {
        needRefresh = true;
        payForButton.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
    }

    /**
     * hideKeyboard runs after every click, including ids that match no case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentController.getInstance().chgFragment("back");
                break;
            case R.id.btn_info_order_pay_for:
            case R.id.btn_info_order_pay_1:
                // "1" means no order arguments were received; in that case the pay buttons do
                // nothing.
                if (!orderJson.equals("1")) {
                    final Bundle args = new Bundle();
                    args.putString("OrderBasicInfoWeb", orderJson);
                    final OrderBasicInfoWeb order = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
                    // Routes by order type. Type 3 stores id, people id and name in the global map
                    // and opens ExecuteSpecialOrderFragment. Type 4 first asks the server for the
                    // order's current status. Any other type opens ExecuteOrderFragment directly
                    // with the order JSON.
                    if (order.getOrder_type() == 3) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("nurseOrderId", order.getId());
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("peopId", order.getPpl_id());
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("peopName", order.getPpl_name());
                        FragmentController.getInstance().chgFragment(ExecuteSpecialOrderFragment.class.getName(), args);
                    } else if (order.getOrder_type() == 4) {//长护订单
                        QueryOrderCurrentStatusParam param = new QueryOrderCurrentStatusParam();
                        param.setId(order.getId());
                        // onError is empty, so a failed status query leaves the user on this
                        // screen with no message.
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/queryeordercurrentstatus", "encodeInfo", param, new ResultCallback() {
                            @Override
                            public void onError(final int errcode) {

                            }

                            @Override
                            public void processMessage(final String s) {
                                Log.e("sub", "SERVICE_STAFF_QUERY_ORDER_CURRENT_STATUS_URL=" + s);
                                Gson gson = new Gson();
                                final StaffUpdateOrderResult result = gson.fromJson(s, StaffUpdateOrderResult.class);
                                // When the reply has no service start time, it opens
                                // OldMenProjectSelectFragment. Otherwise the raw reply is added to
                                // the arguments as "StaffUpdateOrderResult" and
                                // ExecuteOrderFragment opens with it.
                                if (s == null || TextUtils.isEmpty(result.getService_start_time())) {
                                    FragmentController.getInstance().chgFragment(OldMenProjectSelectFragment.class.getName(), args);
                                } else {
                                    args.putString("StaffUpdateOrderResult", s);
                                    FragmentController.getInstance().chgFragment(ExecuteOrderFragment.class.getName(), args);
                                }
                            }

                        });
                    } else {
                        FragmentController.getInstance().chgFragment(ExecuteOrderFragment.class.getName(), args);
                    }
                }
                break;
            // Asks for confirmation first. The right button sends the completeorder command with
            // the order id and closes the dialog; the left button only closes it.
            case R.id.btn_order_complete:
                final CommonDialog commonDialog = new CommonDialog(getOwner());
                commonDialog.setListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onLeftClick() {
                        commonDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        C2SMethod.operateOrder(orderInfo.getId() + "", "/app/user/completeorder", "");
                        commonDialog.dismiss();
                    }
                });
                commonDialog.show();
                break;
            // Toggles the two price-reason layouts together and shows the pay button only while
            // they are hidden. Any visibility other than GONE or VISIBLE, such as INVISIBLE,
            // leaves everything unchanged.
            case R.id.tv_order_p:
                if (orderReasonLayout.getVisibility() == View.GONE) {
                    orderReasonPriceLayout.setVisibility(View.VISIBLE);
                    orderReasonLayout.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                } else if (orderReasonLayout.getVisibility() == View.VISIBLE) {
                    orderReasonPriceLayout.setVisibility(View.GONE);
                    orderReasonLayout.setVisibility(View.GONE);
                    payButton.setVisibility(View.VISIBLE);
                }
                break;
        }
        hideKeyboard(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super. When a refresh was requested and the current tag is WorkOrderFragment,
        // it fetches that fragment by tag, casts it, and reloads the orders with status 1.
        if (needRefresh && FragmentController.getInstance().currentTag.equals(WorkOrderFragment.class.getName())) {
            ((WorkOrderFragment) FragmentController.getInstance().getFragmentByTag(
                    WorkOrderFragment.class.getName())).showOrdersByStatus(1);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Parses every server time string in loadOrderDetail and the picker preset; the pattern
     * includes seconds.
     */
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Display form: month and day with Chinese markers, then hours and minutes, with no year and
     * no seconds.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    /**
     * Uses the picker's own pattern without seconds; initDatePickerDialog also splits it on "-" to
     * read the year.
     */
    SimpleDateFormat planTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Always shows two decimals: 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.00");

    /**
     * Level 1 shows the normal-level string in black54. Every other value, including 0, shows the
     * urgent string in level_red. The color span covers the whole text.
     */
    private void showOrderLevel(int orderLevel) {
        StringBuilder levelStr = new StringBuilder();
        ForegroundColorSpan colorSpan;
        if (orderLevel == 1) {
            colorSpan = new ForegroundColorSpan(getOwner().getResources().getColor(R.color.black54));
            levelStr.append(ResourceStrings.getString(R.string.comment));
        } else {
            colorSpan = new ForegroundColorSpan(getOwner().getResources().getColor(R.color.level_red));
            levelStr.append(ResourceStrings.getString(R.string.urgent));

        }
        String string = levelStr.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(string);
        ssb.setSpan(colorSpan, 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        levelText.setText(ssb);
    }

    /**
     * Takes the year from the first "-" piece of the current time in planTimeFormat. The end bound
     * is that same string with the year replaced by year + 1. The other fields have only two
     * digits, so only the year matches the four-digit replacement.
     */
    private void initDatePickerDialog() {
        Date nowDate = new Date();
        String[] nowTime = planTimeFormat.format(nowDate).split("-");
        int year = Integer.valueOf(nowTime[0]);

        String result = planTimeFormat.format(nowDate);
        int startYear = year;
        int endYear = year + 1;
        // selectable range: from now until the same time next year
        timePicker = new DatePickerDialog(getOwner(), new DatePickerDialog.DateSelectListener() {
            @Override
            public void onDateSelected(final String selectedDate) {
                // Builds an update for this order's id and sends updateorder. A new OrderInfo is
                // created each time, and the Bundle built here is not sent.
                OrderInfo order = new OrderInfo();
                Bundle args = new Bundle();
                args.putString("OrderBasicInfoWeb", orderJson);
                OrderBasicInfoWeb basicInfoWeb = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
                order.setOrder_id(basicInfoWeb.getId() + "");
                // The picker returns "yyyy-MM-dd HH:mm". Appending ":00" gives the server format
                // with seconds, which matches how planTime is stored.
                order.setService_plan_time(selectedDate + ":00");
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/updateorder", "encodeInfo", order, new ResultCallback() {
                    @Override
                    public void onError(final int errcode) {
                        HostInterfaceManager.getHostApplicationItf().toast("修改服务时间失败~");

                    }

                    @Override
                    public void processMessage(final String s) {
                        // On success, the label is reformatted from the picked value and planTime
                        // is updated, so the next opening of the picker starts from the new time.
                        // A ParseException is ignored and both stay unchanged.
                        HostInterfaceManager.getHostApplicationItf().toast("修改服务时间成功");
                        try {
                            serviceDateText.setText(displayDateFormat.format(planTimeFormat.parse(selectedDate)));
                            planTime = selectedDate + ":00";
                        } catch (ParseException e) {

                        }
                    }
                });

            }
        }, result, result.replace(startYear + "", endYear + ""));
        timePicker.setTimeVisible(true);
        timePicker.setCyclic(true);
    }

    /**
     * Holds the planned service time in server form "yyyy-MM-dd HH:mm:ss". It is empty until the
     * order loads.
     */
    String planTime = "";
    /**
     * The users on this order who can be called. It is rebuilt from scratch on each user-list
     * reply and read by the friend icon listener.
     */
    private List<FriendInfo> friends = new ArrayList<>();

    /**
     * "1" is the sentinel for "no order"; loadOrderDetail and the pay handler both test for it.
     */
    String orderJson = "1";

    /**
     * Does nothing when there are no arguments or orderJson is still "1". Otherwise every field is
     * filled inside one outer try, so an exception partway through leaves the later fields
     * unfilled and is only printed.
     */
    private void loadOrderDetail() {

        Bundle args = getArguments();
        if (args != null) {
            try {
                orderJson = args.getString("OrderBasicInfoWeb", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!orderJson.equals("1")) {
                try {
                    orderInfo = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
                    OrderIdBean orderIdBean = new OrderIdBean();
                    orderIdBean.setOrder_id(orderInfo.getId() + "");
                    // Fetches the users linked to this order id. The request is asynchronous, so
                    // the friend icon is updated after the labels below are already filled.
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getuserlistbyorderno", "order", orderIdBean, new ResultCallback() {
                        @Override
                        public void onError(int i) {
                            Log.e("sub", "GET_USER_INFO_LIST_BY_ORDER_NO_URL ERROR=" + i);
                        }

                        @Override
                        public void processMessage(String s) {
                            Log.e("sub", "s=" + s);
                            // A TypeToken is needed because Gson cannot infer a generic
                            // List<UserInfo> from a plain class.
                            Type type = new TypeToken<List<UserInfo>>() {
                            }.getType();
                            List<UserInfo> tempList = new Gson().fromJson(s, type);
                            if (friends == null)
                                friends = new ArrayList<>();
                            friends.clear();
                            if (tempList == null || tempList.size() == 0) {
                                friendIcon.setVisibility(View.GONE);
                            } else {
                                // Keeps only users whose topic_tome is non-null and non-empty,
                                // copying six fields into a FriendInfo. If two users reply and one
                                // has an empty topic, friends ends with size 1 and the icon calls
                                // that user directly.
                                for (final UserInfo temp : tempList) {
                                    if (temp.getTopic_tome() != null && !temp.getTopic_tome().equals("")) {
                                        FriendInfo f = new FriendInfo();
                                        f.setFriend_id(temp.getId());
                                        f.setUser_name(temp.getUser_name());
                                        f.setDevice_serial_num(temp.getDevice_serial_num());
                                        f.setTopic_tome(temp.getTopic_tome());
                                        f.setUser_online(temp.getUser_online());
                                        f.setClient_version(temp.getClient_version());
                                        friends.add(f);
                                    }

                                }
                                // The icon is hidden both when the reply is empty and when no user
                                // passes the topic filter.
                                if (friends.size() == 0) {
                                    friendIcon.setVisibility(View.GONE);
                                } else {
                                    friendIcon.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    });
                    orderNoText.setText(nullToEmpty(orderInfo.getOrder_no()));
                    // The price-reason toggle reacts only for status 2; for other statuses no
                    // listener is attached.
                    if (orderInfo.getOrder_status() == 2) {
                        orderPriceToggle.setOnClickListener(this);
                    }
                    // These visibility defaults apply to every status. Statuses 3 and 4 hide the
                    // order button and time change again, and only type-4 orders with status 3
                    // show the three extra rows.
                    orderButton.setVisibility(View.VISIBLE);
                    modifyTimeLayout.setVisibility(View.VISIBLE);
                    startTimeLayout.setVisibility(View.GONE);
                    durationLayout.setVisibility(View.GONE);
                    serviceLayout.setVisibility(View.GONE);
                    try {
                        int status = orderInfo.getOrder_status();
                        // Status 1 keeps the default colors. Status 2 turns the status and service
                        // date red. Statuses 3 and 4 turn them black54 and hide the pay, order and
                        // modify-time controls. Any other value leaves the status label unchanged.
                        switch (status) {
                            case 1:
                                statusText.setText("未派单");
                                break;
                            case 2:
                                statusText.setText("已派单");
                                statusText.setTextColor(getResources().getColor(R.color.red));
                                serviceDateText.setTextColor(getResources().getColor(R.color.red));
                                break;
                            case 3:
                                statusText.setText("已完成");
                                statusText.setTextColor(getResources().getColor(R.color.black54));
                                payForButton.setVisibility(View.GONE);
                                payButton.setVisibility(View.GONE);
                                serviceDateText.setTextColor(getResources().getColor(R.color.black54));
                                // The changed price and its reason appear only for completed
                                // orders that have a non-empty reason.
                                if (!TextUtils.isEmpty(orderInfo.getChange_amount_reason())) {
                                    priceReasonLayout.setVisibility(View.VISIBLE);
                                    // A null changed amount shows "0"; otherwise the number is
                                    // shown as is, without priceFormat.
                                    changedPriceText.setText(orderInfo.getChanged_amount() == null ? "0" : orderInfo.getChanged_amount() + "");
                                    changePriceReasonText.setText(orderInfo.getChange_amount_reason());
                                }
                                orderButton.setVisibility(View.GONE);
                                modifyTimeLayout.setVisibility(View.GONE);
                                if (orderInfo.getOrder_type() == 4) {//长护特有字段
                                    startTimeLayout.setVisibility(View.VISIBLE);
                                    durationLayout.setVisibility(View.VISIBLE);
                                    serviceLayout.setVisibility(View.VISIBLE);
                                    try {
                                        // An empty or unparsable start time throws ParseException,
                                        // which is caught here, so the label keeps its layout
                                        // text.
                                        startDateText.setText(displayDateFormat.format(serverDateFormat.parse(nullToEmpty(nullToEmpty(orderInfo.getService_start_time_str())))));
                                    } catch (ParseException e) {

                                    }
                                    durationText.setText(orderInfo.getEffective_service_duration() + "小时");

                                    // Joins item names with commas and no spaces; for example,
                                    // items A, B and C give "A,B,C", and one item gives just its
                                    // name.
                                    String temp = "";
                                    for (int i = 0; i < orderInfo.getItemList().size(); i++) {
                                        if (i == 0) {
                                            temp = temp + orderInfo.getItemList().get(i).getItem_name();
                                        } else {
                                            temp = temp + "," + orderInfo.getItemList().get(i).getItem_name();
                                        }
                                    }
                                    serviceText.setText(temp);
                                }
                                break;
                            case 4:
                                statusText.setText("已撤销");
                                statusText.setTextColor(getResources().getColor(R.color.black54));
                                payForButton.setVisibility(View.GONE);
                                payButton.setVisibility(View.GONE);
                                serviceDateText.setTextColor(getResources().getColor(R.color.black54));
                                orderButton.setVisibility(View.GONE);
                                modifyTimeLayout.setVisibility(View.GONE);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Shows the completion and evaluation rows only for status 3 and the undo row
                    // only for status 4. Status 1 and other values keep the layout's own
                    // visibility.
                    if (orderInfo.getOrder_status() == 2) {
                        completeTimeLayout.setVisibility(View.GONE);
                        evaluateLayout.setVisibility(View.GONE);
                        undoLayout.setVisibility(View.GONE);
                    } else if (orderInfo.getOrder_status() == 3) {
                        completeTimeLayout.setVisibility(View.VISIBLE);
                        evaluateLayout.setVisibility(View.VISIBLE);
                        undoLayout.setVisibility(View.GONE);
                    } else if (orderInfo.getOrder_status() == 4) {
                        completeTimeLayout.setVisibility(View.GONE);
                        evaluateLayout.setVisibility(View.GONE);
                        undoLayout.setVisibility(View.VISIBLE);
                    }
                    goodsNameText.setText(nullToEmpty(orderInfo.getProduct_name()));
                    try {
                        // planTime is stored before parsing, so the picker can still use the raw
                        // value even when the display below fails to parse.
                        planTime = nullToEmpty(orderInfo.getService_plan_time_str());
                        serviceDateText.setText(displayDateFormat.format(serverDateFormat.parse(nullToEmpty(orderInfo.getService_plan_time_str()))));
                    } catch (ParseException e) {

                    }
                    customerText.setText(nullToEmpty(orderInfo.getPpl_name()));
                    telText.setText(nullToEmpty(orderInfo.getContact_phone()));
                    StringBuilder address = new StringBuilder();
                    // The six address parts are joined with no separator; null parts are skipped
                    // rather than printed as "null".
                    address.append(orderInfo.getPpl_address_l1() == null ? "" : orderInfo.getPpl_address_l1()).
                            append(orderInfo.getPpl_address_l2() == null ? "" : orderInfo.getPpl_address_l2()).
                            append(orderInfo.getPpl_address_l3() == null ? "" : orderInfo.getPpl_address_l3()).
                            append(orderInfo.getDistribution_street() == null ? "" : orderInfo.getDistribution_street()).
                            append(orderInfo.getDistribution_community() == null ? "" : orderInfo.getDistribution_community()).
                            append(orderInfo.getDistribution_address() == null ? "" : orderInfo.getDistribution_address());
                    addressText.setText(address.toString());
                    try {
                        int level = orderInfo.getOrder_level();
                        showOrderLevel(level);
                    } catch (Exception e) {
                    }
                    try {
                        createManText.setText(nullToEmpty(orderInfo.getCreate_operator_name()));
                    } catch (Exception e) {
                    }
                    try {
                        productCountText.setText(nullToEmpty(String.valueOf(orderInfo.getProduct_num())));
                    } catch (Exception e) {
                    }
                    // A null price shows an empty label; otherwise it shows "¥" and two decimals.
                    Double productPrice = orderInfo.getProduct_price();
                    productPriceText.setText(productPrice != null ? "¥" + priceFormat.format(productPrice) : "");
                    try {
                        orderDateText.setText(displayDateFormat.format(serverDateFormat.parse(nullToEmpty(orderInfo.getCreate_time_str()))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The "¥" sign is always shown. An amount of 99 shows "¥99.00", and a null
                    // amount shows only "¥".
                    orderPriceText.setText("¥" + (orderInfo.getAmount() != null ? priceFormat.format(orderInfo.getAmount()) : ""));
                    try {
                        completeDateText.setText(displayDateFormat.format(serverDateFormat.parse(nullToEmpty(nullToEmpty(orderInfo.getService_completion_time_str())))));
                    } catch (ParseException e) {
                    }
                    noteText.setText(nullToEmpty(orderInfo.getOrder_note()));
                    // Values 1, 2 and 3 map to three rating labels. Null or any other value leaves
                    // the label unchanged.
                    if (orderInfo.getService_evaluation() != null) {
                        switch (orderInfo.getService_evaluation()) {
                            case 1:
                                evaluateText.setText("好评");
                                break;
                            case 2:
                                evaluateText.setText("中评");
                                break;
                            case 3:
                                evaluateText.setText("差评");
                                break;
                        }
                    }
                    undoReasonText.setText(nullToEmpty(orderInfo.getUndo_reason()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the window token of the clicked view, so the keyboard is hidden from whichever window
     * that view belongs to.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm=(InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public String getRealName() {
        return "WorkOrderInfo";
    }
}
