/*
 * Lets the user reassign a work order to another staff member. When the view is created, it
 * fetches the available staff for the person and order ids held in the host's global map. The
 * parsed response is stored in staffListBean and shown through staffAdapter, which is backed by
 * staffList. Searching with text filters the stored response locally by name, while searching with
 * an empty box fetches again. Tapping a worker opens a detail panel whose OK button sends the
 * redispatch request, then on success navigates back and updates the page it lands on.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.CareWorkerInfo;
import com.renbenix.plugin.substitute.entity.CareWorkerListBean;
import com.renbenix.plugin.substitute.entity.OldMenBean;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class RevisedWorkOrderFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private EditText searchEditText;
    private ListView listView;
    String searchKeyword;//输入的文字
    private FrameLayout searchBackground;
    private TextView hintText;
    private LinearLayout detailLayout;
    private TextView nameText;
    private TextView infoText;
    private TextView levelText;
    private ImageView photoImage;
    private TextView cancelButton;
    private TextView okButton;
    private EditText reasonEditText;
    /**
     * The last parsed server response; filterStaff always scans this full list, not the narrowed
     * staffList.
     */
    private CareWorkerListBean staffListBean;
    private BaseListAdapter<CareWorkerInfo> staffAdapter;
    /**
     * The adapter's backing list. It is cleared and refilled in place, either from staffListBean
     * or from a filter result.
     */
    private List<CareWorkerInfo> staffList = new ArrayList<>();

    /**
     * Keeps workers whose name contains the query, with matching that is case-sensitive; the
     * equals test is already covered by contains. Because it reads staffListBean, successive
     * searches do not narrow each other: with names Ann, Annie and Bob, "Ann" shows Ann and Annie,
     * then "Bob" shows only Bob. With no stored response the list is emptied.
     */
    private void filterStaff(String query) {
        try {
            staffList.clear();
            if (staffListBean != null && staffListBean.getStaffList() != null && staffListBean.getStaffList().size() > 0) {
                for (CareWorkerInfo staffBean : staffListBean.getStaffList()) {
                    if (staffBean.getPpl_name().equals(query) || staffBean.getPpl_name().contains(query)) {
                        staffList.add(staffBean);
                    }
                }
            }

            // An empty result clears the visible list.
            staffAdapter.setData(staffList);
            staffAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sel_sperson, container, false);
        searchEditText = (EditText) rootView.findViewById(R.id.input_search_query);
        searchBackground = (FrameLayout) rootView.findViewById(R.id.chang_bg);
        hintText = (TextView) rootView.findViewById(R.id.hint_txt);
        titleText = V.f(rootView, R.id.tv_title);
        backButton = V.f(rootView, R.id.iv_back);
        detailLayout = V.f(rootView, R.id.ll_info_detail);
        nameText = V.f(rootView, R.id.tv_name);
        levelText = V.f(rootView, R.id.tv_level);// 服务级别
        infoText = V.f(rootView, R.id.tv_info);
        cancelButton = V.f(rootView, R.id.btn_cancel);
        okButton = V.f(rootView, R.id.btn_ok);
        listView = V.f(rootView, R.id.my_list_view);
        photoImage = V.f(rootView, R.id.tv_pic);
        reasonEditText = V.f(rootView, R.id.ed_reason);
        titleText.setText("改派工单");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the text as it stood before each edit, trimmed and upper-cased; the
                // search action reads the box directly instead.
                searchKeyword = searchEditText.getText().toString().trim().toUpperCase();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Typing only switches the background and hint; the list changes only on the
                    // keyboard's search action. An empty box shows the hint over the search_puin
                    // background.
                    if (s.toString().equals("")) {
                        searchBackground.setBackgroundResource(R.drawable.search_puin);
                        hintText.setVisibility(View.VISIBLE);
                    } else {
                        searchBackground.setBackgroundResource(R.drawable.shuru);
                        hintText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the search key, an empty box reloads the full list with the same request
                // initView sends, and any text filters the list already loaded. The keyboard is
                // hidden in both cases, and returning false leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEditText.getText().toString().equals("")) {
                        // 获取服务人员列表
                        OldMenBean oldMenBean = new OldMenBean();
                        // The global map values are cast to Long, so they must have been stored as
                        // Long; a missing key just leaves the field unset.
                        Object peoId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
                        if (peoId != null) {
                            oldMenBean.setId((Long) peoId);
                        }
                        Object orderId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
                        if (orderId != null) {
                            oldMenBean.setOrder_id((Long) orderId);
                        }
                        // get_me() is used without a check, so a logged-in user is required here.
                        oldMenBean.setPpl_type_sub(HostInterfaceManager.getHostApplicationItf().get_me().getUser_sub_category());
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getavailablestafflist", "encodeInfo", oldMenBean, new ResultCallback() {
                            @Override
                            public void processMessage(String message) {
                                Log.e("sub", "oldMenBean=" + message);
                                Gson jsonParser = new Gson();
                                // Replaces both the stored response and the shown list; a response
                                // without a staff list leaves the screen empty.
                                staffListBean = jsonParser.fromJson(message, CareWorkerListBean.class);
                                staffList.clear();
                                if (staffListBean.getStaffList() != null) staffList.addAll(staffListBean.getStaffList());
                                staffAdapter.setData(staffList);
                                staffAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(int errorCode) {
                                // On failure the list keeps its previous contents, and only a
                                // toast is shown.
                                HostInterfaceManager.getHostApplicationItf().toast("获取人员列表失败,请稍候重试~");
                            }
                        });
                    } else {
                        filterStaff(searchEditText.getText().toString());
                    }
                    // 禁用软键盘
                    InputMethodManager mInputMethodManager = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
                return false;
            }
        });


        //===================初始化数据=========================//
        staffAdapter = new BaseListAdapter<CareWorkerInfo>(getOwner(), staffList, R.layout.item_carework) {
            @Override
            public void convert(ViewHolder holder, CareWorkerInfo item) {
                holder.setText(R.id.tv_friend_name, item.getPpl_name());
                CircleImageView circleImageView = (CircleImageView) holder.getView(R.id.civ_newfriend_photo);
                circleImageView.setImageResource(R.drawable.pic_default_photo);
                if (item.getPpl_photo() != null && !item.getPpl_photo().equals("")) {
                    String url = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + item.getPpl_photo();// 拼接图片的url
                    RequestCreator imageRequest = Picasso.with(getOwner()).load(url);
                    imageRequest.placeholder(R.drawable.pic_default_photo);
                    imageRequest.into(circleImageView);
                }
            }
        };
        // The adapter is attached before the first fetch below is sent, so that response has a
        // list to refresh.
        listView.setAdapter(staffAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CareWorkerInfo staffItem = (CareWorkerInfo) parent.getItemAtPosition(position);
                detailLayout.setVisibility(View.VISIBLE);
                nameText.setText(staffItem.getPpl_name());
                // The level shows as the number with the 级 suffix, e.g. 3 becomes 3级.
                levelText.setText(staffItem.getStaff_skill_level() + "级");
                infoText.setText(staffItem.getPpl_note());
                photoImage.setImageResource(R.drawable.pic_default_photo);
                if (staffItem.getPpl_photo() != null && !staffItem.getPpl_photo().equals("")) {
                    String url = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + staffItem.getPpl_photo();// 拼接图片的url
                    RequestCreator imageRequest = Picasso.with(getOwner()).load(url);
                    imageRequest.placeholder(R.drawable.pic_default_photo);
                    imageRequest.into(photoImage);
                }
                // Button按钮点击事件
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailLayout.setVisibility(View.GONE);
                    }
                });
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo orderInfo = new OrderInfo();
                        Object orderId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
                        if (orderId != null) {
                            // Sent as the decimal string of the Long from the global map; if the
                            // key is absent, the order id is left unset.
                            orderInfo.setOrder_id(String.valueOf((Long) orderId));
                        }
                        orderInfo.setStaffId(staffItem.getId());
                        // The reason is sent only when the box is non-empty; otherwise order_note
                        // stays unset.
                        if (reasonEditText.getText().toString() != null && !reasonEditText.getText().toString().equals("")) {
                            orderInfo.setOrder_note(reasonEditText.getText().toString());
                        }
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/redispatchorder", "encodeInfo", orderInfo, new ResultCallback() {
                            @Override
                            public void processMessage(String message) {
                                detailLayout.setVisibility(View.GONE);
                                // The first back leaves this page. Each later check reads
                                // currentTag again, so it acts on whichever page the backs
                                // reached. If that page is WorkOrderInfoFragment, one more back
                                // follows; then ServiceStaffFragment shows its order list, or
                                // NewPhoneMain shows its tools. For example, when
                                // WorkOrderInfoFragment was opened from ServiceStaffFragment, two
                                // backs land there and the order list is shown.
                                FragmentController.getInstance().chgFragment("back");
                                if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(WorkOrderInfoFragment.class.getName())) {
                                    FragmentController.getInstance().chgFragment("back");
                                }
                                if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())) {
                                    ((ServiceStaffFragment) FragmentController.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName())).showOrderListPage();
                                }
                                if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName())) {
                                    ((NewPhoneMain) FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName())).showTools();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                // A failed redispatch leaves the detail panel open with the chosen
                                // worker and reason, so OK can be pressed again.
                                HostInterfaceManager.getHostApplicationItf().toast("改派失败,请稍候重试~");
                            }
                        });
                    }
                });
            }
        });

        //==========================================获取服务人员列表==============================================//
        OldMenBean oldMenBean = new OldMenBean();
        // The initial load is sent once per view creation with the same fields as the empty-search
        // reload, and its response is handled the same way.
        Object peoId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
        if (peoId != null) {
            oldMenBean.setId((Long) peoId);
        }
        Object orderId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
        if (orderId != null) {
            oldMenBean.setOrder_id((Long) orderId);
        }
        oldMenBean.setPpl_type_sub(HostInterfaceManager.getHostApplicationItf().get_me().getUser_sub_category());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getavailablestafflist", "encodeInfo", oldMenBean, new ResultCallback() {
            @Override
            public void processMessage(String message) {
                Log.e("sub", "oldMenBean=" + message);
                Gson jsonParser = new Gson();
                staffListBean = jsonParser.fromJson(message, CareWorkerListBean.class);
                staffList.clear();
                if (staffListBean.getStaffList() != null) staffList.addAll(staffListBean.getStaffList());
                staffAdapter.setData(staffList);
                staffAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode) {
                HostInterfaceManager.getHostApplicationItf().toast("获取人员列表失败,请稍候重试~");
            }
        });
        //===========================================End===========================================================//
        return rootView;
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Stopping the fragment also hides any keyboard the search box raised; searchEditText must
     * already have been set by initView.
     */
    @Override
    public void onStop() {
        super.onStop();
        // 禁用软键盘
        InputMethodManager mInputMethodManager = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    @Override
    public String getRealName() {
        return "RevisedWorkOrder";
    }
}
