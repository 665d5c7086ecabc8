/*
 * Shows how many stored emergency tools exist of each device type and lets the user open one
 * type's device list. getETData reads a JSON list from the "emergencytools" preferences under
 * "etlist", fills in a default type, time and name for entries with no type, and counts entries of
 * types "1" to "6". It then writes the list back and rebuilds one row per type for the ListView
 * adapter. A list tap, or digit keys 1 to 6, stores the chosen row in the host's global map as
 * "w_d_cur" and switches to WirelessDeviceListFragment. Other code can ask for a recount by
 * sending message 1 to the static refreshHandler.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.EmergencyToolBean;
import com.renbenix.plugin.substitute.entity.WirelessDeviceTypeBean;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddEmergencyToolFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Opened in initView from the host application's private "emergencytools" file. It holds the
     * whole tool list as one JSON string under "etlist".
     */
    SharedPreferences ETcache;
    SharedPreferences.Editor ETeditor;
    /**
     * Replaced on every getETData call by the freshly parsed list. It is kept only so the counting
     * loop and the write-back work on the same objects.
     */
    private List<EmergencyToolBean> elist = new ArrayList<>();
    private TextView tv_emergency_edit;
    private boolean flag = false;
    private ImageView iv_back;
    private ListView tools_listview;
    private BaseListAdapter<WirelessDeviceTypeBean> mAdapter;
    private Gson gson = new Gson();
    /**
     * Rows in display order. Digit keys select by index into this list, so its order decides which
     * type each key opens.
     */
    private List<WirelessDeviceTypeBean> wdtblist = new ArrayList<>();
    /**
     * Static, and set again each time initData runs. A sender outside this fragment reaches
     * whichever instance was built last, on the looper of the thread that ran initData.
     */
    public static Handler refreshHandler;
    private TextView tools_num_tips;
    private ImageView iv_usb_r;
    private Button btn_add;

    /**
     * Must run after initView has set tools_listview, ETcache and iv_usb_r, because it uses all
     * three.
     */
    private void initData()
    {
        // 显示数据
        mAdapter = new BaseListAdapter<WirelessDeviceTypeBean>(FragmentController.getInstance().getOwner(), wdtblist, R.layout.wireless_device_item)
        {

            @Override
            public void convert(ViewHolder viewHolder, WirelessDeviceTypeBean wirelessDeviceTypeBean)
            {
                TextView type_name = (TextView) viewHolder.findView(R.id.type_name);
                TextView type_num = (TextView) viewHolder.findView(R.id.type_num);
                // On "tvdev" builds the row label also shows the type code, for example "2--->"
                // followed by the type-2 name.
                if (CommonUtils.judgeFunction("tvdev")) {
                    type_name.setText(wirelessDeviceTypeBean.getType() + "--->" + wirelessDeviceTypeBean.getName());
                } else {
                    type_name.setText(wirelessDeviceTypeBean.getName());
                }
                type_num.setText("" + wirelessDeviceTypeBean.getNum());

                // Side effect of drawing the type-2 row: "hasInfrared" in the global map becomes
                // TRUE when its count is above 0 (for example 3) and FALSE at 0. It is only
                // updated when this row is actually drawn.
                if (wirelessDeviceTypeBean.getName().equals(ResourceStrings.getString(R.string.w_d_type_2))) {
                    if (wirelessDeviceTypeBean.getNum() > 0) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("hasInfrared" , Boolean.TRUE);
                    } else {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("hasInfrared" , Boolean.FALSE);
                    }
                }
            }
        };
        tools_listview.setAdapter(mAdapter);
        tools_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The whole row bean is passed to the next screen through the global map, not as
                // an argument.
                WirelessDeviceTypeBean wdt = (WirelessDeviceTypeBean) adapterView.getItemAtPosition(i);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur" , wdt);
                FragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
            }
        });

        refreshHandler = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                if (msg.what == 1) {
                    getETData();
                }
                // Returning false lets the Handler pass the message on to its own handleMessage.
                // That method is not overridden here, so nothing more happens.
                return false;
            }
        });

        // Posting message 1, rather than calling getETData directly, runs the first load after
        // initView has returned its view.
        refreshHandler.sendEmptyMessage(1);

        // 更新usb状态
        refreshUsbview();
    }

    /**
     * Public so that the refreshHandler path, or other callers, can recount. It must run on the
     * thread that owns the ListView, because it changes the adapter's data.
     */
    public void getETData ()
    {
        Type listType = new TypeToken<ArrayList<EmergencyToolBean>>() {}.getType();
        // Gson returns null for the empty default that appears when nothing is stored yet, so the
        // null check below turns a first run into an empty list.
        elist = gson.fromJson(ETcache.getString("etlist" , ""), listType);
        if (elist == null) {
            elist = new ArrayList<>();
        }

        int t_1 = 0 ;
        int t_2 = 0 ;
        int t_3 = 0 ;
        int t_4 = 0 ;
        int t_5 = 0 ;
        int t_6 = 0 ;
        // With an empty list all six counts stay 0, but the rows are still built and shown with 0.
        if (elist.size() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (EmergencyToolBean e: elist) {
                // Entries with no type become type "1", get a non-null name and get the current
                // time. Because the list is saved below, this happens only once per entry. For
                // example, {name:null} is stored as {name:"", type:"1", time:now}.
                if (e.getType() == null) {
                    e.setName(e.getName() != null ? e.getName() : "");
                    e.setType("1");
                    e.setTime(dateFormat.format(new Date()));
                }
                // Types outside "1" to "6" are counted nowhere, but they stay in the list and are
                // saved back unchanged.
                switch (e.getType()) {
                    case "1":
                        t_1++;
                        break;
                    case "2":
                        t_2++;
                        break;
                    case "3":
                        t_3++;
                        break;
                    case "4":
                        t_4++;
                        break;
                    case "5":
                        t_5++;
                        break;
                    case "6":
                        t_6++;
                        break;
                    default:
                        break;
                }
            }
        }

        // commit() writes synchronously, so the normalized list is on disk before the rows are
        // rebuilt.
        ETeditor.putString("etlist" , gson.toJson(elist)).commit();

        // 更新设备列表
        wdtblist.clear();
        // Under "zdk" only the type-1 row is shown. The other counts are computed and then
        // dropped, and digit keys 2 to 6 find no row to open.
        if (CommonUtils.judgeFunction("zdk")) {
            wdtblist.add(new WirelessDeviceTypeBean("1", ResourceStrings.getString(R.string.w_d_type_1), t_1));
        } else {
            wdtblist.add(new WirelessDeviceTypeBean("1", ResourceStrings.getString(R.string.w_d_type_1), t_1));
            wdtblist.add(new WirelessDeviceTypeBean("2", ResourceStrings.getString(R.string.w_d_type_2), t_2));
            wdtblist.add(new WirelessDeviceTypeBean("3", ResourceStrings.getString(R.string.w_d_type_3), t_3));
            wdtblist.add(new WirelessDeviceTypeBean("4", ResourceStrings.getString(R.string.w_d_type_4), t_4));
            wdtblist.add(new WirelessDeviceTypeBean("5", ResourceStrings.getString(R.string.w_d_type_5), t_5));
            wdtblist.add(new WirelessDeviceTypeBean("6", ResourceStrings.getString(R.string.w_d_type_6), t_6));
        }
         // The adapter is given the same list object it already holds. notifyDataSetChanged is
         // what makes the ListView redraw, which also refreshes "hasInfrared".
         mAdapter.setData(wdtblist);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_add_emergency_tool , container , false);

        // The preferences are taken from the host's Application context, so any code that opens
        // "emergencytools" by name shares this data.
        ETcache = HostInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools" , Context.MODE_PRIVATE);
        ETeditor = ETcache.edit();

        iv_back = (ImageView) V.f(v, R.id.iv_back);
        iv_back.setOnClickListener(this);
        TextView tv_back = (TextView) V.f(v, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        // On "tvdev" builds both back controls are hidden. Leaving is then done with the 0 key,
        // which calls chgFragment("back").
        if (CommonUtils.judgeFunction("tvdev")) {
            iv_back.setVisibility(View.GONE);
            tv_back.setVisibility(View.GONE);
        }

        tv_emergency_edit = (TextView) V.f(v, R.id.tv_emergency_edit);
        tv_emergency_edit.setOnClickListener(this);

        tools_num_tips = (TextView)V.f(v , R.id.tools_num_tips);
        tools_listview = (ListView)V.f(v , R.id.tools_listview);

        btn_add = (Button)V.f(v , R.id.btn_add);
        btn_add.setOnClickListener(this);

        iv_usb_r = (ImageView) V.f(v, R.id.iv_usb_r);
        // Called last because it needs the list view, the preferences and the USB icon that are
        // set up above.
        initData();

        return v;
    }

    @Override
    public String getRealName() {
        return "AddEmergencyTool";
    }

    /**
     * Handles the back image and the add button. Other views registered with this listener fall
     * into the default case and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentController.getInstance().chgFragment("back");
                break;
            case R.id.btn_add:
                FragmentController.getInstance().chgFragment(GetWDQrFragment.class.getName());
                break;
            default:
                break;
        }
    }

    private void toastMsg(String msg) {
    }

    /**
     * Android key codes 7 to 13 are the digit keys 0 to 6. Key 0 goes back, and keys 1 to 6 open
     * row (keyCode − 8) when that row exists. The back key (4) is consumed. Every other key,
     * including the digits that fall through, still reaches super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case 24:
                toastMsg("voice up--->");
                break;
            case 25:
                toastMsg("voice down--->");
                break;
            case 19:
                toastMsg("up--->");
                break;
            case 20:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    toastMsg("down--->");
                }
                break;
            case 21:
                toastMsg("left--->");
                break;
            case 22:
                toastMsg("right--->");
                break;
            case 66:
            case 23:
                toastMsg("enter--->");
                break;
            case 88:
            case 92:
                toastMsg("page up--->");
                break;
            case 93:
            case 87:
                toastMsg("page down--->");
                break;
            case 7:
                toastMsg("0--->");
                FragmentController.getInstance().chgFragment("back");
                break;
            case 8:
                toastMsg("1--->");
                // Each size check stops out-of-range access. For example, key 9 (digit 2) needs at
                // least 2 rows, which never holds under "zdk".
                if (wdtblist.size() > 0) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur" , wdtblist.get(0));
                    FragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break;
            case 9:
                toastMsg("2--->");
                if (wdtblist.size() > 1) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur" , wdtblist.get(1));
                    FragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break;
            case 10:
                toastMsg("3--->");
                if (wdtblist.size() > 2) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur" , wdtblist.get(2));
                    FragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break;
            case 11:
                toastMsg("4--->");
                if (wdtblist.size() > 3) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur" , wdtblist.get(3));
                    FragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break;
            case 12:
                toastMsg("5--->");
                if (wdtblist.size() > 4) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur" , wdtblist.get(4));
                    FragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break;
            case 13:
                toastMsg("6--->");
                if (wdtblist.size() > 5) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur" , wdtblist.get(5));
                    FragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break;
            case 14:
                toastMsg("7--->");
                break;
            case 15:
                toastMsg("8--->");
                break;
            case 16:
                toastMsg("9--->");
                break;
            case 176:
                toastMsg("setting--->");
                break;
            case 165:
                toastMsg("info--->");
                break;
            // Returning true without calling super consumes the back key here.
            case 4:
                toastMsg("back--->");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume. This screen passes 300000 to showScreen, while Bind and Face pass
        // 0.
        WakeLockMgr.getInst(getOwner()).showScreen(300000);
    }

    /**
     * May be called from any thread, because the view change is posted to the UI thread. It does
     * nothing while the fragment has no owner activity.
     */
    public void refreshUsbview() {
        if (getOwner() != null) {
            getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The icon is shown only for connection state 8 and hidden for every other
                    // state.
                    if (BluetoothConnectManager.getInstance().getConnectionState() == 8) {
                        iv_usb_r.setVisibility(View.VISIBLE);
                    } else {
                        iv_usb_r.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
