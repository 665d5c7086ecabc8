/*
 * Shows the current user's work orders in a list with three status tabs (2, 3 and 4), fetching
 * each status from "/app/user/getorderlist" through the host network interface. initView builds
 * the views, tab styling and row adapter, then picks the first status from a one-shot "orderType"
 * entry in the host global map, defaulting to 2. Tab clicks go through showOrdersByStatus, which
 * restyles the tabs and requests again; each reply or error calls FragmentSwitcher.popFragment,
 * matching the showFragment("") calls made around requests, and replaces the adapter's data.
 * Tapping a row sends that order as JSON to WorkOrderInfoFragment.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WorkOrderFragment extends BaseFragment implements View.OnClickListener{

    private ListView orderListView;
    private ImageView backButton;
    private TextView sendOrderTab, completeTab, undoTab;
    /**
     * Holds the three tabs in a fixed order so selectTab can restyle every tab in one loop.
     */
    private TextView[] tabs;
    /**
     * Color values are resolved once in initView; the backgrounds are drawable resource ids, not
     * colors.
     */
    private int normalTextColor, selectedTextColor;
    private int normalBackground, selectedBackground;
    private LinearLayout emptyView;
    BaseListAdapter<OrderBasicInfoWeb> adapter;
    private List<OrderBasicInfoWeb> orders = new ArrayList<OrderBasicInfoWeb>();


    /**
     * Create and planned service times are parsed with the first pattern and shown with the
     * second, dropping the year and seconds.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    /**
     * Always two decimals with at least one integer digit: 12.5 shows as "12.50" and 0 as "0.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.00");

    // 订单状态对应的显示文字
    private String getOrderStatusText(int orderStatus) {
        // Only statuses 1 to 4 map to string resources; 0 or any other value gives an empty label.
        switch (orderStatus) {
            case 1:
                return com.renbenix.plugin.substitute.webrtc.util.ResourceStrings.getString(R.string.no_send_order);
            case 2:
                return com.renbenix.plugin.substitute.webrtc.util.ResourceStrings.getString(R.string.had_send_order);
            case 3:
                return com.renbenix.plugin.substitute.webrtc.util.ResourceStrings.getString(R.string.complete);
            case 4:
                return com.renbenix.plugin.substitute.webrtc.util.ResourceStrings.getString(R.string.had_revocation);
        }
        return "";
    }


    /**
     * Turns null into "" so setText and parse calls never receive null.
     */
    private String textOrEmpty(String s) {
        return (TextUtils.isEmpty(s)) ? "" : s;
    }

    /**
     * Tabs are matched by reference, so exactly the passed tab gets the selected color and
     * background and the others are reset.
     */
    private void selectTab(TextView tab) {
        for (TextView t : tabs) {
            if (tab == t) {
                t.setTextColor(selectedTextColor);
                t.setBackgroundResource(selectedBackground);
            } else {
                t.setTextColor(normalTextColor);
                t.setBackgroundResource(normalBackground);
            }
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup parent,
                            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_work_order1, parent, false);
        orderListView = (ListView) view.findViewById(R.id.lv_work_order);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        sendOrderTab = (TextView) view.findViewById(R.id.tv_had_send_order);
        completeTab = (TextView) view.findViewById(R.id.tv_had_complete);
        undoTab = (TextView) view.findViewById(R.id.tv_had_undo);
        emptyView = (LinearLayout) view.findViewById(R.id.lv_noorder);
        tabs = new TextView[]{sendOrderTab, completeTab, undoTab};
        normalTextColor = getOwner().getResources().getColor(R.color.txt_username);

        selectedTextColor = getOwner().getResources().getColor(R.color.level_red);
        normalBackground = R.drawable.bg_gray;
        selectedBackground = R.drawable.red_layer;
        sendOrderTab.setOnClickListener(this);
        completeTab.setOnClickListener(this);
        undoTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        FragmentSwitcher.showFragment("");
        // Stores an empty string under the current user's id, turned into a string key by the +
        // "".
        PreferenceUtil.getInstance().setString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "", "");

        adapter = new BaseListAdapter<OrderBasicInfoWeb>(getOwner(), orders, R.layout.item_work_order) {
            @Override
            public void convert(ViewHolder holder, final OrderBasicInfoWeb order) {
                // With a null or empty orders list the row is returned without binding, so it
                // keeps whatever it showed before.
                if (orders == null || orders.size() <= 0) {
                    return;
                }
                View view = holder.getConvertView();
                TextView name = (TextView) view.findViewById(R.id.tv_item_order_name);
                TextView price = (TextView) view.findViewById(R.id.tv_item_order_price);
                TextView state = (TextView) view.findViewById(R.id.tv_item_order_state);
                TextView order_create_time = (TextView) view.findViewById(R.id.tv_item_order_create_time);
                TextView service_time = (TextView) view.findViewById(R.id.tv_item_service_time);
                TextView service_customer = (TextView) view.findViewById(R.id.tv_item_order_service_customer);
                ImageView icon = (ImageView) view.findViewById(R.id.iv_item_order_icon);
                name.setText(textOrEmpty(order.getProduct_name()));
                // A null amount shows just "¥"; an amount of 12.5 shows "¥12.50".
                price.setText("¥" + (order.getAmount() == null ? "" : priceFormat.format(order.getAmount())));
                state.setText(getOrderStatusText(order.getOrder_status()) + "");
                // The input must match "yyyy-MM-dd HH:mm:ss"; the output drops the year and
                // seconds. An empty or malformed string throws ParseException, and the label is
                // cleared.
                try {
                    order_create_time.setText("下单时间:" + monthDayTimeFormat.format(dateTimeFormat.parse(textOrEmpty(order.getCreate_time_str()))));
                } catch (ParseException e) {
                    order_create_time.setText("");
                }
                // Same parse as the create time; on failure the label is cleared so a recycled row
                // never keeps another order's time.
                try {
                    // 根据预计服务时间的格式就行转换。
                    service_time.setText(monthDayTimeFormat.format(dateTimeFormat.parse(textOrEmpty(order.getService_plan_time_str()))));
                } catch (ParseException e) {
                    service_time.setText("");
                }
                // Status 2 shows the planned service time in red; every other status uses black54,
                // which also resets recycled rows.
                if (order.getOrder_status() == 2) {
                    service_time.setTextColor(getResources().getColor(R.color.red));
                } else {
                    service_time.setTextColor(getResources().getColor(R.color.black54));
                }

                service_customer.setText(textOrEmpty(order.getPpl_name()));
                // The image address is the store_img string resource with the product picture path
                // appended to it.
                String picture_url = "http://" + getResources().getString(R.string.store_img) + order.getProduct_picture();

                // Picasso shows work_order_balck until the image loads or if it fails.
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getOwner()).load(picture_url);
                request.placeholder(R.drawable.work_order_balck);
                request.into(icon);
                // A new listener is set on each bind, so the final order captured here is always
                // the one currently drawn in the row.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("OrderBasicInfoWeb", JsonUtils.objectToJson(order));
                        FragmentController.getInstance().chgFragment(WorkOrderInfoFragment.class.getName(), b);
                    }
                });
            }
        };
        orderListView.setAdapter(adapter);
        // 设置空数据情况下显示的view
        orderListView.setEmptyView(emptyView);

        // orderType is read once and removed afterwards, so the next time this view is built it
        // falls back to status 2.
        Object typeObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("orderType");
        if (typeObj != null) {
            int orderType = (int) typeObj;
            // Any value other than 2, 3 or 4 selects no tab and sends no request, but the key is
            // still removed.
            switch (orderType) {
                case 2:
                    selectTab(sendOrderTab);
                    requestOrderList("/app/user/getorderlist", orderType);
                    break;
                case 3:
                    selectTab(completeTab);
                    requestOrderList("/app/user/getorderlist", orderType);
                    break;
                case 4:
                    selectTab(undoTab);
                    requestOrderList("/app/user/getorderlist", orderType);

                    break;
            }
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("orderType");
        } else {
            //读取数据
            requestOrderList("/app/user/getorderlist", 2);
        }
        return view;
    }

    /**
     * httpmethod 请求路径比如 /app/user/getorderlist
     */
    public void requestOrderList(String httpmethod, int order_status) {
        L.e("发送获取工单列表请求");
        // Both outcomes call popFragment first and then replace orders, since the list was rebuilt
        // from scratch either way.
        ResultCallback myCallBack = new ResultCallback() {
            @Override
            public void onError(int i) {
                L.e("error i=" + i);
                FragmentSwitcher.popFragment();
                // An error clears the list, so the empty view replaces whatever the previous tab
                // showed.
                orders = new ArrayList<OrderBasicInfoWeb>();
                adapter.setData(orders);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void processMessage(String s) {

                L.e("s=" + s);
                FragmentSwitcher.popFragment();
                // An empty body or "[]" skips parsing; any other body is parsed, and a parse
                // exception also falls back to an empty list.
                if (TextUtils.isEmpty(s) || s.equals("[]")) {
                    orders = new ArrayList<OrderBasicInfoWeb>();
                } else {
                    try {
                        orders = JsonUtils.jsonToList(s, new com.google.gson.reflect.TypeToken<List<OrderBasicInfoWeb>>() {
                        }.getType());
                    } catch (Exception e) {
                        L.e(e.toString());
                        orders = new ArrayList<OrderBasicInfoWeb>();
                    }
                }
                // setData is needed because orders was reassigned; setSelection(0) scrolls back to
                // the top for the new status.
                adapter.setData(orders);
                adapter.notifyDataSetChanged();
                orderListView.setSelection(0);
            }
        };
        // Only the order status goes into the request body.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrder_status(order_status);
        HostInterfaceManager.getHostNetItf().c2s_cmd(httpmethod, "orderInfo",
                orderInfo, myCallBack);
    }

    /**
     * Statuses other than 2, 3 or 4 still send a request but leave the tab styling as it was.
     */
    public void showOrdersByStatus(int orderStatus) {
        switch (orderStatus) {
            case 2:
                selectTab(sendOrderTab);
                break;
            case 3:
                selectTab(completeTab);
                break;
            case 4:
                selectTab(undoTab);
                break;
        }
        requestOrderList("/app/user/getorderlist", orderStatus);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_had_send_order:
                showOrdersByStatus(2);
                // showFragment("") runs after the request has been sent; the matching popFragment
                // happens in that request's callback.
                FragmentSwitcher.showFragment("");
                break;
            case R.id.tv_had_complete:
                showOrdersByStatus(3);
                FragmentSwitcher.showFragment("");
                break;
            case R.id.tv_had_undo:
                showOrdersByStatus(4);
                FragmentSwitcher.showFragment("");
                break;
            case R.id.iv_back:
                FragmentController.getInstance().chgFragment("back");
                break;
        }
    }


    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public String getRealName() {
        return "WorkOrder";
    }


}
