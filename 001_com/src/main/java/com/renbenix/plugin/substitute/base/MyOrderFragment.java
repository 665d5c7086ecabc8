/*
 * Lists the current user's orders in a ListView and routes each row to order details, refund,
 * complaint or evaluation screens. Every onResume calls initData, which calls
 * FragmentSwitcher.showFragment and sends the "/app/user/getselforderlist" command through the
 * host network interface. The reply callback pops the switcher, parses the JSON with Gson into
 * OrderBasicInfoWeb objects and pushes the new list into the adapter that initView created. The
 * adapter's convert fills each row from the order status, the evaluation, refund and complaint
 * fields, and the "tvdev" function flag. onKeyDown acts only on the 0 key, which goes back, and
 * the back key, which it consumes.
 */
package com.renbenix.plugin.substitute.base;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.EvaluateDialog;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.fragment.ShopWebFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment {
    /**
     * Set as the ListView's empty view, so it is shown in place of the list while the adapter
     * holds no orders.
     */
    private LinearLayout emptyView;
    private BaseListAdapter<OrderBasicInfoWeb> adapter;
    /**
     * Starts as an empty list handed to the adapter's constructor; initData later replaces the
     * reference with the parsed list and passes it on through setData.
     */
    private List<OrderBasicInfoWeb> orders = new ArrayList<OrderBasicInfoWeb>();
    private View rootView;
    private ListView listView;
    private ImageView backButton;
    /**
     * "#0.00" always prints two decimals and at least one integer digit, e.g. 5 becomes "5.00" and
     * 0.5 becomes "0.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.00");

    private void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's order is stored in the host's global map under "orderdetail"
                // before the switch to OrderDetailFragment; each tap overwrites the previous
                // entry.
                OrderBasicInfoWeb order = (OrderBasicInfoWeb) parent.getItemAtPosition(position);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("orderdetail", order);
                FragmentController.getInstance().chgFragment(OrderDetailFragment.class.getName());
            }
        });
    }

    public void initData() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                // Popped before parsing so the switcher state opened in initData is undone even
                // when parsing throws; onError pops it as well.
                FragmentSwitcher.popFragment();
                Log.e("sub", "s=" + s);
                try {
                    Gson mapper = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds OrderBasicInfoWeb objects instead of generic maps.
                    Type simpleType = new TypeToken<List<OrderBasicInfoWeb>>() {
                    }.getType();
                    orders = mapper.fromJson(s, simpleType);
                    // Gson can return null, for example for a "null" reply; an empty list keeps
                    // the adapter and the empty view working.
                    if (orders == null) {
                        orders = new ArrayList<OrderBasicInfoWeb>();
                    }
                    // setData is needed because orders now points to a new list, not the one given
                    // to the adapter's constructor.
                    adapter.setData(orders);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Malformed JSON ends here: the exception text goes to the host log and the
                    // adapter is not updated, so the rows from the last successful load stay.
                    HostInterfaceManager.getHostApplicationItf().addlog(e.toString());
                }

            }

            @Override
            public void onError(int i) {
                Log.e("sub", "error=" + i);
                FragmentSwitcher.popFragment();
            }
        };
        // Opened before the request and popped in both the success and the error path of the
        // callback.
        FragmentSwitcher.showFragment("");
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselforderlist", null, null, callback);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_order, container, false);

        backButton = (ImageView) V.f(rootView, R.id.iv_back);
        emptyView = (LinearLayout) V.f(rootView, R.id.lv_noorder);
        listView = (ListView) V.f(rootView, R.id.my_listview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        TextView tv_back = (TextView) V.f(rootView, R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // On an "obtenix.device" start with the "tvdev" function, both back controls are hidden;
        // the 0 key in onKeyDown still sends "back".
        if (PluginCommon.start_mode.equals("obtenix.device") && CommonUtils.judgeFunction("tvdev")) {
            backButton.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
        }

        // Stores an empty string under the current user's id, used as the key, each time the view
        // is built.
        PreferenceUtil.getInstance().setString(HostInterfaceManager.getHostApplicationItf().get_me().getId() + "", "");
        adapter = new BaseListAdapter<OrderBasicInfoWeb>(getOwner(), orders, R.layout.item_list_myorder) {
            // Called per row: status 1, 2 and 4 set text and color and hide the separator and
            // bottom action area, status 3 shows them and sets up the evaluation, refund and
            // complaint controls, and any other status changes neither the text, the color nor the
            // visibility.
            @Override
            public void convert(ViewHolder holder, final OrderBasicInfoWeb order) {
                holder.setText(R.id.tv_name, order.getOrder_no());
                // A null amount gives just "¥"; an amount of 12.5 gives "¥12.50".
                holder.setText(R.id.tv_price, "¥"
                        + (order.getAmount() == null ? "" : priceFormat.format(order.getAmount())));
                TextView statusView = (TextView) holder.getView(R.id.tv_state);
                LinearLayout tuikuanLayout = (LinearLayout) holder.getView(R.id.tuikuan_layout);
                LinearLayout tousuLayout = (LinearLayout) holder.getView(R.id.tousu_layout);
                LinearLayout pingjiaLayout = (LinearLayout) holder.getView(R.id.pingjia_layout);
                TextView tv_tuikuanButton = (TextView) holder.getView(R.id.tv_tk);
                TextView tv_tuikuanState = (TextView) holder.getView(R.id.tv_tk_state);
                TextView tv_tousuButton = (TextView) holder.getView(R.id.tv_ts);
                TextView tv_tousuState = (TextView) holder.getView(R.id.tv_yts);
                switch (order.getOrder_status()) {
                    case 1:
                        statusView.setText(ResourceStrings.getString(R.string.receive_no_order));
                        statusView.setTextColor(MyOrderFragment.this.getOwner().getResources().getColor(R.color.level_red));
                        holder.getView(R.id.line_layout).setVisibility(View.GONE);
                        holder.getView(R.id.btm_layout).setVisibility(View.GONE);
                        break;
                    case 2:
                        statusView.setText(ResourceStrings.getString(R.string.receive_order));
                        statusView.setTextColor(MyOrderFragment.this.getOwner().getResources().getColor(R.color.green));
                        holder.getView(R.id.line_layout).setVisibility(View.GONE);
                        holder.getView(R.id.btm_layout).setVisibility(View.GONE);
                        break;
                    case 3:
                        statusView.setText(ResourceStrings.getString(R.string.complete));
                        statusView.setTextColor(Color.parseColor("#222222"));
                        holder.getView(R.id.line_layout).setVisibility(View.VISIBLE);
                        holder.getView(R.id.btm_layout).setVisibility(View.VISIBLE);
                        // An evaluation of null or 0 counts as not yet evaluated and shows tv_pj;
                        // any other value shows tv_ypj instead.
                        if (order.getService_evaluation() == null || order.getService_evaluation() == 0) {
                            holder.getView(R.id.tv_pj).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv_ypj).setVisibility(View.GONE);
                        } else {
                            holder.getView(R.id.tv_pj).setVisibility(View.GONE);
                            holder.getView(R.id.tv_ypj).setVisibility(View.VISIBLE);
                        }

                        tuikuanLayout.setVisibility(View.VISIBLE);
                        // A refund_id that is null, zero or negative means no refund exists. The
                        // refund button is then shown unless getAfterSaleServiceExpired is true,
                        // and a null flag counts as not expired.
                        if (order.getRefund_id() == null || order.getRefund_id() <= 0) {
                            tv_tuikuanButton.setVisibility(View.VISIBLE);
                            if (order.getAfterSaleServiceExpired() != null && order.getAfterSaleServiceExpired() == true) {
                                //售后服务过期
                                tv_tuikuanButton.setVisibility(View.GONE);
                            }
                            tv_tuikuanState.setVisibility(View.GONE);
                        } else {
                            tv_tuikuanButton.setVisibility(View.GONE);
                            tv_tuikuanState.setVisibility(View.VISIBLE);
                            // Only refund statuses 1, 2 and 3 set text; any other value leaves
                            // whatever text the state view already had.
                            switch (order.getRefund_status()) {
                                case 1:
                                    tv_tuikuanState.setText(ResourceStrings.getString(R.string.had_tuikuan));
                                    break;
                                case 2:
                                    tv_tuikuanState.setText(ResourceStrings.getString(R.string.tuikuan_suc));
                                    break;
                                case 3:
                                    tv_tuikuanState.setText(ResourceStrings.getString(R.string.tuikuan_fail));
                                    break;
                            }
                        }
                        // Same rule as for refunds: a null or non-positive complaint id shows the
                        // complaint button unless after-sale service is flagged expired, otherwise
                        // the fixed had_tousu text is shown.
                        if (order.getComplain_id() == null || order.getComplain_id() <= 0) {
                            tv_tousuButton.setVisibility(View.VISIBLE);
                            if (order.getAfterSaleServiceExpired() != null && order.getAfterSaleServiceExpired() == true) {
                                //售后服务过期
                                tv_tousuButton.setVisibility(View.GONE);
                            }
                            tv_tousuState.setVisibility(View.GONE);
                        } else {
                            tv_tousuButton.setVisibility(View.GONE);
                            tv_tousuState.setVisibility(View.VISIBLE);
                            tv_tousuState.setText(ResourceStrings.getString(R.string.had_tousu));
                        }
                        break;
                    case 4:
                        statusView.setText(ResourceStrings.getString(R.string.had_revocation));
                        statusView.setTextColor(MyOrderFragment.this.getOwner().getResources().getColor(R.color.level_red));
                        holder.getView(R.id.line_layout).setVisibility(View.GONE);
                        holder.getView(R.id.btm_layout).setVisibility(View.GONE);
                        break;
                }
                // Listeners are set on every bind, whatever the status, so each click uses the
                // order passed to this convert call.
                tv_tuikuanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putString("type", "0");//0 退款 1 投诉
                        extras.putString("orderId", order.getId() + "");
                        FragmentController.getInstance().chgFragment(ShopWebFragment.class.getName(), extras);
                    }
                });
                tv_tousuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extras = new Bundle();
                        extras.putString("type", "1");//0 退款 1 投诉
                        extras.putString("orderId", order.getId() + "");
                        FragmentController.getInstance().chgFragment(ShopWebFragment.class.getName(), extras);
                    }
                });
                // Opens an EvaluateDialog on the owner context for this row's order.
                holder.getView(R.id.tv_pj).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new EvaluateDialog(MyOrderFragment.this.getOwner(), order).show();
                    }
                });
                // Checked after the status switch, so on "tvdev" it overrides case 3 and hides the
                // separator and bottom actions for every order.
                if (CommonUtils.judgeFunction("tvdev")) {
                    holder.getView(R.id.line_layout).setVisibility(View.GONE);
                    holder.getView(R.id.btm_layout).setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // Runs after listView has been looked up above, since initEvent attaches its item listener
        // to it.
        initEvent();
        return rootView;
    }

    /**
     * toastMsg has an empty body, so for most keys the only effect is passing the event to the
     * superclass. KEYCODE_0 also sends "back" to the FragmentController before doing so, and
     * KEYCODE_BACK returns true without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent key) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                toastMsg("up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // DPAD_DOWN reaches toastMsg only on the ACTION_DOWN event; both press and release
                // still go on to the superclass.
                if (key.getAction() == KeyEvent.ACTION_DOWN)
                    toastMsg("down--->");
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                toastMsg("left--->");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                toastMsg("right--->");
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                toastMsg("enter--->");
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
            case KeyEvent.KEYCODE_VOLUME_UP:
                toastMsg("voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //下音量按键
                toastMsg("voice down--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                toastMsg("page down--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_PAGE_UP:
                toastMsg("page up--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                toastMsg("info--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                //配置
                toastMsg("setting--->");
                break;
            case KeyEvent.KEYCODE_BACK:
                //返回
                toastMsg("back--->");
                // Returning true marks the back key as handled, so the superclass never receives
                // it and this key triggers no navigation.
                return true;

        }
        return super.onKeyDown(keyCode, key);
    }

    private void toastMsg(String msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the order list from the server on every resume, not only the first, replacing
        // the previous list once the reply arrives.
        initData();
    }

    @Override
    public String getRealName() {
        return "MyOrder";
    }
}
