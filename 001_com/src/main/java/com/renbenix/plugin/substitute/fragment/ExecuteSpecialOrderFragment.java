/*
 * Shows the chosen service items, care worker and the person's NFC card state, keeps a grid of
 * uploaded photo URLs, and on the pay button builds a PayOrderInfo from values held in the host's
 * global map and sends it to /app/user/payorder. The item, person, time and no-card rows open
 * other fragments through FragmentController, while refreshSelectedItems and refreshSelectedPerson
 * reread the "selmap" and "selperson" keys to update the labels. The photo list ends with a null
 * entry drawn as the add-photo tile, and addImage keeps that entry last. After a successful submit
 * the callback steps back through the fragment stack and refreshes whichever known fragment is
 * then current.
 */
package com.renbenix.plugin.substitute.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.google.gson.Gson;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.NFCCardInfo;
import com.renbenix.plugin.substitute.common.PayOrderInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.AvatarPicker;
import com.renbenix.plugin.substitute.entity.CareWorkerInfo;
import com.renbenix.plugin.substitute.entity.LongCareItem;
import com.renbenix.plugin.substitute.entity.LongCareItemTreeNode;
import com.renbenix.plugin.substitute.entity.LongCarePlan;
import com.renbenix.plugin.substitute.entity.PeopleCard;
import com.renbenix.plugin.substitute.entity.SelTimeBean;
import com.renbenix.plugin.substitute.entity.UploadGoodsBean;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.MyGridView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
执行特殊工单的页面
 */
public class ExecuteSpecialOrderFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout llServiceItem;
    private LinearLayout llServicePerson;
    private View divider;
    private TextView selectServiceText;
    private TextView selectedCountText;
    private TextView personNameText;
    private TextView noCardText;
    private TextView cardNumberText;
    private Button payButton;
    private TextView titleText;
    private ImageView backIcon;
    private MyGridView goodsGrid;
    /**
     * Side length in pixels of each square grid cell, computed once in initView from the screen
     * width and applied by GoodsAdapter to every cell.
     */
    private int itemWidth;
    private LinearLayout llServiceTime;
    /**
     * Entries shown by the photo grid; non-null entries hold full image URLs, and the trailing
     * null stands for the add-photo tile that initView appends.
     */
    private ArrayList<UploadGoodsBean> goodsList = new ArrayList<>();

    GoodsAdapter goodsAdapter;

    /**
     * Created only when the add tile is tapped, and kept so onActivityResult can hand it the
     * chooser's result.
     */
    private AvatarPicker imageHelper;

    /**
     * Last care worker read from the global map key "selperson"; its id becomes the staff id on
     * submit and its name fills the person label.
     */
    CareWorkerInfo selectedPerson;

    /**
     * Selected service items keyed by id; replaced by the map stored under "selmap" whenever that
     * key is present, so it stays the empty map until then.
     */
    Map<Long, LongCareItemTreeNode> selectedItems = new HashMap<>();

    /**
     * Rounds a dp value to whole pixels: with dp 2 and density 3.0 it computes 6.0 + 0.5 = 6.5,
     * and the int cast truncates that to 6, so positive results round to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_execute_special_order, container,false);
        llServiceItem=(LinearLayout) V.f(view,R.id.ll_fwxm);
        llServicePerson=(LinearLayout) V.f(view,R.id.ll_fwry);
        divider=V.f(view,R.id.line2);
        selectServiceText=(TextView) V.f(view,R.id.sel_fw);
        llServicePerson=(LinearLayout) V.f(view,R.id.ll_fwry);
        noCardText=(TextView) V.f(view,R.id.tv_no_card);
        cardNumberText=(TextView) V.f(view,R.id.tv_card_num);
        payButton=(Button) V.f(view,R.id.btn_pay);
        selectedCountText=(TextView) V.f(view,R.id.tv_sel_num);
        personNameText=(TextView) V.f(view,R.id.tv_sel_sname);
        titleText=(TextView) V.f(view,R.id.tv_title);
        backIcon=(ImageView) V.f(view,R.id.iv_back);
        llServiceTime=(LinearLayout) V.f(view,R.id.ll_fwtime);

        // Three cells per row, with a 2dp gap counted three times: on a 1080px wide screen at
        // density 3 the gap is 6px, so each cell is (1080 - 18) / 3 = 354px.
        int width = getOwner().getWindowManager().getDefaultDisplay().getWidth();
        itemWidth = (width - dpToPx(getOwner(), 2) * 3) / 3;

        goodsGrid = (MyGridView) V.f(view, R.id.my_goods_GV);

        goodsAdapter = new GoodsAdapter();
        goodsGrid.setAdapter(goodsAdapter);
        // Seeds the list with the null placeholder that getView turns into the add tile; addImage
        // relies on this entry being last.
        goodsList.add(null);
        goodsAdapter.notifyDataSetChanged();

        // The card state is fetched only once here, and only when "peopId" is already in the
        // global map.
        refreshNfcCard();

        llServiceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(SelServiceProjectFragment.class.getName());
            }
        });
        llServicePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(SelServicePersonFragment.class.getName());
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        titleText.setText("工单执行");

        // ORs in the underline flag so the paint's existing flags are kept.
        noCardText.getPaint().setFlags(noCardText.getPaint().getFlags() | Paint. UNDERLINE_TEXT_FLAG ); //下划线
        noCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(OldMenAddCardFragment.class.getName());
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayOrderInfo payInfo=new PayOrderInfo();
                // The stored order id must be a boxed Long for this cast to unbox it; when the key
                // is missing, the order id is left unset.
                Object dno = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
                if (dno != null) {
                    payInfo.setOrderID((long)dno);
                }
                payInfo.setIsChanged(0);
                //选择的服务项目
                Object selmapObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("selmap");
                // Only a missing "selmap" key stops the submit, and it does so before any request
                // is sent; an empty map still goes through with an empty item list.
                if(selmapObj!=null){
                    // This also overwrites the selectedItems field, and each tree node is added to
                    // the list as a LongCareItem.
                    selectedItems = (Map<Long, LongCareItemTreeNode>)selmapObj;
                    List<LongCareItem> items=new ArrayList<LongCareItem>();
                    for (Map.Entry<Long, LongCareItemTreeNode> entry : selectedItems.entrySet()) {
                        items.add(entry.getValue());
                    }
                    payInfo.setItemList(items);
                }
                else{
                    HostInterfaceManager.getHostApplicationItf().toast("请您选择服务项目~");
                    return;
                }
                //人员
                Object personObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("selperson");
                // The worker is optional: without "selperson", no staff id is set and the order is
                // still sent.
                if(personObj!=null){
                    selectedPerson=(CareWorkerInfo)personObj;
                    payInfo.setStaffId(selectedPerson.getId());
                }
                //服务时间
                Object obj= HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("seltime");
                if(obj!=null){
                    List<SelTimeBean> selTimeBeanList = (ArrayList<SelTimeBean>) obj;
                    if(selTimeBeanList!=null){
                        // A null or empty time list leaves the plan unset; otherwise one
                        // LongCarePlan collects every entry.
                        if(selTimeBeanList.size()>0){
                            LongCarePlan longCarePlan=new LongCarePlan();
                            for(int i=0;i<selTimeBeanList.size();i++){
                                SelTimeBean st = selTimeBeanList.get(i);
                                // getWeeks picks one of seven slots, 1 to 7, each filled with
                                // "start-end". For example, weeks 3 with times 08:00 and 10:00
                                // sets lcp_time_3 to "08:00-10:00". Other values are skipped, and
                                // a later entry for the same weekday overwrites an earlier one.
                                switch (st.getWeeks()){
                                    case 1:{
                                        longCarePlan.setLcp_time_1(st.getStartTime()+"-"+st.getEndTime());
                                    }
                                    break;

                                    case 2:{
                                        longCarePlan.setLcp_time_2(st.getStartTime()+"-"+st.getEndTime());
                                    }
                                    break;

                                    case 3:{
                                        longCarePlan.setLcp_time_3(st.getStartTime()+"-"+st.getEndTime());
                                    }
                                    break;

                                    case 4:{
                                        longCarePlan.setLcp_time_4(st.getStartTime()+"-"+st.getEndTime());
                                    }
                                    break;

                                    case 5:{
                                        longCarePlan.setLcp_time_5(st.getStartTime()+"-"+st.getEndTime());
                                    }
                                    break;

                                    case 6:{
                                        longCarePlan.setLcp_time_6(st.getStartTime()+"-"+st.getEndTime());
                                    }
                                    break;

                                    case 7:{
                                        longCarePlan.setLcp_time_7(st.getStartTime()+"-"+st.getEndTime());
                                    }
                                    break;
                                }
                            }
                            payInfo.setLongCarePlan(longCarePlan);
                        }
                    }
                }

                String imageNames="";
                for(int i=0;i<goodsList.size();i++){
                    UploadGoodsBean item = goodsList.get(i);
                    if(item!=null&&item.getUrl()!=null&&!item.getUrl().equals("")) {
                        // The comma is left out only for index 0, which holds the first photo
                        // whenever any photo exists, because the null tile stays last.
                        if (i == 0) {
                            imageNames = imageNames + item.getUrl().replace(
                                    "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip(), "");
                        } else {
                            imageNames = imageNames + "," + item.getUrl().replace(
                                    "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip(), "");
                        }
                    }
                }
                // The images field is set only when at least one photo URL was collected.
                if(!imageNames.equals("")){
                    payInfo.setOrder_images_file(imageNames);
                }


                // Shown before the request and popped in both callbacks.
                FragmentSwitcher.showFragment("");
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/payorder", "payInfo", payInfo, new ResultCallback() {
                    @Override
                    public void processMessage(String message) {

                        FragmentSwitcher.popFragment();

                        // Only the time selection is cleared here; "selmap" is removed in
                        // onDestroy, and "selperson" is left in place.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("seltime");

                        // Leaves this screen first, and if that lands on WorkOrderInfoFragment, a
                        // second back step follows. The checks below run after these steps, so
                        // they test the final current tag.
                        FragmentController.getInstance().chgFragment("back");
                        if(FragmentController.getInstance().currentTag!=null&&
                                FragmentController.getInstance().currentTag.equals(WorkOrderInfoFragment.class.getName())){
                            FragmentController.getInstance().chgFragment("back");
                        }
                        // Each check matches a single tag against currentTag, so only the fragment
                        // now on top gets refreshed.
                        if(FragmentController.getInstance().currentTag!=null&&
                                FragmentController.getInstance().currentTag.equals(WorkOrderFragment.class.getName())){
                            WorkOrderFragment f=(WorkOrderFragment) FragmentController.getInstance().getFragmentByTag(WorkOrderFragment.class.getName());
                            f.showOrdersByStatus(3);
                        }

                        if(FragmentController.getInstance().currentTag!=null&&
                                FragmentController.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())){
                            ServiceStaffFragment f=(ServiceStaffFragment) FragmentController.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName());
                            f.showPayResultPage();
                        }

                        if(FragmentController.getInstance().currentTag!=null&&
                                FragmentController.getInstance().currentTag.equals(NewPhoneMain.class.getName())){
                            NewPhoneMain f=(NewPhoneMain) FragmentController.getInstance().getFragmentByTag(NewPhoneMain.class.getName());
                            f.refreshTools();
                        }

                        Toast.makeText(getOwner(), ResourceStrings.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(int errorCode) {
                        // On failure the global map is left as it was, so a later tap resubmits
                        // with the same selections.
                        HostInterfaceManager.getHostApplicationItf().toast("工单完成失败~");
                        FragmentSwitcher.popFragment();
                    }
                });

            }

        });

        llServiceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(SelTimeFragment.class.getName());
            }
        });

        return view;
    }

    //刷新NFC卡状态和卡号
    public void refreshNfcCard(){
        // Without "peopId", nothing is requested and both card labels keep their layout
        // visibility; when present, the id must be a boxed Long.
        Object peopIdObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");

        if(peopIdObj!=null){
            NFCCardInfo equipmentNoActivationDTO = new NFCCardInfo();
            equipmentNoActivationDTO.setPeople_id((long) peopIdObj);

            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getPeopleCard", "cardInfo", equipmentNoActivationDTO, new ResultCallback() {
                @Override
                public void processMessage(String message) {
                    Gson gson = new Gson();
                    // The reply is parsed as a PeopleCard. A missing card, a null number and an
                    // empty number all count as no card and show the add-card link instead of a
                    // number.
                    PeopleCard peopleCard = gson.fromJson(message,PeopleCard.class);
                    if(peopleCard.getPpl_nfccard()==null||peopleCard.getPpl_nfccard().getNfc_card_number()==null||peopleCard.getPpl_nfccard().getNfc_card_number().equals("")){
                        noCardText.setVisibility(View.VISIBLE);
                        cardNumberText.setVisibility(View.GONE);
                    }else{
                        noCardText.setVisibility(View.GONE);
                        cardNumberText.setVisibility(View.VISIBLE);
                        cardNumberText.setText("已开卡,卡号:"+peopleCard.getPpl_nfccard().getNfc_card_number());
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // A failed request is displayed the same way as having no card.
                    noCardText.setVisibility(View.VISIBLE);
                    cardNumberText.setVisibility(View.GONE);
                }
            });
        }
    }

    public void addImage(String imagePath) {
        goodsList.remove(goodsList.size() - 1);
        goodsList.add(new UploadGoodsBean("http://"+ HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()+imagePath, true));
        goodsList.add(null);
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * Binds goodsList to the grid: null entries become the add tile that opens AvatarPicker, and
     * other entries load their URL with Picasso and carry a delete button.
     */
    class GoodsAdapter extends BaseAdapter implements ListAdapter {

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads goodsList directly instead of going through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            convertView = LayoutInflater.from(getOwner()).inflate(R.layout.activity_addstory_img_item, null);
            ViewHolder holder;
            if (convertView != null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getOwner()).inflate(R.layout.activity_addstory_img_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image = (ImageView) convertView.findViewById(R.id.add_IB);
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();

            WindowManager wm = (WindowManager) getOwner().getSystemService(Context.WINDOW_SERVICE);

            int width = wm.getDefaultDisplay().getWidth();
            // The image side is a quarter of the screen width, e.g. 270px on a 1080px screen,
            // while the whole cell set below is itemWidth square.
            params.height = width / 4;
            params.width = width / 4;
            holder.image.setLayoutParams(params);

            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_IV);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemWidth, itemWidth);
            convertView.setLayoutParams(layoutParams);


            // The null placeholder gets no delete button; tapping it opens the picker and stores
            // it in imageHelper for onActivityResult.
            if (goodsList.get(position) == null) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageHelper = new AvatarPicker(getOwner());
                        imageHelper.showChooser();
                    }
                });
            } else {

                // Shows the add-picture drawable until Picasso finishes loading the URL.
                com.squareup.picasso.RequestCreator request = com.squareup.picasso.Picasso.with(getOwner()).load(goodsList.get(position).getUrl());
                request.placeholder(R.drawable.iv_add_the_pic);
                request.into(holder.image);

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by object, which drops the first entry equal to this one, then
                        // redraws the grid so later positions shift down by one.
                        goodsList.remove(goodsList.get(position));
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            return convertView;
        }

        class ViewHolder {
            ImageView image;
            ImageView deleteButton;
        }
    }

    /**
     * Updates the name only when "selperson" is present; otherwise the previous name stays on
     * screen.
     */
    public void refreshSelectedPerson(){
        Object personObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("selperson");
        if(personObj!=null){
            selectedPerson=(CareWorkerInfo)personObj;
            personNameText.setText(selectedPerson.getPpl_name());
        }
    }

    //刷新选择的服务项目
    public void refreshSelectedItems() {
        // Keeps the previous selection when "selmap" is absent.
        Object selmapObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("selmap");
        if (selmapObj != null) {
            selectedItems = (Map<Long, LongCareItemTreeNode>) selmapObj;
        }

        if (selectedItems != null&&selectedItems.size()>0) {
            // The count is drawn in red through Html.fromHtml, and the item names below are joined
            // with commas, so two items A and B give "A,B". With nothing selected, the prompt
            // shows and the divider and names row are hidden.
            String t = "已选择<font color='#FF0000'>" + selectedItems.size() + "</font>项";
            selectedCountText.setText(Html.fromHtml(t));

            divider.setVisibility(View.VISIBLE);
            selectServiceText.setVisibility(View.VISIBLE);

            String itemNames="";
            for (Map.Entry<Long, LongCareItemTreeNode> entry : selectedItems.entrySet()) {
                if(itemNames.equals("")){
                    itemNames+=entry.getValue().getItem_name();
                }else{
                    itemNames+=","+entry.getValue().getItem_name();
                }
            }
            selectServiceText.setText(itemNames);

        }else{
            selectedCountText.setText("请选择服务项目");
            divider.setVisibility(View.GONE);
            selectServiceText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only if the add tile has been tapped since this fragment was
        // created, since that is what creates imageHelper.
        if (imageHelper != null) {
            imageHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getRealName() {
        return "ExecuteSpecialOrder";
    }
    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the service selection from the global map so it does not outlive this screen;
        // this method leaves the time and person keys alone.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
    }

}
