/*
 * Runs the service staff screen: a four-page pager whose pages are built from the pager's current
 * item, giving an order list for status 2, 3 or 4 or, for item 3, a form that builds a new order
 * from an NFC card read plus goods and services chosen in other fragments. Tabs and an animated
 * underline follow the selected page through PageChangeListener, moveIndicator and highlightTab.
 * The host's global map carries SelGoods, SelService, ppid, NFCHandler and finishPay between this
 * screen and others. The pager is set up once in initView when ISOLDAPP is "1" and on every onShow
 * otherwise.
 */
package com.renbenix.plugin.substitute.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.OrderAccpetOrderAddReqInfo;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.entity.OrderServicePackageInfo;
import com.renbenix.plugin.substitute.entity.Product;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.view.MyListView;
import com.renbenix.plugin.substitute.view.NoPreloadViewPager;
import com.renbenix.plugin.substitute.view.XListView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceStaffFragment extends BaseFragment implements OnClickListener {
    /**
     * The page view most recently inflated by instantiateItem, which reassigns it for every page
     * it builds.
     */
    private View currentPageView;
    /**
     * Index of the selected page, set by onPageSelected and the reset paths and restored by onShow
     * and refreshIndicator.
     */
    private int currentPage = 0;
    private TextView tabSendView; //已下单页
    private TextView tabCompleteView; //已完成页
    private TextView tabUndoView;
    private NoPreloadViewPager viewPager;
    private ImageView bottomLine;
    /**
     * Width of the underline, a quarter of the screen width, set by setupIndicator.
     */
    private int lineWidth;
    /**
     * Horizontal start of tab 1's underline; tabOffset2 to tabOffset4 are its multiples, e.g. on a
     * 1080-pixel screen they are 270, 540, 810 and 1080.
     */
    private int tabOffset1;
    private int tabOffset2;
    private int tabOffset3;
    private int tabOffset4;
    /**
     * Tab the underline was last animated to; moveIndicator reads it as the start position and
     * then overwrites it.
     */
    private int currentTab;
    private CircleImageView avatarView;
    private TextView orderCountView;
    private ImageView orderTipIcon;
    private OrderPagerAdapter pagerAdapter;
    private TextView addOrderButton; //下单按钮
    private TextView serviceAppView;
    /**
     * Cleared and rebuilt by each moveIndicator call; it holds the last animation started.
     */
    private Animation indicatorAnimation = null;
    MyListView goodsListView;
    MyListView serviceListView;
    /**
     * Filled from the SelGoods map entry by loadSelectedItems, shown by productAdapter and turned
     * into order lines when the order is submitted.
     */
    List<Product> selectedGoods = new ArrayList<>();
    List<OrderServicePackageInfo> selectedServices = new ArrayList<>();
    BaseListAdapter<Product> productAdapter;
    BaseListAdapter<OrderServicePackageInfo> serviceAdapter;
    /**
     * Created once by loadSelectedItems; delete clicks post 1101 or 1102 to it so the goods or
     * services list redraws.
     */
    Handler handler;

    private RelativeLayout titleBar;
    private LinearLayout titleLayout;

    /**
     * Builds a new OrderPagerAdapter on every call, installs it with a PageChangeListener and then
     * sizes the underline; any exception is caught and dropped, which leaves the pager as it was.
     */
    private void setupViewPager() {
        try {
            List<String> titles = new ArrayList<String>();
            titles.add("0");
            titles.add("1");
            titles.add("2");
            titles.add("3");

            pagerAdapter = new OrderPagerAdapter();
            viewPager.setAdapter(pagerAdapter);

            viewPager.setOnPageChangeListener(new PageChangeListener());

            setupIndicator();
        } catch (Exception e) {

        }
    }

    /**
     * Sizes the underline to a quarter of the screen width and 4 pixels high and records where
     * each tab's underline starts.
     */
    private void setupIndicator() {
        DisplayMetrics dm = new DisplayMetrics();
        getOwner().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        LayoutParams para = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        para.width = (int) (screenW / 4.0);
        para.height = 4;
        bottomLine.setLayoutParams(para);
        lineWidth = bottomLine.getLayoutParams().width;
        // The line is padded by a quarter of its own width on each side, e.g. a 1080-pixel screen
        // gives a 270-pixel line with 67 pixels of padding each side.
        int padding = lineWidth / 4;
        bottomLine.setPadding(padding, 0, padding, 0);
        tabOffset1 = (int) (screenW / 4.0);
        tabOffset2 = tabOffset1 * 2;
        tabOffset3 = tabOffset1 * 3;
        tabOffset4 = tabOffset1 * 4;
    }

    /**
     * Animates the underline from the current tab's offset to the offset of index over 300 ms; a
     * call with the tab already current does nothing. E.g. moving from tab 1 to tab 3 on a
     * 1080-pixel screen translates from 270 to 810.
     */
    private void moveIndicator(int index) {
        indicatorAnimation = null;

        // After resetIndicator sets currentTab to 0, the next call starts its animation from
        // offset 0 whatever the view showed before.
        if (index == currentTab) {
            return;
        }

        int startPos = 0;
        int endPos = 0;
        int tempCurrentTab = currentTab;
        if (index == 0) {
            endPos = 0;
        } else if (index == 1) {
            endPos = tabOffset1;
        } else if (index == 2) {
            endPos = tabOffset2;
        } else if (index == 3) {
            endPos = tabOffset3;
        } else if (index == 4) {
            endPos = tabOffset4;
        }

        if (tempCurrentTab == 0) {
            startPos = 0;
        } else if (tempCurrentTab == 1) {
            startPos = tabOffset1;
        } else if (tempCurrentTab == 2) {
            startPos = tabOffset2;
        } else if (tempCurrentTab == 3) {
            startPos = tabOffset3;
        } else if (index == 4) {
            startPos = tabOffset4;
        }

        // The offsets are measured from the line's laid-out position at tab 0, so each animation
        // names both ends in absolute terms.
        indicatorAnimation = new TranslateAnimation(startPos, endPos, 0, 0);
        currentTab = index;

        // setFillAfter keeps the line at endPos once the animation ends; without it the line would
        // jump back to tab 0.
        indicatorAnimation.setFillAfter(true);
        indicatorAnimation.setDuration(300);
        bottomLine.startAnimation(indicatorAnimation);
    }

    /**
     * Colors the tab at tabIndex #e62a29 and every other non-null tab black; the position in the
     * varargs array is the tab index, so callers pass the send, complete, undo and add-order views
     * in page order.
     */
    private void highlightTab(int tabIndex, TextView... tabViews) {
        if (tabViews == null) {
            return;
        }

        try {
            for (int i = 0; i < tabViews.length; i++) {
                if (tabViews[i] == null) {
                    continue;
                }

                if (tabIndex != i) {
                    tabViews[i].setTextColor(Color.parseColor("#000000"));
                } else {
                    tabViews[i].setTextColor(Color.parseColor("#e62a29"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the pager to the page index given at construction: 0 to 2 for the order tabs and 3
     * for the add-order tab, as wired in initView.
     */
    public class TabClickListener implements OnClickListener {
        private int index = 0;

        public TabClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    public class PageChangeListener implements NoPreloadViewPager.PageSelectionListener {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * Keeps the underline, the tab colors and currentPage in step with the page the pager
         * reports as selected.
         */
        public void onPageSelected(int position) {
            moveIndicator(position);
            highlightTab(position, tabSendView, tabCompleteView, tabUndoView, addOrderButton);
            currentPage = position;
        }
    }

    /**
     * Builds the pager's pages and loads their order lists. Its formats and helpers are also used
     * by OrderListAdapter and NfcCardCallback for display, and pageNo and totalCounts are shared
     * by every list page this adapter built.
     */
    public class OrderPagerAdapter extends PagerAdapter {
        private List<View> pageViews = new ArrayList<View>();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        /**
         * Always two decimals with at least one integer digit: 5 shows as 5.00 and 0.5 as 0.50.
         */
        DecimalFormat priceFormat = new DecimalFormat("#0.00");
        /**
         * One counter for all list pages: a refresh on any page resets it to 1 and a load-more on
         * any page advances it.
         */
        private int pageNo = 1;
        /**
         * Total order count from the server keyed by order status 2, 3 or 4, written by each
         * successful list fetch; status 2's total also drives the order count badge.
         */
        private Map<Integer, Integer> totalCounts = new HashMap<>();

        @Override
        public int getCount() {
            // Four page slots, matching the four tab views wired in initView.
            return 4;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            try {
                // Every instantiated view is appended to pageViews, and the view removed here is
                // the page object being destroyed.
                if (pageViews.contains(object)) {
                    ((ViewPager) container).removeView((View) object);
                    pageViews.remove(object);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, since instantiateItem returns the inflated view itself.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The inherited result reports pages as unchanged, so notifyDataSetChanged alone does
            // not rebuild them; the reset paths also remove all views and set the adapter again.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Which layout is inflated and which order status is loaded come from the pager's
            // current item; position is used only by onLoadMore and the log line.
            if (viewPager.getCurrentItem() != 3) {

                currentPageView = LayoutInflater.from(getOwner()).inflate(
                        R.layout.viewpage_item_multimedia, null);
                final XListView listView = (XListView) V.f(currentPageView,
                        R.id.lv_multi);

                // This one list is passed as the adapter's data and its sourceList, and
                // fetchOrders fills it in place.
                final List orders = new ArrayList<OrderBasicInfoWeb>();
                final BaseListAdapter adapter = new OrderListAdapter(OrderPagerAdapter.this, getOwner(), orders,
                        R.layout.item_work_order_style_circle, orders);
                listView.setAdapter(adapter);

                listView.setPullLoadEnable(true);
                listView.setPullRefreshEnable(true);
                //设置下拉刷新和上拉加载的监听
                listView.setXListViewListener(new XListView.XListViewListener() {

                    @Override
                    public void onRefresh() {
                        // Restarting at page 1 makes fetchOrders clear the list before adding the
                        // new first page.
                        pageNo = 1;
                        loadOrdersForTab(orders, listView, adapter, viewPager.getCurrentItem(), pageNo);
                    }

                    @Override
                    public void onLoadMore() {
                        try {
                            // Maps the page position to its order status, e.g. position 1 gives
                            // status 3; position 3 leaves 0, for which no total is ever stored, so
                            // loading stops.
                            int status = 0;
                            if (position == 0) {
                                status = 2;
                            } else if (position == 1) {
                                status = 3;
                            } else if (position == 2) {
                                status = 4;
                            }

                            Integer total = totalCounts.get(status);
                            // Loads another page only while the pages loaded so far, at 5 orders
                            // each, hold fewer than the total; e.g. a total of 12 allows pages 2
                            // and 3 and stops at pageNo 3 because 15 is not below 12.
                            if (total != null && (pageNo * 5) < total) {
                                pageNo++;
                                loadOrdersForTab(orders, listView, adapter, viewPager.getCurrentItem(), pageNo);
                            } else {
                                listView.stopLoadMore();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // Each new list page restarts the shared page counter and loads its first page.
                pageNo = 1;
                Log.e("sub", "postion=" + position + ",my_view_pager.getCurrentItem()=" + viewPager.getCurrentItem());
                loadOrdersForTab(orders, listView, adapter, viewPager.getCurrentItem(), pageNo);
            } else {
                currentPageView = LayoutInflater.from(getOwner()).inflate(
                        R.layout.layout_place_an_order, null);

                // Visible until NfcCardCallback hides it after a successful card read;
                // NfcHandlerCallback ignores reads once it is hidden.
                LinearLayout stepOne = (LinearLayout) V.f(currentPageView, R.id.step1);
                stepOne.setVisibility(View.VISIBLE);
                // Clears any card holder id left by an earlier form so a new card must be read
                // before goods lines carry a ppl_id.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("ppid", "");
                final TextView nfc_number = (TextView) V.f(currentPageView, R.id.tv_name);
                final TextView nfc_id = (TextView) V.f(currentPageView, R.id.tv_card_number);
                final TextView nfc_balance = (TextView) V.f(currentPageView, R.id.tv_balance);
                //增加服务
                TextView add_service = (TextView) V.f(currentPageView, R.id.add_service);
                //增加商品
                TextView add_goods = (TextView) V.f(currentPageView, R.id.add_goods);
                // Both buttons open a chooser fragment; loadSelectedItems reads their SelGoods and
                // SelService map entries when the form is built.
                add_service.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentController.getInstance().chgFragment(
                                ChoiceServiceFragment.class.getName());
                    }
                });
                add_goods.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentController.getInstance().chgFragment(
                                ChoiceGoodsFragment.class.getName());
                    }
                });
                goodsListView = (MyListView) V.f(currentPageView, R.id.goods_listview);
                serviceListView = (MyListView) V.f(currentPageView, R.id.service_listview);
                // Must run after the two list views are found, since it sets their adapters; it
                // returns early unless the current item is 3.
                loadSelectedItems();

                // Arguments follow NfcHandlerCallback's order: nfc_id is the card number view and
                // nfc_number the name view, matching their layout ids.
                Handler handler = new Handler(new NfcHandlerCallback(OrderPagerAdapter.this, stepOne, nfc_id,
                        nfc_number, nfc_balance));
                // Publishing the handler in the global map is how card reads reach this form; each
                // new form replaces the handler stored by the one before.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCHandler", handler);
                final Button oksubmit = (Button) V.f(currentPageView, R.id.btn_addOrder);
                oksubmit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On success it clears both selections in the map and rebuilds the pager
                        // on the first page. Error 120 does the same reset with a different toast
                        // but leaves currentPage as it was; any other error is only logged.
                        ResultCallback addOrderCallback = new ResultCallback() {
                            @Override
                            public void processMessage(String data) {
                                HostInterfaceManager.getHostApplicationItf().toast("下单成功");
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods", new ArrayList<Product>());
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelService", new ArrayList<OrderServicePackageInfo>());
                                // Removing all views and setting the adapter again makes the pager
                                // instantiate fresh pages, since getItemPosition never reports a
                                // change.
                                viewPager.removeAllViews();
                                viewPager.setAdapter(pagerAdapter);
                                currentPage = 0;
                                moveIndicator(0);
                                highlightTab(0, tabSendView, tabCompleteView, tabUndoView, addOrderButton);
                                pagerAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(int i) {
                                L.e("error i=" + i);
                                if (i == 120) {
                                    HostInterfaceManager.getHostApplicationItf().toast("部分记录操作失败");
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods", new ArrayList<Product>());
                                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelService", new ArrayList<OrderServicePackageInfo>());
                                    viewPager.removeAllViews();
                                    viewPager.setAdapter(pagerAdapter);
                                    moveIndicator(0);
                                    highlightTab(0, tabSendView, tabCompleteView, tabUndoView, addOrderButton);
                                    pagerAdapter.notifyDataSetChanged();
                                }
                            }
                        };

                        OrderAccpetOrderAddReqInfo info = new OrderAccpetOrderAddReqInfo();
                        List<OrderBasicInfoWeb> goods = new ArrayList<>();
                        List<OrderBasicInfoWeb> services = new ArrayList<>();

                        // Read once per submit and applied to every goods line; services lines
                        // never get it.
                        Object pplID = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ppid");

                        if (selectedGoods != null && selectedGoods.size() > 0) {
                            for (Product p : selectedGoods) {
                                OrderBasicInfoWeb goodsItem = new OrderBasicInfoWeb();
                                goodsItem.setProduct_id(Long.valueOf(p.getId()));
                                // ppid is "" until a card has been read
                                if (pplID != null && !"".equals(pplID)) {
                                    goodsItem.setPpl_id(Long.valueOf(((String) pplID)));
                                }
                                goodsItem.setService_item_name(p.getParentCatalogName());
                                goodsItem.setService_type_name(p.getCatalogName());
                                // A missing or empty price becomes 0 and the fullwidth ￥ sign is
                                // stripped, e.g. "￥12.5" gives 12.5 for both amount and unit
                                // price; any other non-numeric text makes Double.valueOf throw
                                // inside this click handler.
                                String price = p.getNowPrice();
                                if (price == null || price.equals("")) {
                                    price = "0";
                                }
                                if (price.contains("￥")) {
                                    price = price.replace("￥", "");
                                }
                                goodsItem.setAmount(Double.valueOf(price));
                                // Each goods line is one unit with pay_way 3.
                                goodsItem.setPay_way(3);
                                goodsItem.setProduct_num(1);
                                goodsItem.setProduct_name(p.getName());
                                goodsItem.setProduct_price(Double.valueOf(price));
                                goods.add(goodsItem);
                            }
                        }

                        if (selectedServices != null && selectedServices.size() > 0) {
                            // Services are sent by id only.
                            for (OrderServicePackageInfo s : selectedServices) {
                                OrderBasicInfoWeb serviceItem = new OrderBasicInfoWeb();
                                serviceItem.setId(s.getId());
                                services.add(serviceItem);
                            }
                        }

                        // Nothing is sent when neither list has an item.
                        if (services.size() == 0 && goods.size() == 0) {
                            HostInterfaceManager.getHostApplicationItf().toast("请您至少选择一种商品或服务!");
                            return;
                        }

                        // Services go in the accept list and goods in the order list of a single
                        // addOrder request.
                        info.setAccpetList(services);
                        info.setOrderList(goods);
                        HostInterfaceManager.getHostNetItf().c2s_cmd(
                                "/app/user/addOrder",
                                "orderInfo", info, addOrderCallback);
                    }
                });
            }
            pageViews.add(currentPageView);
            ((NoPreloadViewPager) container).addView(currentPageView);
            return currentPageView;
        }

        /**
         * Maps the tab to order status 2, 3 or 4 and fetches that page; tab 3 fetches nothing. A
         * first page also calls FragmentSwitcher.showFragment with an empty name before fetching,
         * and fetchOrders' callbacks call popFragment on every reply.
         */
        private void loadOrdersForTab(List<OrderBasicInfoWeb> orders, XListView listView, BaseListAdapter adapter, int tType, int page) {
            if (page == 1) {
                FragmentSwitcher.showFragment("");
            }
            if (tType == 0) {
                fetchOrders(orders, adapter, "/app/user/getorderlist", 2, page, listView);
            } else if (tType == 1) {
                fetchOrders(orders, adapter, "/app/user/getorderlist", 3, page, listView);
            } else if (tType == 2) {
                fetchOrders(orders, adapter, "/app/user/getorderlist", 4, page, listView);
            }
        }

        /**
         * Requests one page of orders with the given status and merges the reply into orders: page
         * 1 replaces the list and later pages append. On every reply, success or error, the
         * adapter is given the list again and the pull-to-refresh or load-more spinner matching
         * the page is stopped.
         */
        public void fetchOrders(final List<OrderBasicInfoWeb> orders, final BaseListAdapter adapter,
                                String url, final int status, final int page, final XListView listView) {
            L.e("发送获取工单列表请求");
            OrderInfo info = new OrderInfo();
            info.setOrder_status(status);
            info.setPageNo(page);
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void processMessage(String data) {
                    Log.e("sub", "工单列表=" + data);
                    FragmentSwitcher.popFragment();

                    // An empty body, [] or {} leaves the list as it was.
                    if (!TextUtils.isEmpty(data)
                            && !data.equals("[]") && !data.equals("{}")) {
                        try {
                            // Reads the result array through a Gson TypeToken and totalCount from
                            // the same object.
                            JSONObject aim = new JSONObject(data);
                            List<OrderBasicInfoWeb> orderInfo = JsonUtils.jsonToList(aim.getString("result"), new com.google.gson.reflect.TypeToken<List<OrderBasicInfoWeb>>() {
                            }.getType());
                            // The list is cleared only after the new page has parsed, so an
                            // unreadable reply keeps the old rows.
                            if (page == 1) {
                                orders.clear();
                            }
                            orders.addAll(orderInfo);
                            try {
                                // Stores this status's total for onLoadMore, then shows status 2's
                                // total in the badge, which may come from an earlier fetch made by
                                // another page.
                                totalCounts.put(status, Integer.valueOf(aim.get("totalCount").toString()));
                                if (totalCounts.get(2) != null && totalCounts.get(2) > 0) {//符合条件的订单数
                                    orderCountView.setVisibility(View.VISIBLE);
                                    orderCountView.setText(String.valueOf(totalCounts.get(2)));
                                } else {
                                    orderCountView.setVisibility(View.GONE);
                                    orderCountView.setText("");
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            L.e(ex.toString());
                        }
                    }
                    adapter.setData(orders);
                    adapter.notifyDataSetChanged();
                    if (page == 1) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                }

                @Override
                public void onError(int i) {
                    L.e("error i=" + i);
                    FragmentSwitcher.popFragment();
                    adapter.setData(orders);
                    adapter.notifyDataSetChanged();
                    if (page == 1) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                    }
                }
            };
            HostInterfaceManager.getHostNetItf().c2s_cmd(url, "orderInfo", info, resultCallback);
        }

        /**
         * 此方法用来显示ViewPager的标题
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 and any position above 4 give an empty title.
            String TitleString;
            switch (position) {
                case 0:
                    TitleString = "";
                    break;
                case 1:
                    TitleString = ResourceStrings.getString(R.string.no_send_order);
                    break;
                case 2:
                    TitleString = ResourceStrings.getString(R.string.had_send_order);
                    break;
                case 3:
                    TitleString = ResourceStrings.getString(R.string.complete);
                    break;
                case 4:
                    TitleString = ResourceStrings.getString(R.string.had_revocation);
                    break;
                default:
                    TitleString = "";
            }
            return TitleString;
        }


        /**
         * Statuses 1 to 4 map to their resource strings; any other status gives an empty string.
         */
        final String getStatusText(int status) {
            String statusTip = "";
            switch (status) {
                case 1:
                    statusTip = ResourceStrings.getString(R.string.no_send_order);
                    break;
                case 2:
                    statusTip = ResourceStrings.getString(R.string.had_send_order);
                    break;
                case 3:
                    statusTip = ResourceStrings.getString(R.string.complete);
                    break;
                case 4:
                    statusTip = ResourceStrings.getString(R.string.had_revocation);
                    break;
            }
            return statusTip;
        }

        /**
         * 将空字符串转化为""
         */
        final String emptyToBlank(String raw) {
            // Null and empty both become "", so callers never display the text null.
            return TextUtils.isEmpty(raw) ? "" : raw;
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.fragment_master_service_staff, container, false);
        viewPager = (NoPreloadViewPager) contentView
                .findViewById(R.id.my_view_pager);
        tabSendView = (TextView) contentView
                .findViewById(R.id.tv_order_had_send);
        tabCompleteView = (TextView) contentView
                .findViewById(R.id.tv_order_had_complete);
        tabUndoView = (TextView) contentView
                .findViewById(R.id.tv_order_had_undo);
        serviceAppView = (TextView) contentView
                .findViewById(R.id.tv_master_service_app);
        orderCountView = (TextView) contentView
                .findViewById(R.id.tv_master_order_count);
        bottomLine = (ImageView) contentView.findViewById(R.id.iv_bottom_line);
        avatarView = (CircleImageView) contentView.findViewById(R.id.civ_master_contact_myphoto);
        orderTipIcon = (ImageView) contentView.findViewById(R.id.iv_master_order_tip);
        addOrderButton = (TextView) contentView.findViewById(R.id.tv_addOrder);
        avatarView.setOnClickListener(this);
        orderTipIcon.setOnClickListener(this);
        // Tab indexes here are the pager page indexes and the array positions highlightTab uses.
        tabSendView.setOnClickListener(new TabClickListener(0));
        tabCompleteView.setOnClickListener(new TabClickListener(1));
        tabUndoView.setOnClickListener(new TabClickListener(2));
        addOrderButton.setOnClickListener(new TabClickListener(3));

        titleBar = (RelativeLayout) V.f(contentView, R.id.rl_title);
        titleLayout = (LinearLayout) V.f(contentView, R.id.ll_title);
        // With ISOLDAPP "1" the title bar shows and the pager is set up once here; otherwise the
        // title layout shows and onShow sets the pager up every time the fragment is shown.
        String isOldApp = PreferenceUtil.getInstance().getString("ISOLDAPP", "0");
        if (isOldApp.equals("1")) {
            titleBar.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            setupViewPager();
        } else {
            titleBar.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.civ_master_contact_myphoto:
                FragmentController.getInstance().chgFragment(
                        MasterSettingFragment.class.getName());
                break;
            case R.id.iv_master_order_tip:
                // Rebuilds the pages so the list pages reload, and resets the underline and
                // highlight to tab 0 without changing currentPage.
                viewPager.removeAllViews();
                viewPager.setAdapter(pagerAdapter);
                moveIndicator(0);
                highlightTab(0, tabSendView, tabCompleteView, tabUndoView, addOrderButton);
                pagerAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onShow() {
        super.onShow();
        // For the new layout a fresh adapter is installed on every show, and the saved page,
        // underline and tab colors are restored from currentPage.
        String ISOLDAPP = PreferenceUtil.getInstance().getString("ISOLDAPP", "0");
        if (!ISOLDAPP.equals("1")) {
            setupViewPager();
            viewPager.setCurrentItem(currentPage);
            refreshIndicator();
        }

        // A failure while loading the avatar is ignored and the view keeps its current image.
        try {
            AvatarImageLoader.loadUserPhoto(avatarView, HostInterfaceManager.getHostApplicationItf().get_me());
        } catch (Exception ex) {

        }

        //获取当前用户信息
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselfpeopleinfo",
                null, null, new ResultCallback() {

                    @Override
                    public void onError(int errno) {
                        // On failure the title view is made visible with whatever text it already
                        // has.
                        serviceAppView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void processMessage(String data) {
                        try {
                            Log.e("sub", "GET_PEOPLE_INFO_URL=" + data);
                            PeopleInfoApp jsonToBean = JsonUtils.jsonToBean(data, PeopleInfoApp.class);

                            // The title is the person's name, or the service_app string when the
                            // name is null, with "-" and the merchant's name appended when that is
                            // non-empty; e.g. name A and merchant B give A-B.
                            String appName = ResourceStrings.getString(R.string.service_app);
                            if (jsonToBean.getPpl_name() != null) {
                                appName = jsonToBean.getPpl_name();
                            }

                            if (jsonToBean.getPpl_merchant_info() != null && !jsonToBean.getPpl_merchant_info().equals("")) {
                                if (jsonToBean.getPpl_merchant_info().getPpl_name() != null && !jsonToBean.getPpl_merchant_info().getPpl_name().equals("")) {
                                    appName = appName + "-" + jsonToBean.getPpl_merchant_info().getPpl_name();
                                }
                            }

                            serviceAppView.setText(appName);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

        if (PreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {
            HostInterfaceManager.getHostApplicationItf().hostMethod("doMyLoc", "", new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only code 11111 carries a location, as "lat;lon" text; e.g. "30.5;120.1"
                    // uploads latitude 30.5 and longitude 120.1, and text without a semicolon
                    // throws and is caught.
                    if (msg.what == 11111) {
                        try {
                            String lat = ((String) msg.obj).split(";")[0];
                            String lon = ((String) msg.obj).split(";")[1];
                            Log.e("sub", "Latitude=" + lat + ",Longitude=" + lon);

                            C2SMethod.uploadLocation(Double.valueOf(lat), Double.valueOf(lon));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return false;
                }
            }));
        }

        // finishPay "1" is acted on once: the entry is removed before showPayResultPage runs.
        Object finishPay = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("finishPay");
        if (finishPay != null && ((String) finishPay).equals("1")) {
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("finishPay");
            showPayResultPage();
        }
    }

    /**
     * Fetches the first page of status 2 orders only to read totalCount and show it in the badge,
     * hiding the badge when the count is zero; errors are ignored.
     */
    public void loadOrderCount() {
        OrderInfo info = new OrderInfo();
        info.setOrder_status(2);
        info.setPageNo(1);
        HostInterfaceManager.getHostNetItf().c2s_cmd(
                "/app/user/getorderlist",
                "orderInfo", info, new ResultCallback() {

                    @Override
                    public void processMessage(String data) {
                        if (!TextUtils.isEmpty(data)
                                && !data.equals("[]") && !data.equals("{}")) {
                            try {
                                JSONObject aim = new JSONObject(data);
                                try {
                                    if (aim.get("totalCount") == null) {
                                        return;
                                    }
                                    int totalCount = Integer.valueOf(aim.get("totalCount").toString());
                                    if (totalCount > 0) {
                                        orderCountView.setVisibility(View.VISIBLE);
                                        orderCountView.setText(totalCount + "");
                                    } else {
                                        orderCountView.setVisibility(View.GONE);
                                        orderCountView.setText("");
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } catch (Exception ex) {
                                L.e(ex.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(int i) {
                    }
                });
    }

    @Override
    public String getRealName() {
        return "ServiceStaff";
    }

    /**
     * Only resets the stored tab; the underline view is not moved, so the next moveIndicator
     * animates from offset 0.
     */
    public void resetIndicator() {
        currentTab = 0;
    }

    /**
     * Moves the underline and highlight to currentPage; when currentTab already equals it the
     * underline stays put and only the colors are set.
     */
    public void refreshIndicator() {
        moveIndicator(currentPage);
        highlightTab(currentPage, tabSendView, tabCompleteView, tabUndoView, addOrderButton);
    }

    /**
     * Acts only when page 0 is current: rebuilds the pages so the first list reloads and resets
     * the tab state to 0.
     */
    public void showOrderListPage() {
        if (viewPager.getCurrentItem() == 0) {
            viewPager.removeAllViews();
            viewPager.setAdapter(pagerAdapter);
            currentPage = 0;
            moveIndicator(0);
            highlightTab(0, tabSendView, tabCompleteView, tabUndoView, addOrderButton);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the pages and switches to page 1; the underline and highlight are reset to tab 0
     * here, and the move to page 1 is left to setCurrentItem.
     */
    public void showPayResultPage() { //在支付结束后执行此操作
        viewPager.removeAllViews();
        viewPager.setAdapter(pagerAdapter);
        moveIndicator(0);
        highlightTab(0, tabSendView, tabCompleteView, tabUndoView, addOrderButton);
        pagerAdapter.notifyDataSetChanged();
        currentPage = 1;
        viewPager.setCurrentItem(1);
    }

    /**
     * Refreshes the add-order form's goods and services lists from the SelGoods and SelService map
     * entries, and does nothing unless the pager's current item is 3. It copies the map lists into
     * this fragment's lists, builds new adapters over them, and creates the redraw handler only on
     * first use.
     */
    public void loadSelectedItems() {
        Log.e("sub", "getCurrentItem=" + viewPager.getCurrentItem());
        if (viewPager.getCurrentItem() != 3) {
            return;
        }

        Object goods = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelGoods");
        // Clearing and refilling keeps this fragment's own list object, separate from the list
        // stored in the map, so delete clicks edit this copy and write a new one back.
        selectedGoods.clear();
        if (goods != null) {
            selectedGoods.addAll((ArrayList<Product>) goods);
        }

        Object services = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelService");
        selectedServices.clear();
        if (services != null) {
            selectedServices.addAll((ArrayList<OrderServicePackageInfo>) services);
        }

        productAdapter = new BaseListAdapter<Product>(getOwner(), selectedGoods, R.layout.item_addordr_choice) {
            @Override
            public void convert(ViewHolder holder, final Product product) {
                TextView id = (TextView) holder.getView(R.id.tv_cid);
                TextView name = (TextView) holder.getView(R.id.tv_name);
                TextView price = (TextView) holder.getView(R.id.tv_price);
                ImageView del = (ImageView) holder.getView(R.id.iv_del);
                del.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedGoods.remove(product);
                        // Writes a copy of this fragment's list back into the map, so later chooser
                        // reads see the removal.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods", new ArrayList<>(selectedGoods));
                        // The handler is created at the end of this method, before any delete
                        // click can happen, so it is set by the time this runs.
                        handler.sendEmptyMessage(1101);
                    }
                });
                id.setText(product.getId() + "");
                name.setText(product.getName());
                price.setText("￥" + product.getNowPrice());
            }
        };
        goodsListView.setAdapter(productAdapter);

        serviceAdapter = new BaseListAdapter<OrderServicePackageInfo>(getOwner(), selectedServices, R.layout.item_addordr_choice) {
            @Override
            public void convert(ViewHolder holder, final OrderServicePackageInfo service) {
                TextView id = (TextView) holder.getView(R.id.tv_cid);
                TextView name = (TextView) holder.getView(R.id.tv_name);
                TextView price = (TextView) holder.getView(R.id.tv_price);
                ImageView del = (ImageView) holder.getView(R.id.iv_del);
                del.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedServices.remove(service);
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelService", new ArrayList<>(selectedServices));
                        handler.sendEmptyMessage(1102);
                    }
                });
                // Service rows show the order number in the id slot and the package name in the
                // price slot.
                id.setText(service.getOrder_no() + "");
                name.setText(service.getProduct_name());
                price.setText(service.getService_package_name() + "");
            }
        };
        serviceListView.setAdapter(serviceAdapter);

        // Created once and reused; its two message codes redraw whichever productAdapter or
        // serviceAdapter is current at that time.
        if (handler == null) {
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1101:
                            if (productAdapter != null) {
                                productAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 1102:
                            if (serviceAdapter != null) {
                                serviceAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                    return false;
                }
            });
        }
    }
}
