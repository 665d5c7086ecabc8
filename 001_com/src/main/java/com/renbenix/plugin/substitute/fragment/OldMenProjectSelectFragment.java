/*
 * Lets the user pick two to four long-care service items for a person and passes the choice on to
 * the NFC start screen. initView reads an order JSON from the arguments, uses its ppl_id to
 * request the person's care plan through the host network, and fills the shared items list from
 * the reply. Tapping a row toggles its item in selectedItems, keyed by the item id as a string. OK
 * checks the count, serializes the selection with Gson and navigates onward with both the
 * selection and the order JSON.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.LongCareItem;
import com.renbenix.plugin.substitute.entity.OldMenBean;
import com.renbenix.plugin.substitute.entity.OldMenProject;
import com.renbenix.plugin.substitute.entity.OrderBasicInfoWeb;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldMenProjectSelectFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;
    private ImageView backView;
    private Button cancelButton ,okButton;
    private ListView listView;
    private BaseListAdapter<LongCareItem> adapter;
    /**
     * The raw order JSON is kept so it can be forwarded unchanged; it stays null when there are no
     * arguments.
     */
    String orderBasicInfoJson;
    private List<LongCareItem> items = new ArrayList<>();
    /**
     * Keyed by the id as a string, so selecting the same id twice keeps one entry, and rebinding a
     * row can look up its checked state.
     */
    private Map<String, LongCareItem> selectedItems = new HashMap<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View modify = inflater.inflate(R.layout.fragment_sel_oldmenporject, container, false);
        titleView = V.f(modify, R.id.tv_title);
        backView = V.f(modify, R.id.iv_back);
        cancelButton = (Button)V.f(modify, R.id.btn_cancel);
        okButton = (Button) V.f(modify, R.id.btn_ok);
        listView = V.f(modify, R.id.my_list_view);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, one selected item gives the toast and stops here; the upper bound
                // is checked again even though the row handler already limits it to four.
                if (selectedItems.size()<2)
                {
                    HostInterfaceManager.getHostApplicationItf().toast("选择2项以及2项以上项目");
                    return;
                }
                if (selectedItems.size()>4)
                {
                    HostInterfaceManager.getHostApplicationItf().toast("选择不能超过4项");
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("OrderBasicInfoWeb", orderBasicInfoJson);
                OldMenProject oldMenProject = new OldMenProject();
                List<LongCareItem>  longCareItemList = new ArrayList<>();;
                // HashMap iteration order is unspecified, so the list order need not match the
                // order in which items were tapped.
                for (Map.Entry<String,LongCareItem> entry: selectedItems.entrySet())
                {
                    longCareItemList.add(entry.getValue());
                }
                oldMenProject.setItemList(longCareItemList);
                bundle.putString("OrderLongCareItem", new com.google.gson.Gson().toJson(oldMenProject));
                // Going back first and then opening NfcStartFragment makes the NFC screen take
                // this one's place.
                FragmentController.getInstance().chgFragment("back");
                FragmentController.getInstance().chgFragment(NfcStartFragment.class.getName(), bundle);
            }
        });
        titleView.setText("选择服务项目");

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow also removes the "selmap" global entry before leaving.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
                FragmentController.getInstance().chgFragment("back");
            }
        });

        adapter = new BaseListAdapter<LongCareItem>(getOwner(), items, R.layout.product_item) {
            @Override
            public void convert(final ViewHolder helper, final LongCareItem item) {
                helper.setText(R.id.name, item.getItem_name());
                final CheckBox ck = helper.getView(R.id.ck_fwxn);
                // Checked state is taken from selectedItems on every bind, so recycled row views
                // do not keep a stale tick.
                ck.setChecked(selectedItems.containsKey("" + item.getId()));

                helper.getView(R.id.name_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 最多选择4项，已选中的项目仍可取消
                        if (!ck.isChecked() && selectedItems.size()>=4)
                        {
                            ck.setChecked(false);
                            HostInterfaceManager.getHostApplicationItf().toast("选择不能超过4项");
                            return;
                        }
                        if (ck.isChecked()) {
                            selectedItems.remove("" +item.getId());
                            ck.setChecked(false);
                        } else {
                            selectedItems.put("" + item.getId(), item);
                            ck.setChecked(true);
                        }
                    }
                });

            }
        };
        listView.setAdapter(adapter);

        Bundle bundle = getArguments();
        OrderBasicInfoWeb orderBasicInfoWeb = null;
        if (bundle != null) {
           // "1" is the default for a missing key; in that case no order is parsed and the request
           // is sent without a person id.
           orderBasicInfoJson= bundle.getString("OrderBasicInfoWeb", "1");
            if (!orderBasicInfoJson.equals("1")) {
               orderBasicInfoWeb = JsonUtils.jsonToBean(orderBasicInfoJson,OrderBasicInfoWeb.class);
            }

        }

            OldMenBean bean = new OldMenBean();
            if (orderBasicInfoWeb!=null)
                bean.setId(orderBasicInfoWeb.getPpl_id());

            // The reply replaces the whole items list and the adapter is refreshed; on error only
            // a toast is shown and the list stays as it was.
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/longcare/getpeoplelongcareplaninfot",
                    "encodeInfo", bean, new ResultCallback() {
                        @Override
                        public void processMessage(String s) {
                            Log.e("sub","s="+s);
                            OldMenProject oldMenProject = new com.google.gson.Gson().fromJson(s,OldMenProject.class);
                            items.clear();
                            items.addAll(oldMenProject.getItemList());
                            adapter.setData(items);
                            adapter.notifyDataSetChanged();

                        }

                        @Override
                        public void onError(int i) {
                            HostInterfaceManager.getHostApplicationItf().toast("获取老人服务项目失败,请稍候重试~");

                        }
                    });




        return modify;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public String getRealName() {
        return "SelOldMenProject";
    }



}
