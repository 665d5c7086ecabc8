/*
 * Lets the user pick service-package orders from a server-loaded list and hands the picks back to
 * the previous screen through the host's global map. onShow builds the adapter over packageList,
 * loads the unfiltered list and wires the search icon. loadServicePackages sends an asynchronous
 * request, and its callback replaces packageList and pushes it into the adapter. Tapping a row
 * adds it to selectedList once, matched by id, and redraws so selected rows get the bordered
 * background. Confirming appends selectedList to the list already stored under "SelService", goes
 * back, and refreshes ServiceStaffFragment or NewPhoneMain if that fragment is then current.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.OrderServicePackageInfo;
import com.renbenix.plugin.substitute.entity.OrderServicePackageReq;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChoiceServiceFragment extends BaseFragment implements View.OnClickListener{
private TextView tvTitle;
    private EditText etSearch;
    private ImageView ivBack;
    private Button btnOk;
    private ImageView ivSearch;

    private ListView listView;

    BaseListAdapter<OrderServicePackageInfo> adapter;
    /**
     * Rows the user has tapped, each package at most once by getId. Nothing in this class removes
     * entries, so the selection only grows while this instance lives.
     */
    List<OrderServicePackageInfo> selectedList=new ArrayList<>();
    /**
     * Backing data for the adapter; the load callback swaps in a new list object, and that object
     * is never null once the callback has run.
     */
    List<OrderServicePackageInfo> packageList = new ArrayList<>();

    /**
     * Called from the search icon with the icon itself; only that view's window token is used for
     * the hide request.
     */
    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        //强制显示键盘
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        //强制隐藏键盘
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * An empty pakageName means no name filter. It must be non-null because equals is called on
     * it. The result arrives later in loadCallback, not on return.
     */
    public void loadServicePackages(String pakageName ){

        ResultCallback loadCallback=new ResultCallback() {
            @Override
            public void onError(int i) {
                // Errors are only logged, so the list keeps showing its previous contents.
                L.e("error i=" + i);
            }

            @Override
            public void processMessage(String s) {
                TypeToken<ArrayList<OrderServicePackageInfo>> serviceTypeRef = new TypeToken<ArrayList<OrderServicePackageInfo>>(){};
                Type servicePackageType = serviceTypeRef.getType();
                Log.e("sub","s="+s);
                Gson jsonParser = new Gson();
                // The list the adapter currently holds is emptied before packageList is pointed at
                // the newly parsed list.
                packageList.clear();
                packageList = (List<OrderServicePackageInfo>) jsonParser.fromJson(s, servicePackageType);

                // Gson returns null for an empty body; an empty list keeps setData and the convert
                // loop away from null.
                if(packageList==null)
                    packageList = new ArrayList<OrderServicePackageInfo>();
                // The adapter has to be given the new object, because the list it was built with
                // is no longer the one packageList refers to.
                adapter.setData(packageList);
                adapter.notifyDataSetChanged();
            }
        };

        OrderServicePackageReq req = new OrderServicePackageReq();
        // "ppid" is read from the host map as a String and parsed only when non-empty;
        // Long.valueOf throws NumberFormatException on non-numeric text.
        Object pplIDObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ppid");
        if (pplIDObj != null) {
            String pplID = (String) pplIDObj;
            if (!pplID.equals("")) {
                req.setPpl_id(Long.valueOf(pplID));
            }
        }
        // The product name is set only for a non-empty filter, so the initial "" call sends no
        // name.
        if(!pakageName.equals(""))
            req.setProduct_name(pakageName);

        req.setPageSize(0);


        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getServicePackageOrderList", "servicePackageInfo", req, loadCallback);

    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the header views and the back and OK listeners are set here; the list adapter and
        // the search icon are wired in onShow.
        View view = inflater.inflate(R.layout.fragment_choice_service, container, false);
        etSearch = (EditText)V.f(view,R.id.et_search);
        ivSearch = (ImageView)V.f(view,R.id.btn_search);
        listView = (ListView)V.f(view,R.id.my_list_view);

        tvTitle=(TextView)V.f (view,R.id.tv_title);
        ivBack=(ImageView)V.f (view,R.id.iv_back);
        btnOk = (Button)V.f (view,R.id.btn_ok);
        tvTitle.setText("选择服务");
        ivBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                FragmentController.getInstance().chgFragment("back");
                break;
            case R.id.btn_ok:
                // Entries already stored under "SelService" come first, then this screen's picks,
                // written back as a new list. Ids are not compared across the two sources, so a
                // package stored earlier and picked again appears twice.
                Object listObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelService");
                List<OrderServicePackageInfo> tempList=new ArrayList<>();
                if(listObj!=null){
                    tempList.addAll((ArrayList)listObj);
                }
                tempList.addAll(selectedList);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelService",tempList);


                // After going back, currentTag names the fragment now shown, and only a matching
                // fragment is told to refresh.
                FragmentController.getInstance().chgFragment("back");
                if (FragmentController.getInstance().currentTag != null
                        && FragmentController.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())) {
                    ServiceStaffFragment fragment = (ServiceStaffFragment) FragmentController.getInstance()
                            .getFragmentByTag(ServiceStaffFragment.class.getName());
                    fragment.loadSelectedItems();
                }
                if (FragmentController.getInstance().currentTag != null
                        && FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName())) {
                    NewPhoneMain fragment=(NewPhoneMain)FragmentController.getInstance().
                            getFragmentByTag(NewPhoneMain.class.getName());
                    fragment.hideTools();
                }
                break;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // The adapter is rebuilt on every onShow over the current packageList, then the list is
        // reloaded with no filter.
        adapter = new BaseListAdapter<OrderServicePackageInfo>(getOwner(), packageList, R.layout.item_choice_service) {
            @Override
            public void convert(ViewHolder holder, final OrderServicePackageInfo infoService) {

                boolean isSelected=false;
                LinearLayout ll_layout=(LinearLayout) holder.getView(R.id.ll_layout);
                // A row is highlighted if any selected entry has the same id as the row's package.
                for(OrderServicePackageInfo temp:selectedList){
                    if(infoService.getId()==temp.getId()){
                        isSelected=true;
                    }
                }
                if(isSelected){
                    ll_layout.setBackground(getResources().getDrawable(R.drawable.border_index7));
                }else{
                    ll_layout.setBackgroundColor(getResources().getColor(R.color.white));
                }

                TextView tvName = (TextView) holder.getView(R.id.name);
                TextView tvDes= (TextView) holder.getView(R.id.des);
                TextView tvNo=(TextView) holder.getView(R.id.tv_no);
                tvName.setText(infoService.getProduct_name());
                tvDes.setText("所属套餐:"+infoService.getService_package_name());
                tvNo.setText("编号:"+infoService.getOrder_no());
                // The listener is reattached on every bind. Tapping an already selected package
                // returns early, so a tap can add a package but never remove one.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for(OrderServicePackageInfo temp:selectedList){
                            if(infoService.getId()==temp.getId()){
                                return;
                            }
                        }
                        selectedList.add(infoService);
                        adapter.notifyDataSetChanged();

                    }
                });
            }
        };
        listView.setAdapter(adapter);
        loadServicePackages("");

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text reloads every package; any other text is sent as the product-name
                // filter.
                if(etSearch.getText().toString().equals("")){
                    loadServicePackages("");
                }else{
                    loadServicePackages(etSearch.getText().toString());
                }
                hideKeyBoard(ivSearch);
            }
        });
    }

    @Override
    public String getRealName() {
        return "ChoiceService";
    }
}
