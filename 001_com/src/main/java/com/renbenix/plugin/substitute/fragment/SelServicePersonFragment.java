/*
 * Lets the user pick a care worker for the person whose id the host stored under "peopId".
 * initView loads the worker list from the server and shows it with photos. A search either filters
 * that list locally or, when the query is empty, reloads it. Tapping a row opens a detail panel,
 * and confirming stores the worker under "selperson" in the host global map, goes back and
 * refreshes ExecuteSpecialOrderFragment when it becomes current. careWorkerList holds the last
 * server response, while workers is the list the adapter shows, emptied and refilled in place by
 * each fetch and each filter.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class SelServicePersonFragment extends BaseFragment implements View.OnClickListener{

    private ImageView backButton;
    private TextView titleText;
    private ListView listView;
    private ImageView photoView;
    private TextView nameText;
    private TextView levelText;
    private TextView infoText;
    private TextView cancelButton;
    private TextView okButton;
    private LinearLayout infoLayout;
    /**
     * Created in initView after the search listeners are set up; filterStaff and both fetch
     * callbacks refresh the list through it.
     */
    private BaseListAdapter<CareWorkerInfo> adapter;

    /**
     * The filter searches this full response rather than workers, so each new query starts from
     * all staff and not from the previous result.
     */
    private CareWorkerListBean careWorkerList;
    /**
     * The same list instance is handed to the adapter, so it is changed in place instead of being
     * replaced.
     */
    private List<CareWorkerInfo> workers=new ArrayList<CareWorkerInfo>();

    String searchText;
    private EditText searchEdit;
    private FrameLayout searchBg;
    private TextView hintText;

    /**
     * Rebuilds workers from the full staff list, keeping each worker whose name contains the
     * query. For example, "李" keeps both "李四" and "小李". Matching is case-sensitive and the query
     * is not trimmed. With no loaded response, the list ends up empty. If a worker has a null
     * name, the exception is caught and printed, and the adapter is not refreshed.
     */
    private void filterStaff(String name)
    {
        try {
            workers.clear();
            if(careWorkerList!=null&&careWorkerList.getStaffList()!=null&&careWorkerList.getStaffList().size()>0)
            {
                for(CareWorkerInfo info:careWorkerList.getStaffList())
                {
                    if((info.getPpl_name().equals(name)||info.getPpl_name().contains(name)))
                    {
                        workers.add(info);
                    }
                }
            }
            adapter.setData(workers);
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_sel_sperson, container, false);

        searchEdit=(EditText)v.findViewById(R.id.input_search_query);
        searchBg=(FrameLayout)v.findViewById(R.id.chang_bg);
        hintText=(TextView)v.findViewById(R.id.hint_txt);

        titleText= (TextView) V.f(v, R.id.tv_title);
        backButton= (ImageView) V.f(v, R.id.iv_back);
        infoLayout=(LinearLayout)V.f(v, R.id.ll_info_detail);
        nameText=(TextView)V.f(v, R.id.tv_name);
        levelText=(TextView)V.f(v, R.id.tv_level);
        infoText=(TextView)V.f(v, R.id.tv_info);
        cancelButton= (TextView) V.f( v, R.id.btn_cancel);
        okButton= (TextView) V.f( v, R.id.btn_ok);
        listView= (ListView) V.f(v, R.id.my_list_view);
        photoView=(ImageView)V.f(v, R.id.tv_pic);

        titleText.setText("选择服务人员");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier selection, so the previous screen finds no "selperson" after
                // a plain back.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selperson");
                FragmentController.getInstance().chgFragment("back");
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                searchText = searchEdit.getText().toString().trim().toUpperCase();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // An empty box shows the hint and the placeholder background; any text
                    // switches the background and hides the hint.
                    if (editable.toString().equals("")) {
                        searchBg.setBackgroundResource(R.drawable.search_puin);
                        hintText.setVisibility(View.VISIBLE);
                    } else {
                        searchBg.setBackgroundResource(R.drawable.shuru);
                        hintText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    // An empty query reloads the full list from the server; otherwise filter locally
                    if(searchEdit.getText().toString().equals(""))
                    {
                        OldMenBean oldMenBean =new OldMenBean();
                        // "peopId" is optional: without it the request goes out with no id set,
                        // and when present it must be stored as a Long for the cast to succeed.
                        Object object=HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
                        if (object!=null)
                        {
                            oldMenBean.setId((Long)object);
                        }

                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/longcare/getcareworkerlist","encodeInfo",
                                oldMenBean, new ResultCallback() {
                                    @Override
                                    public void onError(int i) {
                                        HostInterfaceManager.getHostApplicationItf().toast("获取服务人员失败,请稍候重试~");
                                    }

                                    @Override
                                    public void processMessage(String result) {
                                        com.google.gson.Gson jsonParser=new com.google.gson.Gson();
                                        // A response without a staff list leaves workers empty, so
                                        // the list is cleared.
                                        careWorkerList =jsonParser.fromJson(result,CareWorkerListBean.class);
                                        workers.clear();
                                        if(careWorkerList!=null&&careWorkerList.getStaffList()!=null)
                                            workers.addAll(careWorkerList.getStaffList());
                                        adapter.setData(workers);
                                        adapter.notifyDataSetChanged();

                                    }
                                });
                    }
                    else
                    {
                        filterStaff(searchEdit.getText().toString());
                    }

                    // The keyboard is hidden after either branch, whether the list is reloaded or
                    // filtered.
                    InputMethodManager imm = (InputMethodManager)getOwner().getSystemService(getOwner().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });


        adapter =new BaseListAdapter<CareWorkerInfo>(getOwner(), workers, R.layout.item_carework) {
            @Override
            public void convert(ViewHolder helper, CareWorkerInfo item) {
                helper.setText(R.id.tv_friend_name,item.getPpl_name());
                CircleImageView iv= (CircleImageView) helper.getView(R.id.civ_newfriend_photo);
                // Each row first gets the default image, so workers with a null or empty photo
                // path still show it; otherwise Picasso loads the photo over it.
                iv.setImageResource(R.drawable.pic_default_photo);
                if (item.getPpl_photo()!=null&&!item.getPpl_photo().equals("")) {
                    String urlString = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + item.getPpl_photo();

                    com.squareup.picasso.RequestCreator request_1 =com.squareup.picasso.Picasso.with(getOwner()).load(urlString);
                    request_1.placeholder(R.drawable.pic_default_photo);
                    request_1.into(iv);
                }
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the ok button listener below can capture the tapped worker.
                final CareWorkerInfo info=(CareWorkerInfo)parent.getItemAtPosition(position);
                infoLayout.setVisibility(View.VISIBLE);
                nameText.setText(info.getPpl_name());
                // The skill level is shown with a "级" suffix, so level 3 appears as "3级".
                levelText.setText(info.getStaff_skill_level()+"级");
                infoText.setText(info.getPpl_note());
                photoView.setImageResource(R.drawable.pic_default_photo);
                if (info.getPpl_photo()!=null&&!info.getPpl_photo().equals("")) {
                    String urlString = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + info.getPpl_photo();

                    com.squareup.picasso.RequestCreator request_1 =com.squareup.picasso.Picasso.with(getOwner()).load(urlString);
                    request_1.placeholder(R.drawable.pic_default_photo);
                    request_1.into(photoView);
                }

                // Both buttons get new listeners on every tap, so ok always stores the worker
                // tapped last.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        infoLayout.setVisibility(View.GONE);
                    }
                });

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        infoLayout.setVisibility(View.GONE);
                        // The selection is stored before going back, so the previous screen can
                        // read it.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("selperson",info);
                        FragmentController.getInstance().chgFragment("back");

                        // After going back, if the current tag names ExecuteSpecialOrderFragment,
                        // that fragment is told to show the new selection.
                        if (FragmentController.getInstance().currentTag!=null&&FragmentController.getInstance().currentTag.equals(ExecuteSpecialOrderFragment.class.getName()))
                        {
                            ExecuteSpecialOrderFragment f=(ExecuteSpecialOrderFragment)FragmentController.getInstance().getFragmentByTag(ExecuteSpecialOrderFragment.class.getName());
                            f.refreshSelectedPerson();
                        }
                    }
                });

            }
        });

        // The first load sends the same request as an empty search, using the optional "peopId".
        OldMenBean oldMenBean =new OldMenBean();
        Object object=HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
        if (object!=null)
        {
            oldMenBean.setId((Long)object);
        }

        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/longcare/getcareworkerlist", "encodeInfo",oldMenBean, new ResultCallback() {
            @Override
            public void onError(int i) {
                HostInterfaceManager.getHostApplicationItf().toast("获取服务人员失败,请稍候重试~");
            }

            @Override
            public void processMessage(String result) {
                com.google.gson.Gson jsonParser=new com.google.gson.Gson();
                careWorkerList =jsonParser.fromJson(result,CareWorkerListBean.class);
                workers.clear();
                if(careWorkerList!=null&&careWorkerList.getStaffList()!=null)
                    workers.addAll(careWorkerList.getStaffList());
                adapter.setData(workers);
                adapter.notifyDataSetChanged();

            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        v.getId();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the keyboard whenever the fragment stops, so it does not stay open over the next
        // screen.
        InputMethodManager imm = (InputMethodManager)getOwner().getSystemService(getOwner().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    public String getRealName() {
        return "SelServicePersonal";
    }
}
