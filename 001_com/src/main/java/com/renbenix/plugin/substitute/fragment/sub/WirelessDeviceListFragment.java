/*
 * Shows the stored entries of one wireless device type and lets the user delete or rename them.
 * initView takes the chosen type from the host's global map, opens the "emergencytools"
 * preferences and binds the views, then initData builds the list adapter and a refresh handler.
 * Each refresh message 1 runs getETData, which parses the whole saved JSON list into tollist and
 * copies the entries of the current type into elist, the list the adapter shows. Row deletions
 * change only these two in-memory lists until the edit dialog's OK writes tollist back, uploads it
 * and signals both this fragment and AddEmergencyToolFragment to reload. When
 * judgeFunction("tvdev") holds, a clear button and numeric keys replace the edit flow.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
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
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.EmergencyDialog;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.entity.WirelessDeviceTypeBean;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the back icon, the edit toggle and the add button,
 * dispatched by view id in onClick.
 */
public class WirelessDeviceListFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_emergency_edit;//编辑按钮
    private TextView tv_emergency_clear;//清空按钮
    private TextView tools_num_tips;//工具数量说明
    private TextView tv_modifyname_title;//工具类型
    private Button btn_add;

    private ImageView iv_back;//返回按钮

    private ListView tools_listview;//应急工具列表
    /**
     * Every saved entry of every type as last parsed from preferences; the object written back on
     * save or clear, so entries of other types survive those writes.
     */
    private List<EmergencyToolBean> tollist = new ArrayList<>();
    /**
     * Entries of the current type only; this same list object is handed to the adapter, so it is
     * emptied and refilled in place rather than replaced.
     */
    private List<EmergencyToolBean> elist = new ArrayList<>();
    private BaseListAdapter<EmergencyToolBean> mAdapter;
    /**
     * Edit mode: while true, each row shows its delete icon and rename control; it is read only
     * when rows are bound, so every change is followed by a refresh message.
     */
    private boolean flag = false;
    /**
     * Static so that other classes, such as the dialogs it is passed to, can post a reload; it is
     * null once this fragment's view is destroyed.
     */
    public static Handler refreshHandler;//刷新数据
    SharedPreferences ETcache;
    SharedPreferences.Editor ETeditor;
    /**
     * Device type chosen on the previous screen; its type code filters the stored list and its
     * name is the page title.
     */
    private WirelessDeviceTypeBean w_d_cur;

    private Gson gson = new Gson();

    /**
     * 初始化数据
     */
    private void initData() {
        // The adapter is built on elist itself, and convert runs for each row as it is bound.
        mAdapter = new BaseListAdapter<EmergencyToolBean>(FragmentController.getInstance().getOwner(), elist, R.layout.emergency_item) {

            @Override
            public void convert(ViewHolder holder, EmergencyToolBean item) {
                final ImageView view = holder.getView(R.id.iv_del);// 删除图标
                final LinearLayout layout1 = holder.getView(R.id.btn_mod_name);

                if (flag) {
                    view.setVisibility(View.VISIBLE);
                    layout1.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                    layout1.setVisibility(View.GONE);
                }

                // Builds the row label from the type text and the entry name, for example type "2"
                // with name "A" gives the w_d_type_2 text followed by "-A"; a type outside "1" to
                // "6" leaves the label empty.
                String w_d_type = item.getType();
                String i_e_name = "";
                switch (w_d_type){
                    case "1":
                        i_e_name = ResourceStrings.getString(R.string.w_d_type_1) + "-"+item.getName();
                        break;
                    case "2":
                        i_e_name = ResourceStrings.getString(R.string.w_d_type_2) + "-"+item.getName();
                        break;
                    case "3":
                        i_e_name = ResourceStrings.getString(R.string.w_d_type_3) + "-"+item.getName();
                        break;
                    case "4":
                        i_e_name = ResourceStrings.getString(R.string.w_d_type_4) + "-"+item.getName();
                        break;
                    case "5":
                        i_e_name = ResourceStrings.getString(R.string.w_d_type_5) + "-"+item.getName();
                        break;
                    case "6":
                        i_e_name = ResourceStrings.getString(R.string.w_d_type_6) + "-"+item.getName();
                        break;
                }
                holder.setText(R.id.tool_name, i_e_name);


                //获取工具栏item容器（横）
                final LinearLayout layout = (LinearLayout) holder.getConvertView();
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Slides the row right by its own width over 300 ms; with fillAfter false
                        // the view returns to place when the animation ends, just as the list is
                        // redrawn without it.
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                0, layout.getWidth(), 0, 0
                        );

                        translateAnimation.setDuration(300);
                        translateAnimation.setFillAfter(false);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Removal waits for the animation to end and drops the entry from
                                // both lists, so a later save writes the full list without it;
                                // preferences stay untouched until then.
                                elist.remove(item);
                                tollist.remove(item);
                                mAdapter.notifyDataSetChanged();
                                // Keeps the count text in step with the shortened list.
                                setETnumTips();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        layout.clearAnimation();
                        layout.startAnimation(translateAnimation);
                    }
                });

                layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the row's entry to the rename screen through the host's global map
                        // under "w_d_curitem" before switching fragments.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_curitem",item);
                        FragmentController.getInstance().chgFragment(ModWDnameFragment.class.getName());
                    }
                });
            }
        };

        tools_listview.setAdapter(mAdapter);
        // Created without an explicit looper, the handler runs on the thread that calls initData;
        // only message 1 triggers a reload.
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    getETData();
                }
                return false;
            }
        });
        // The first load is queued rather than called directly, so it runs after the current
        // message, including the rest of initView, has finished.
        refreshHandler.sendEmptyMessage(1);
    }

    /**
     * 刷新数量
     */
    private void setETnumTips() {
        // Type name for the count text; it stays empty when the current type is outside "1" to
        // "6".
        String w_d_name = "";
        switch (w_d_cur.getType()){
            case "1":
                w_d_name = ResourceStrings.getString(R.string.w_d_type_1);
                break;
            case "2":
                w_d_name = ResourceStrings.getString(R.string.w_d_type_2);
                break;
            case "3":
                w_d_name = ResourceStrings.getString(R.string.w_d_type_3);
                break;
            case "4":
                w_d_name = ResourceStrings.getString(R.string.w_d_type_4);
                break;
            case "5":
                w_d_name = ResourceStrings.getString(R.string.w_d_type_5);
                break;
            case "6":
                w_d_name = ResourceStrings.getString(R.string.w_d_type_6);
                break;
        }
        // With 3 entries the text is emergency_suc, "3", units and the type name joined; with none
        // it is no_wireless_device, a space and the type name.
        if (elist.size() > 0)
            tools_num_tips.setText(ResourceStrings.getString(R.string.emergency_suc) + elist.size() + ResourceStrings.getString(R.string.units) + w_d_name);
        else
            tools_num_tips.setText(ResourceStrings.getString(R.string.no_wireless_device) + " " +w_d_name);
    }

    /**
     * 获取应急工具
     */
    public void getETData() {
        // The TypeToken keeps the generic element type, so Gson builds EmergencyToolBean objects
        // instead of generic maps.
        Type retype = new TypeToken<ArrayList<EmergencyToolBean>>() {
        }.getType();
        tollist = new ArrayList<>();
        tollist = gson.fromJson(ETcache.getString("etlist", ""), retype);
        // A null parse result becomes an empty list, so the filter loop below and later removeAll
        // calls always have a list to work on.
        if(tollist == null){
            tollist = new ArrayList<>();
        }
        elist.clear();

        // Keeps only entries whose type code equals the current type, compared as strings.
        for (EmergencyToolBean ee:tollist) {
            if(ee.getType().equals(w_d_cur.getType())){
                elist.add(ee);
            }
        }

        // Passes the same list instance to the adapter, then redraws and updates the count.
        mAdapter.setData(elist);
        mAdapter.notifyDataSetChanged();
        setETnumTips();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_wireless_device, container, false);

        // The "w_d_cur" entry is read and then removed, so each selection is used by one view
        // creation.
        w_d_cur = (WirelessDeviceTypeBean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("w_d_cur");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("w_d_cur");

        // Private preferences of the host application; the editor is kept for every later write of
        // the "etlist" key.
        ETcache = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
        ETeditor = ETcache.edit();

        iv_back = V.f(contentView, R.id.iv_back);
        iv_back.setOnClickListener(this);
        TextView tv_back = V.f(contentView, R.id.tv_back);
        // The back text has its own listener and does the same as the back icon.
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        tv_emergency_edit = V.f(contentView, R.id.tv_emergency_edit);//编辑
        tv_emergency_edit.setOnClickListener(this);
        tools_num_tips = V.f(contentView, R.id.tools_num_tips);
        tools_listview = V.f(contentView, R.id.tools_listview);
        btn_add = V.f(contentView,R.id.btn_add);
        btn_add.setOnClickListener(this);
        tv_modifyname_title = V.f(contentView,R.id.tv_modifyname_title);
        tv_modifyname_title.setText(w_d_cur.getName());
        tv_emergency_clear = V.f(contentView,R.id.tv_emergency_clear);

        initData();

        // On this device variant, back and edit are hidden and the clear button deletes at once
        // with no edit mode or confirmation.
        if (CommonUtils.judgeFunction("tvdev")) {
            iv_back.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
            tv_emergency_edit.setVisibility(View.GONE);
            tv_emergency_clear.setVisibility(View.VISIBLE);

            tv_emergency_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (tollist == null) {
                            tollist = new ArrayList<>();
                        }
                        // Drops the current type's entries from the full list, leaving other
                        // types, then commits synchronously before uploading and refreshing both
                        // screens.
                        tollist.removeAll(elist);
                        ETeditor.putString("etlist", gson.toJson(tollist)).commit();
                        CommonUtils.uploadWDList();
                        refreshHandler.sendEmptyMessage(1);
                        AddEmergencyToolFragment.refreshHandler.sendEmptyMessage(1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Labels the add button with the numeric key that does the same in onKeyDown.
            btn_add.setText("1--->添加");
        }

        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentController.getInstance().chgFragment("back");
                break;
            case R.id.tv_emergency_edit:
                // In edit mode the edit button acts as save and first asks for confirmation.
                if (flag) {
                    final EmergencyDialog searchBlueToothDialog = new EmergencyDialog(FragmentController.getInstance().getOwner(), refreshHandler, EmergencyDialog.Mode.CONFIRMTIPS,w_d_cur.getType());
                    searchBlueToothDialog.show();
                    searchBlueToothDialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // OK leaves edit mode, writes tollist with this session's deletions,
                            // uploads it and reloads this and the add screen.
                            tv_emergency_edit.setText(ResourceStrings.getString(R.string.edit));
                            flag = false;
                            ETeditor.putString("etlist", gson.toJson(tollist)).commit();
                            CommonUtils.uploadWDList();
                            refreshHandler.sendEmptyMessage(1);
                            AddEmergencyToolFragment.refreshHandler.sendEmptyMessage(1);
                            searchBlueToothDialog.dismiss();
                        }
                    });
                    searchBlueToothDialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel leaves edit mode without writing; the reload reads
                            // preferences again, so rows deleted in memory come back.
                            tv_emergency_edit.setText(ResourceStrings.getString(R.string.edit));
                            flag = false;
                            refreshHandler.sendEmptyMessage(1);
                            searchBlueToothDialog.dismiss();
                        }
                    });
                } else {
                    // Enters edit mode; the refresh rebinds rows so their delete and rename
                    // controls appear.
                    tv_emergency_edit.setText(ResourceStrings.getString(R.string.save));
                    flag = true;
                    refreshHandler.sendEmptyMessage(1);
                }
                break;
            case R.id.btn_add:
                // The add dialog receives the refresh handler and the current type code.
                new EmergencyDialog(FragmentController.getInstance().getOwner(), refreshHandler, EmergencyDialog.Mode.TIPS,w_d_cur.getType()).show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Among the keys, 0 goes back, 1 opens the add dialog and 2 clears the current type as the
        // clear button does.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                toastMsg("voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                toastMsg("voice down--->");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                toastMsg("up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    toastMsg("down--->");
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                toastMsg("left--->");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                toastMsg("right--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                toastMsg("info--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                toastMsg("setting--->");
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                toastMsg("enter--->");
                break;
            // Back is consumed here without navigating; every other key also reaches the
            // superclass handler.
            case KeyEvent.KEYCODE_BACK:
                toastMsg("back--->");
                return true;
            case KeyEvent.KEYCODE_0:
                toastMsg("0--->");
                FragmentController.getInstance().chgFragment("back");
                break;
            case KeyEvent.KEYCODE_1:
                toastMsg("1--->");

                new EmergencyDialog(FragmentController.getInstance().getOwner(), refreshHandler, EmergencyDialog.Mode.TIPS,w_d_cur.getType()).show();
                break;
            case KeyEvent.KEYCODE_2:
                toastMsg("2--->");
                try {
                    if (tollist == null) {
                        tollist = new ArrayList<>();
                    }
                    tollist.removeAll(elist);
                    ETeditor.putString("etlist", gson.toJson(tollist)).commit();
                    CommonUtils.uploadWDList();
                    refreshHandler.sendEmptyMessage(1);
                    AddEmergencyToolFragment.refreshHandler.sendEmptyMessage(1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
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
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                toastMsg("page up--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                toastMsg("page down--->");
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyView() {
        // Drops queued refresh messages so getETData cannot run after the view is gone, then
        // clears the static reference so it no longer holds this fragment.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        refreshHandler = null;
        super.onDestroyView();
    }

    private void toastMsg(String msg) {
    }

    @Override
    public String getRealName() {
        return "WirelessDeviceList";
    }
}
