/*
 * Runs a contact home screen: a pager whose first page is a grid of contacts, plus a device status
 * icon, a bind panel for accounts without a bound phone, and feature-flagged health pages. onShow
 * calls refreshMystatus, which either rebuilds the grid from the host's cached friend list or
 * calls updateListView. updateListView requests the experience service list; that handler requests
 * the friend list, and its handler fills newlst and calls notifyDataChanged. newlst is shared by
 * the adapter, the key handler and several callbacks under friendlst_lock. A long press stores the
 * chosen friend id as "curfriend" in the host's global map for listener.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.MsgInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.common.c2c.BindQRInfo;
import com.renbenix.common.c2c.GetFriendNotification;
import com.renbenix.common.c2s.FriendListResult;
import com.renbenix.plugin.substitute.entity.NBFunctionCodeInfo;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.bluetooth.connect.BluetoothConnectManager;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.GestureManager;
import com.renbenix.plugin.substitute.common.ImageMethod;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.SendSmsUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.BindDeviceDialog;
import com.renbenix.plugin.substitute.dialog.BindDialog;
import com.renbenix.plugin.substitute.dialog.BluetoothSearchDialog;
import com.renbenix.plugin.substitute.dialog.BottomPicDialog;
import com.renbenix.plugin.substitute.dialog.ErrorDialog;
import com.renbenix.plugin.substitute.entity.BtmPicBean;
import com.renbenix.plugin.substitute.entity.CheckOLNotification;
import com.renbenix.plugin.substitute.entity.EmergentFriendBean;
import com.renbenix.plugin.substitute.entity.FriendFlagBean;
import com.renbenix.plugin.substitute.entity.PeopleVipInfoGetParam;
import com.renbenix.plugin.substitute.fragment.sub.album.AlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.BluetoothConnHandler;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.BluetoothMsgHandler;
import com.renbenix.plugin.substitute.fragment.sub.bluetooth.ConnectionCallback;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.CallFragment;
import com.renbenix.plugin.substitute.base.MasterHistoryFragment;
import com.renbenix.plugin.substitute.base.MasterNotifyFragment;
import com.renbenix.plugin.substitute.base.ModifyUserNameFragment;
import com.renbenix.plugin.substitute.fragment.InviteByPhoneFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.ChildViewPager;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.ContactListUIItf;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.WakeLockMgr;
import com.renbenix.wdmj.common.FullwayEncrypter;
import com.renbenix.wdmj.common.HtmlUtils;
import com.renbenix.wdmj.entity.RealNameInfo;
import com.renbenix.wdmj.entity.WDUserInfo;
import com.renbenix.wdmj.fragment.BookingRecordFragment;
import com.renbenix.wdmj.fragment.HealthAssessFragment;
import com.renbenix.wdmj.fragment.HealthMonitoringPager;
import com.renbenix.wdmj.fragment.HealthRecordPager;
import com.renbenix.wdmj.fragment.HealthSignPager;
import com.renbenix.wdmj.fragment.OnlineBookingFragment;
import com.renbenix.wdmj.fragment.OnlinedDoctorFragment;
import com.renbenix.wdmj.fragment.RealNamePager;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.obtenix.qmsdk.QMCoreApi;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.obtenix.qmsdk.common.BitmapTool;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView registers the instance with BluetoothConnHandler, BluetoothMsgHandler and
 * BluetoothConnectManager, so device callbacks such as startSearching, stopSearching, connected
 * and disconnected reach it. It also stores the instance under "contactview" in the global map;
 * the delete flow in listener looks it up there as a ContactListUIItf to call changeListOnly, and
 * onDestroy removes it again. onClick serves most buttons of the layout; ringClick and listener
 * are separate listeners.
 */
@SuppressWarnings("deprecation")
public class SubContactFragment extends BaseFragment implements ConnectionCallback, ContactListUIItf, OnClickListener {

    /**
     * Values kept in device_state. connected and disconnected compare against them, so a repeated
     * callback for the state already shown posts no further UI work.
     */
    private final static int DEVICE_STATE_SEARCH = 0;
    private final static int DEVICE_STATE_BIND = 1;
    private final static int DEVICE_STATE_UNBIND = 2;

    /**
     * Length in milliseconds of one turn of the searching icon. With the repeat count of 3000 set
     * in startSearching, one search animation can run for about 3001 turns, roughly 50 minutes,
     * unless stopSearching clears it first.
     */
    private final int ROTATE_ANIM_DURATION = 1000;

    /**
     * tv_tips starts as the main layout's tips view, but showBindView can point it at the bind
     * panel's tips view and later point it back, so showTips and the Bluetooth callbacks write to
     * whichever one is current.
     */
    TextView tv_tips, tv_clock, tv_message, tv_sub_contact_album, tv_newmessage;
    TextView tv_bg;
    /**
     * 头像上方的名字文本框
     */
    TextView tv_name;
    TextView tv_new_friend;
    TextView tv_code;

    // 头像
    private CircleImageView img_icon;
    private CircleImageView kefu_pic;

    private TextView btn_bind_yl;

    /**
     * Time in milliseconds of the last accepted updateListView call. A value of 0 means no call
     * yet; refreshMystatus then runs whatever fragment is on top, and updateListView's 200 ms
     * window never blocks. refreshMystatusforce sets it back to 0 to get both effects.
     */
    long l_refreshtime = 0;

    /**
     * 列表adapter
     */
    private BaseListAdapter<FriendInfo> friendAdapter;

    /**
     * Declared here but not created or read anywhere in this class.
     */
    private GestureManager gManager;

    LinearLayout llyt_subcontact_name, ll_online;
    RelativeLayout rl_sub_contact, rl_add_friend;
    private RelativeLayout rl_btm_layout;
    ImageView iv_ring, iv_xjb, iv_usb, iv_subcontact_message, iv_first_home, ivSendSms, iv_subsetting, iv_more, iv_subalbum, iv_send_sms_to_ok;
    private ImageView iv_obk, iv_subcontact_clock, iv_sub_wd_login, btn_share;

    /**
     * Entries shown in the grid, in display order. It is handed to the adapter, read by the search
     * methods and by digit keys 1 to 6 (entries 0 to 5), and rebuilt under friendlst_lock by
     * changeListOnly, refreshMystatus and relationhandler.
     */
    List<FriendInfo> newlst = new ArrayList<FriendInfo>();
    private LinearLayout ll_shop_par;
    private BluetoothSearchDialog searchBlueToothDialog;
    private RelativeLayout album_layout;
    private LinearLayout ll_shop;
    LinearLayout ll_sub_bind_land_bg, ll_sub_bind_bg;

    /**
     * Tap counter and time of the last tap on the tv_subcontact_bg view; onClick uses them to
     * start a log upload after repeated quick taps.
     */
    int count = 0;
    long timetick = 0;

    private Animation mRotate;

    /**
     * Starting in the search state means the first connected or disconnected callback always posts
     * its icon change, because neither matches this value.
     */
    private int device_state = DEVICE_STATE_SEARCH;

    private GridView my_grid_view;
    /**
     * Guards newlst across threads. It has to be reentrant: notifyDataChanged is called while the
     * lock is held, and its runnable takes the lock again. runOnUiThread runs a runnable at once
     * when the caller is already on the UI thread, so the same thread re-enters instead of
     * blocking itself.
     */
    Lock friendlst_lock = new ReentrantLock();
    protected ActionSheetDialog mAlertView;

    private PopupWindow popupWindow;
    /**
     * Feature name checked in initView; when it is enabled the SOS, OK-message and obk buttons are
     * made visible.
     */
    private String sosFlag = "sosbtn";

    private ChildViewPager my_view_pager;
    TextView tv_departments;
    TextView tv_doctor_name;
    private LinearLayout ll_point;
    ImageView dotFirst, dotSecond, dotThrid, dotFourth, im_qr;
    /**
     * Index of the dot currently shown as focused. onPageSelected resets that dot to normal before
     * focusing the new page's dot and storing the new index.
     */
    private int oldPosition;

    private View containerViewContactList;
    private View containerViewRealName;
    private View containerViewHeathArchives;
    private View containerViewHealthPlan;
    private View containerViewHealthSign;

    /**
     * Replaced by a fresh instance in getRealNameStatus when the real-name status becomes 1, so
     * page 3 is built again with the archives view.
     */
    private MyFragmentPagerAdapter myFragmentPagerAdapter;

    private View _layout;
    private RealNameInfo realNameInfo = new RealNameInfo();

    /**
     * New album messages gathered by tipsAlbum. The album button hands them to the album screen
     * only while the album badge is visible. The list is emptied only through clearNewPicList.
     */
    private LinkedList<MsgInfo> newpicList = new LinkedList<>();
    /**
     * Host friend entries whose low six flag bits equal 30. Their count is shown on tv_new_friend,
     * and the list is passed to the invite screen when that badge is visible.
     */
    private ArrayList<FriendInfo> revFriendShared = new ArrayList<>();

    /**
     * Full-screen image shown over the home in initView. It stays until relationhandler or
     * refreshMystatus hides it and frees its bitmap.
     */
    private int picFirstHomeID = R.drawable.pic_first_home;

    /**
     * Rebuilds newlst from the host's cached friend list without a network request and redraws the
     * grid. It does nothing until initView has set isOnshown. Only entries whose low six flag bits
     * are 10 or 11 are kept. An entry with the user's own phone number and user type 1 or 4 goes
     * to the front, unless the global map holds a "BusinessCategory" value; in that case it keeps
     * its list order.
     */
    @Override
    public void changeListOnly() {
        if (false == isOnshown)
            return;

        friendlst_lock.lock();
        try {
            List<FriendInfo> retlst = null;

            if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                String user_name = HostInterfaceManager
                        .getHostApplicationItf().get_me().getUser_name();
                // functionCode stays empty until handler_bind_code stores a code. Until then the
                // plain name, or the unnamed text when the name is empty, is shown and a code is
                // requested. Afterwards the label reads code, space, name, with no further
                // request.
                if (functionCode.length() > 0) {
                    tv_name.setText(functionCode + " " + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
                } else {
                    tv_name.setText(TextUtils.isEmpty(user_name) ? ResourceStrings.getString(R.string.unnamed) : user_name);
                    NBFunctionCodeInfo codeinfo = new NBFunctionCodeInfo();
                    codeinfo.setCodeType(1);//功能码
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest",
                            "codeinfo", codeinfo, handler_bind_code);
                }
            }

            retlst = HostInterfaceManager.getHostApplicationItf().get_friendList();
            boolean isShared = false;

            // Cleared before the loop so the rebuilt list never keeps entries from an earlier
            // build; the lock taken above keeps notifyDataChanged's runnable from reading a
            // half-built list.
            newlst.clear();
            FriendInfo friendInfo = null;
            Iterator<FriendInfo> iterator = retlst.iterator();
            while (iterator.hasNext()) {
                friendInfo = iterator.next();
                // The mask keeps the low six bits. A flag of 0x8A (138) gives 10 and is shown;
                // 0x9E (158) gives 30, which is not shown and only marks a pending share.
                if ((friendInfo.getFriend_flag() & 0x3f) == 10 || (friendInfo.getFriend_flag() & 0x3f) == 11) {
                    if (friendInfo.getUser_tel() != null && friendInfo.getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
                        if (friendInfo.getUser_type() == 1 || friendInfo.getUser_type() == 4) {
                            if (HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BusinessCategory") != null) {
                                newlst.add(friendInfo);
                            } else {
                                newlst.add(0, friendInfo);
                            }
                        } else {
                            newlst.add(friendInfo);
                        }
                    } else {
                        newlst.add(friendInfo);
                    }
                }

                if ((friendInfo.getFriend_flag() & 0x3f) == 30) {
                    isShared = true;
                }
            }

            // A pending share makes initRevFriendShared recount the badge from the host list; with
            // none the badge is hidden at once.
            if (isShared) {
                initRevFriendShared();
            } else {
                tv_new_friend.setVisibility(View.GONE);
            }

            notifyDataChanged();
        } finally {
            friendlst_lock.unlock();
        }
    }


    /**
     * Starts the network refresh chain. A call within 200 ms of the last accepted one returns at
     * once; for example, calls at 1000 ms and 1150 ms run only the first. Without a logged-in user
     * it starts login instead. With the wdmj feature it loads health data for the health pages,
     * and with bind_type 1 it requests the operator list. It then requests the experience service
     * list, whose handler goes on to the friend list.
     */
    private void updateListView() {

        long currentTime = System.currentTimeMillis();
        if (currentTime - l_refreshtime < 200) {
            return;
        }
        // The time is stored before any work, so a call that fails later still blocks repeats for
        // 200 ms.
        l_refreshtime = currentTime;

        Log.w("联系人列表界面", "更新联系人");

        HostInterfaceManager.getHostApplicationItf().addlog("update relation");

        try {

            if (HostInterfaceManager.getHostApplicationItf().get_me() == null) {
                // The login callback calls this method again on success, so the rest of the
                // refresh runs once a user exists.
                login();
                return;
            }

            // Everything in this block feeds the health pagers; without the wdmj feature the login
            // badge keeps its layout state and no health data is fetched.
            if (CommonUtils.judgeFunction("wdmj")) {
                iv_sub_wd_login.setVisibility(View.VISIBLE);
                // The id returned here decides the login badge. An empty reply or an empty id sets
                // wdNeedLogin and shows the failure image. Otherwise both ids are saved to
                // preferences, the success image is shown, and the body-mass data and chart data
                // are loaded.
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getuuid",
                        null, null, new ResultCallback() {

                            @Override
                            public void processMessage(String s) {
                                if (s == null || s.equals("")) {
                                    wdNeedLogin = true;
                                    iv_sub_wd_login.setImageResource(R.drawable.wd_register_fail);
                                    return;
                                }

                                WDUserInfo wdInfo = JsonUtils.jsonToBean(s, WDUserInfo.class);
                                if (wdInfo.getWduuid() == null || wdInfo.getWduuid().equals("")) {
                                    wdNeedLogin = true;
                                    iv_sub_wd_login.setImageResource(R.drawable.wd_register_fail);
                                } else {
                                    PreferenceUtil.getInstance().setString("WDUUID", wdInfo.getWduuid());
                                    PreferenceUtil.getInstance().setString("WDCUSTOMERID", wdInfo.getCustomerId());
                                    Log.e("sub", "WDUUID=" + PreferenceUtil.getInstance().getString("WDUUID",""));
                                    Log.e("sub", "WDCUSTOMERID=" + PreferenceUtil.getInstance().getString("WDCUSTOMERID",""));
                                    wdNeedLogin = false;
                                    iv_sub_wd_login.setImageResource(R.drawable.wd_register_sucss);
                                    //记录体质指数
                                    InterfaceMethodManager.getBodymassindex("", "", new NetCallBack() {
                                        @Override
                                        public void processMessage(int status,String s) {
                                            try {
                                                // Each array element must carry a bodyMassIndex.bmi
                                                // object; any parse failure drops the rest of the
                                                // array through the outer catch. A missing or
                                                // non-integer value leaves -1, which becomes 0 for
                                                // the pagers and is not stored. A real value is also
                                                // kept in the global map under "bmi".
                                                for (JsonElement entry : JsonParser.parseString(s.trim()).getAsJsonArray()) {
                                                    JsonObject bmiobj = entry.getAsJsonObject().get("bodyMassIndex").getAsJsonObject().get("bmi").getAsJsonObject();
                                                    int bmiValues = -1;
                                                    try {
                                                        bmiValues = bmiobj.get("value").getAsInt();
                                                    } catch (Exception e) {
                                                    }

                                                    // Turning -1 into 0 means the pagers are always
                                                    // given a value, so a missing reading is shown as
                                                    // zero rather than leaving an older value.
                                                    if (bmiValues == -1) {
                                                        bmiValues = 0;
                                                    } else {
                                                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bmi", bmiValues);
                                                    }
                                                    HealthMonitoringPager.getInstances().setBMI(bmiValues);
                                                    HealthSignPager.getInstances().setBMI(bmiValues);
                                                    HealthRecordPager.getInstances().setBMI(bmiValues);
                                                }

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(int code) {

                                        }
                                    });
                                    HealthSignPager.getChartData();

                                }

                            }

                            @Override
                            public void onError(int arg0) {
                                wdNeedLogin = true;
                                iv_sub_wd_login.setImageResource(R.drawable.wd_register_fail);
                                return;

                            }
                        });

                // Tips are applied only when the status is 200. The summary field goes to both the
                // monitoring and the record pager; a reply without it is logged by the catch and
                // changes nothing.
                InterfaceMethodManager.getHealthTips(new NetCallBack() {
                    @Override
                    public void processMessage(int status, String s) {
                        if (status == 200) {
                            try {
                                JSONObject respone = new JSONObject(s);
                                HealthMonitoringPager.getInstances().setTips(respone.getString("summary") + "");
                                HealthRecordPager.getInstances().setTips(respone.getString("summary") + "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(int code) {

                    }
                });
                HealthSignPager.getInstances().getMonitorPlan();
                //获取人员信息
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselfpeopleinfo",
                        null, null, new ResultCallback() {

                            @Override
                            public void processMessage(String s) {
                                // The raw reply is saved under "oldmenInfo" before the pagers are
                                // asked to reload names and data, so it is already stored when
                                // they run.
                                PreferenceUtil.getInstance().setString("oldmenInfo", s);
                                HealthMonitoringPager.getInstances().getHealthSugest();
                                HealthRecordPager.getInstances().setName();
                                HealthRecordPager.getInstances().getData();
                                HealthMonitoringPager.getInstances().setName();
                                HealthSignPager.getInstances().setName();
                                RealNamePager.getInstances().setNameID();
                            }

                            @Override
                            public void onError(int arg0) {
                            }
                        });

            }

            Log.e("sub", "HostInterfaceManager.getHostApplicationItf().get_me().getBind_type()="
                    + HostInterfaceManager.getHostApplicationItf().get_me().getBind_type());

            // bind_type 1 enables the operator entries. The operator list is requested unless the
            // user deleted the virtual service entry, which stores "noneedKF" as "1". The shop
            // entry follows the noshop feature.
            if (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                if (!PreferenceUtil.getInstance().getString("noneedKF", "0").equals("1"))
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getoperatorlist",
                            null, null, organizeionHander);

                if (!CommonUtils.judgeFunction("noshop")) {
                    ll_shop.setVisibility(View.VISIBLE);
                } else {
                    ll_shop.setVisibility(View.GONE);
                }
            }

            // The experience handler requests the friend list when it finishes, so this single
            // call also refreshes the grid.
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/getexperiencexjb", null, null,
                    experienceHander);


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public String getRealName() {
        return "SubContact";
    }

    /**
     * Receives the function code for the name label. The code is stored in functionCode only when
     * the user has a non-empty name, so later refreshes stop asking once it is known. On error the
     * plain name is shown if there is one.
     */
    ResultCallback handler_bind_code = new ResultCallback() {

        @Override
        public void onError(int arg0) {
            if(HostInterfaceManager.getHostApplicationItf().get_me()!=null&&!TextUtils.isEmpty(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name()))
            tv_name.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        }

        @Override
        public void processMessage(String s) {
            NBFunctionCodeInfo codeinfo = JsonUtils.jsonToBean(s,
                    NBFunctionCodeInfo.class);
            if(HostInterfaceManager.getHostApplicationItf().get_me()!=null&&!TextUtils.isEmpty(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name()))
            {
                functionCode = codeinfo.getFunctionCode();
                tv_name.setText(functionCode + " " + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
            }
        }
    };
    /**
     * Fills the code text on the bind panel. It is requested by showBindView and again each time
     * that text is tapped. Results that arrive after the fragment is finished are ignored; an
     * error shows the failure text both as a toast and in the field.
     */
    ResultCallback handler = new ResultCallback() {

        @Override
        public void onError(int arg0) {
            HostInterfaceManager.getHostApplicationItf().toast(
                    ResourceStrings.getString(R.string.get_bind_code_fail));
            tv_code.setText(ResourceStrings.getString(R.string.get_bind_code_fail));
        }

        @Override
        public void processMessage(String s) {
            if(isFinished())        //界面被释放了
                return;

            NBFunctionCodeInfo codeinfo = JsonUtils.jsonToBean(s,
                    NBFunctionCodeInfo.class);
            tv_code.setText(codeinfo.getFunctionCode());
        }
    };

    /**
     * Set to true in initView. changeListOnly and refreshMystatus return without work while it is
     * false.
     */
    boolean isOnshown = false;

    /**
     * Runs each time the fragment is shown. It sizes the grid area and syncs the device icon with
     * the Bluetooth state. It then registers a new user and returns early, or refreshes status and
     * the name label. It also uploads the plugin version when it differs, marks start-up complete
     * in the global map, shows the USB state, and closes a long-press menu left open while
     * restoring the bottom bar.
     */
    @Override
    public void onShow() {

        super.onShow();

        int screenWidth = getScreenWidth(this.getOwner());
        int screenHeight = getScreenHeight(this.getOwner());
        // The grid area is 75 percent of each screen side, and the orientation preference decides
        // which side is the width. For a 1080x1920 display in portrait the result is width 810 and
        // height 1440. In landscape it is width 1440 and height 810, whichever way round the
        // display reports its sides.
        if (PreferenceUtil.getInstance()
                .getString("screenOrientation", "portrait").equals("portrait")) {
            if (screenWidth > screenHeight) {
                gridview_height = (int) (screenWidth * 0.75f);
                gridview_width = (int) (screenHeight * 0.75f);
            } else {
                gridview_width = (int) (screenWidth * 0.75f);
                gridview_height = (int) (screenHeight * 0.75f);
            }
        }else {
            if (screenHeight > screenWidth) {
                gridview_height = (int) (screenWidth * 0.75f);
                gridview_width = (int) (screenHeight * 0.75f);
            } else {
                gridview_width = (int) (screenWidth * 0.75f);
                gridview_height = (int) (screenHeight * 0.75f);
            }
        }

        Log.e("sub","screenWidth="+screenWidth+",screenHeight="+screenHeight+",gridview_width="+gridview_width+",gridview_height="+gridview_height);

        // Recounts pending shares first, so the badge is right even if the refresh below returns
        // early.
        initRevFriendShared();

        // The shop entry is shown only for bind_type 1 without the noshop feature; with no
        // logged-in user it is hidden.
        if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
            if (!CommonUtils.judgeFunction("noshop")) {
                ll_shop.setVisibility(View.VISIBLE);
            } else {
                ll_shop.setVisibility(View.GONE);
            }
        } else {
            ll_shop.setVisibility(View.GONE);
        }

        // 更新状态
        int state = BluetoothConnectManager.getInstance().getConnectionState();

        // Connection states 0 and 4 stop the animation and show the disconnected icon. State 2
        // starts the searching animation, and state 3 stops it and shows the connected icon. State
        // 7 swaps in the USB icon. Any other state makes the device icon visible again and hides
        // the USB icon, but only if the device icon was not already visible.
        switch (state) {
            case 0:
            case 4:
                stopSearching();
                disconnected();
                break;
            case 2:
                startSearching();
                break;
            case 3:
                stopSearching();
                connected();
                break;
            case 7:
                if (iv_usb.getVisibility() != View.VISIBLE) {
                    iv_usb.setVisibility(View.VISIBLE);
                    iv_xjb.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                if (iv_xjb.getVisibility() != View.VISIBLE) {
                    setIvXjbVisiable();
                    iv_usb.setVisibility(View.GONE);
                }
                break;
        }

        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 2);

        WakeLockMgr.getInst(this.getOwner()).showScreen(0);

        // A new user is registered first. The flag is cleared so the next onShow takes the normal
        // path. Returning here skips the refresh, because registration success leads to login and
        // the login callback runs updateListView.
        if (this.getArguments() != null) {
            Boolean newuser = this.getArguments().getBoolean("newuser");
            if (newuser != null && newuser == true) {
                regist();
                this.getArguments().putBoolean("newuser", false);
                return;
            }
        }
        refreshMystatus();
        refresh();

        final ResultCallback updateHandler = new ResultCallback() {

            @Override
            public void processMessage(String arg0) {
                HostInterfaceManager.getHostApplicationItf().addlog("Update Plugin_version Suc");
                FragmentSwitcher.popFragment();
            }

            @Override
            public void onError(int arg0) {
                FragmentSwitcher.popFragment();
            }
        };

        UserInfo me = HostInterfaceManager.getHostApplicationItf().get_me();
        // When the stored plugin version differs from the constant, the user record is updated
        // with it and uploaded. Both callbacks pop the top fragment.
        if (me != null) {
            Log.e("sub", "versionName=" + me.getPlugin_version() + "==1.2.210117b");
            if (me.getPlugin_version() == null
                    || !me.getPlugin_version().equals("1.2.210117b")) {
                me.setPlugin_version("1.2.210117b");
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update", "userinfo", me,
                        updateHandler);
            }
        }

        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSendText", false);
        HostInterfaceManager.getHostApplicationItf().addlog("onshow finish");

        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("app_start_complete", "1");
        showDeviceStates();

        // A long-press menu left open is closed on return, and the bottom bar that the long press
        // hid is shown again if it is still gone.
        if (this.bottomDialog != null) {
            if (this.bottomDialog.isShowing())
                this.bottomDialog.dismiss();
            if (rl_btm_layout.getVisibility() == View.GONE) {
                showBtmButton();
            }
        }
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("photoPlaying", false);

    }

    /**
     * Inflates the layout and binds the views. setViewPager must run before the health-plan views
     * are read, because it creates containerViewHealthPlan. The method then registers this
     * fragment with the Bluetooth helpers and the global map, picks a first-run dialog, and lets
     * feature flags hide parts of the layout. isOnshown is set here, not in onShow, so
     * changeListOnly and refreshMystatus work from the moment the views exist.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        isOnshown = true;
        _layout = inflater.inflate(R.layout.fragment_sub_contact_new, container, false);

        iv_more = (ImageView) V.f(_layout, R.id.iv_more);
        iv_sub_wd_login = (ImageView) V.f(_layout, R.id.iv_sub_wd_login);
        ll_online = (LinearLayout) _layout.findViewById(R.id.ll_online);

        setViewPager();

        ll_shop = (LinearLayout) _layout.findViewById(R.id.ll_shop);
        // These views live in the health-plan page built by setViewPager, not in _layout.
        img_icon = (CircleImageView) containerViewHealthPlan.findViewById(R.id.img_icon);
        tv_doctor_name = (TextView) containerViewHealthPlan.findViewById(R.id.tv_doctor_name);
        tv_departments = (TextView) containerViewHealthPlan.findViewById(R.id.tv_departments);
        tv_new_friend = (TextView) V.f(_layout, R.id.tv_sub_add_friend);
        btn_share = (ImageView) V.f(_layout,R.id.btn_share);
        album_layout = (RelativeLayout) V.f(_layout, R.id.album_layout);
        llyt_subcontact_name = (LinearLayout) _layout.findViewById(R.id.llyt_subcontact_name);
        rl_sub_contact = (RelativeLayout) _layout.findViewById(R.id.rl_sub_contact);
        rl_btm_layout = (RelativeLayout) V.f(_layout, R.id.rl_btm_layout);
        ll_sub_bind_bg = (LinearLayout) _layout.findViewById(R.id.ll_sub_bind_bg);
        ll_sub_bind_land_bg = (LinearLayout) _layout.findViewById(R.id.ll_sub_bind_land_bg);
        iv_first_home = (ImageView) _layout.findViewById(R.id.iv_first_home);
        // The start-up image is shown until a friend list arrives; relationhandler and
        // refreshMystatus hide it.
        BitmapTool.loadbitmap(iv_first_home, picFirstHomeID, FragmentController.getInstance().getOwner());
        iv_first_home.setVisibility(View.VISIBLE);
        tv_name = (TextView) _layout.findViewById(R.id.tv_subcontact_name);
        iv_ring = (ImageView) _layout.findViewById(R.id.iv_subcontact_ring);

        rl_add_friend = (RelativeLayout) _layout.findViewById(R.id.rl_sub_add_friend);

        iv_ring.setImageResource(PreferenceUtil.getInstance().getCallringring() ? R.drawable.pic_ring
                : R.drawable.pic_mute);

        iv_xjb = (ImageView) _layout.findViewById(R.id.iv_subcontact_xjb);
        iv_usb = (ImageView) _layout.findViewById(R.id.iv_usb_xjb);
        tv_sub_contact_album = (TextView) V.f(_layout, R.id.tv_sub_contact_album);
        ivSendSms = (ImageView) _layout.findViewById(R.id.iv_send_sms_to_ecp);

        iv_send_sms_to_ok = (ImageView) _layout.findViewById(R.id.iv_send_sms_to_ok);
        iv_obk = (ImageView) _layout.findViewById(R.id.iv_obk);
        iv_subsetting = (ImageView) _layout.findViewById(R.id.iv_subcontact_set);
        iv_subalbum = (ImageView) _layout.findViewById(R.id.iv_subcontact_album);
        tv_clock = (TextView) _layout.findViewById(R.id.tv_subcontact_clock);
        tv_message = (TextView) _layout.findViewById(R.id.tv_subcontact_message);
        tv_tips = (TextView) _layout.findViewById(R.id.tv_tips);
        tv_newmessage = (TextView) _layout.findViewById(R.id.tv_sub_contact_newmessage);
        iv_subcontact_message = (ImageView) _layout.findViewById(R.id.iv_subcontact_message);
        tv_bg = (TextView) _layout.findViewById(R.id.tv_subcontact_bg);
        tv_tips.setVisibility(View.GONE);
        tv_newmessage.setVisibility(View.GONE);
        iv_subcontact_message.setVisibility(View.GONE);
        tv_new_friend.setVisibility(View.GONE);
        tv_message.setClickable(false);//不可用
        iv_subcontact_clock = (ImageView) _layout.findViewById(R.id.iv_subcontact_clock);
        ll_shop_par = (LinearLayout) _layout.findViewById(R.id.ll_shop_par);

        // The adapter must exist before onItemClick attaches its listeners to my_grid_view, which
        // setViewPager found.
        initCommonAdapter();
        onItemClick();

        // The three SOS-related buttons start hidden in the layout and appear only with the
        // sosFlag feature; their click listeners are attached either way.
        if (CommonUtils.judgeFunction(sosFlag)) {
            ivSendSms.setVisibility(View.VISIBLE);
            iv_send_sms_to_ok.setVisibility(View.VISIBLE);
            iv_obk.setVisibility(View.VISIBLE);
        }
        ivSendSms.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        ll_online.setOnClickListener(this);
        rl_add_friend.setOnClickListener(this);
        llyt_subcontact_name.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        ll_shop.setOnClickListener(this);
        iv_xjb.setOnClickListener(this);
        iv_send_sms_to_ok.setOnClickListener(this);
        iv_obk.setOnClickListener(this);
        iv_subsetting.setOnClickListener(this);
        iv_subalbum.setOnClickListener(this);
        tv_clock.setOnClickListener(this);
        tv_message.setOnClickListener(this);
        tv_bg.setOnClickListener(this);
        iv_ring.setOnClickListener(ringClick);
        // When deskIsInstalled reports true, the "noble" preference is set to "1". In this class
        // that hides the device icon and replaces the Bluetooth search with the bind dialog.
        if (CommonUtils.deskIsInstalled(this.getOwner()))
            PreferenceUtil.getInstance().setString("noble", "1");
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("contactview", this);

        // These registrations route Bluetooth events to this instance; onDestroy detaches the
        // message listener again.
        BluetoothConnHandler.getInstance(this);
        BluetoothMsgHandler.attachListener(this);
        BluetoothConnectManager.getInstance().setTipsView(this);
        // Dialog choice. Under tvdev the device bind dialog opens in mode 0 when no identity is
        // stored. Otherwise, with Bluetooth off, the bind dialog opens in mode 0 under the same
        // condition. With Bluetooth on and no saved device serial, "noble" picks the bind dialog
        // and anything else the search dialog. In the first two cases an unsupported adapter hides
        // the device icon.
        if (CommonUtils.judgeFunction("tvdev")) {
            if (PreferenceUtil.getInstance().getIdentity() == null || PreferenceUtil.getInstance().getIdentity().equals("")) {
                jhNoBlueToothLoginDialog0 = new BindDeviceDialog(FragmentController.getInstance().getOwner(), 0);
                jhNoBlueToothLoginDialog0.show();
            }
            if (!BluetoothConnectManager.getInstance().bluetoothLink.isSupported())
                iv_xjb.setVisibility(View.GONE);
        } else if (!BluetoothConnectManager.getInstance().bluetoothLink.isEnabled()) {
            if (PreferenceUtil.getInstance().getIdentity() == null || PreferenceUtil.getInstance().getIdentity().equals("")) {
                noBlueToothLoginDialog = new BindDialog(FragmentController.getInstance().getOwner(), 0);
                noBlueToothLoginDialog.show();
            }
            if (!BluetoothConnectManager.getInstance().bluetoothLink.isSupported())
                iv_xjb.setVisibility(View.GONE);
        } else {
            if (PreferenceUtil.getInstance().getDevSN().isEmpty()) {
                if (PreferenceUtil.getInstance().getString("noble", "").equals("1"))
                    new BindDialog(FragmentController.getInstance().getOwner(), 0).show();
                else {
                    searchBlueToothDialog = BluetoothSearchDialog.getInstance(
                            FragmentController.getInstance().getOwner(), this);
                    HostInterfaceManager.getHostApplicationItf().addlog(
                            "start search ble ... and noble="
                                    + PreferenceUtil.getInstance().getString("noble",
                                    "-1"));
                    searchBlueToothDialog.show();
                }

            }
            setIvXjbVisiable();
        }

        // amhg hides most controls. iv_subsetting is made fully transparent with alpha 0 rather
        // than hidden, so its click listener still works.
        if (CommonUtils.judgeFunction("amhg")) {
            rl_sub_contact.setBackgroundResource(R.drawable.amhg_bg);
            rl_add_friend.setVisibility(View.INVISIBLE);
            iv_ring.setVisibility(View.INVISIBLE);
            album_layout.setVisibility(View.INVISIBLE);
            tv_clock.setVisibility(View.INVISIBLE);
            iv_subcontact_clock.setVisibility(View.INVISIBLE);
            iv_subsetting.setImageAlpha(0);
        } else {
            rl_add_friend.setVisibility(View.VISIBLE);
            iv_ring.setVisibility(View.VISIBLE);
            album_layout.setVisibility(View.VISIBLE);
            tv_clock.setVisibility(View.VISIBLE);
            iv_subcontact_clock.setVisibility(View.VISIBLE);
        }
        // QMCoreApi's feature check, not CommonUtils', decides the ring icon, and it overrides the
        // amhg choice above.
        if (QMCoreApi.judgeFunction("noivring"))
            iv_ring.setVisibility(View.GONE);
        else
            iv_ring.setVisibility(View.VISIBLE);

        // tvdev hides the clock, the bottom bar and the shop area after the amhg step, so it wins
        // when both features are on.
        if (CommonUtils.judgeFunction("tvdev")) {
            tv_clock.setVisibility(View.GONE);
            iv_subcontact_clock.setVisibility(View.GONE);
            rl_btm_layout.setVisibility(View.GONE);
            ll_shop_par.setVisibility(View.GONE);
        }
        return _layout;

    }

    //功能码
    private String functionCode = "";
    /**
     * Receives the operator list requested by updateListView. It clears "BusinessCategory" and
     * stores the list under "agencyService" for relationhandler. When the first grid entry's phone
     * equals the user's service provider flag as text, that entry is renamed after the first
     * operator, with the customer-service suffix unless the UI is English. It also takes that
     * operator's photo and friend id -2.
     */
    private ResultCallback organizeionHander = new ResultCallback() {

        @Override
        public void onError(int arg0) {
            HostInterfaceManager.getHostApplicationItf().addlog("Get Organization failed!");

        }

        @Override
        public void processMessage(String s) {
            if (isFinished())
                return;
            if (s == null)
                return;
            Log.e("sub", "organizeionHander=" + s);
            FriendListResult retlst = JsonUtils.jsonToBean(s,
                    FriendListResult.class);

            List<FriendInfo> operatorlst = retlst.getFriendlst();
            try {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("BusinessCategory", null);
            } catch (Exception ex) {
            }
            //营业厅信息
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", operatorlst);
            // Renaming needs both lists non-empty; the adapter is refreshed only when this branch
            // runs, so an empty operator list leaves the grid untouched.
            if (operatorlst != null && operatorlst.size() > 0 && newlst != null && newlst.size() > 0) {
                if (newlst.get(0).getUser_tel().equals(HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() + "")) {
                    if (CommonUtils.isEnLanguage()) {
                        newlst.get(0).setUser_name(operatorlst.get(0).getUser_name());
                    } else {
                        newlst.get(0).setUser_name(operatorlst.get(0).getUser_name() + ResourceStrings.getString(R.string.customer_service));
                    }
                    newlst.get(0).setUser_photo(operatorlst.get(0).getUser_photo());
                    newlst.get(0).setFriend_id(-2);
                }
                friendAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Handler used only to schedule and cancel dismissRunnable.
     */
    private Handler mHandler = new Handler();
    BottomPicDialog bottomDialog;
    /**
     * Closes the long-press menu if it is still open; posted 60 seconds after the menu opens.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (bottomDialog != null && bottomDialog.isShowing()) {
                bottomDialog.dismiss();
            }
        }
    };

    /**
     * Recounts host entries whose low six flag bits are 30 and updates the badge with the count,
     * for example "2" for two pending shares. With a null or empty host list the previous count
     * and badge are left as they are.
     */
    private void initRevFriendShared(){
        List<FriendInfo> retlst = HostInterfaceManager
                .getHostApplicationItf().get_friendList();
        if (retlst != null && retlst.size() > 0) {
            revFriendShared.clear();
            for (FriendInfo info : retlst) {
                if ((info.getFriend_flag() & 0x3f) == 30) {
                    revFriendShared.add(info);
                }
            }
            if (revFriendShared.size() > 0) {
                tv_new_friend.setVisibility(View.VISIBLE);
                tv_new_friend.setText(String.valueOf(revFriendShared.size()));
            } else {
                tv_new_friend.setVisibility(View.GONE);
                tv_new_friend.setText("");
            }
        }
    }

    /**
     * Shows a waiting screen and starts a fast login whose result goes to login, storing login
     * type 2. In the device start mode with no saved identity or password, it only logs and
     * returns, leaving the screen without a user.
     */
    public void login() {
        if (isFinished()) {//页面已经释放
            return;
        }

        if (PluginCommon.start_mode.equals("obtenix.device")
                && (PreferenceUtil.getInstance().getIdentity().isEmpty()
                || PreferenceUtil.getInstance().getPassword().isEmpty())) {
            HostInterfaceManager.getHostApplicationItf().addlog("empty id or pwd!");
            return;
        }
        FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.is_the_login));
        HostInterfaceManager.getHostNetItf().fast_login(2, login);
        PreferenceUtil.getInstance().setType(2);
    }

    /**
     * Generation number for delayed retries. Each failure increments it and posts a message
     * carrying the new number, and retryHandler ignores any message whose number is no longer
     * current. After two failures post 1 and 2, message 1 arrives while retryId is 2 and is
     * dropped, so only one retry runs.
     */
    int retryId = 0;
    /**
     * Runs retries on the application's main looper. A current message shows the waiting screen
     * and registers again; a successful registration then logs in.
     */
    Handler retryHandler = new Handler(HostInterfaceManager.getHostApplicationItf().getApplication().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != retryId)
                return;
            FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.wait_for_conn_service));
            HostInterfaceManager.getHostNetItf().fast_regist(2, regist);
        }
    };
    /**
     * Result of fast registration. Success and error code 2 both go on to login. Code 0 clears the
     * saved identity and password. Any other code shows a toast and retries registration 10
     * seconds later through retryHandler. The waiting screen is popped first on every error.
     */
    ResultCallback regist = new ResultCallback() {

        @Override
        public void onError(int arg0) {
            FragmentSwitcher.popFragment();
            if (arg0 == 2) {
                FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.is_the_login));
                HostInterfaceManager.getHostNetItf().fast_login(2, login);
                PreferenceUtil.getInstance().setType(2);
            } else if (arg0 == 0) {
                PreferenceUtil.getInstance().setIdentify("");
                PreferenceUtil.getInstance().setPassword("");
            } else {
                HostInterfaceManager.getHostApplicationItf().toast(
                        ResourceStrings.getString(R.string.init_fail_ten_seconds));
                retryHandler.sendEmptyMessageDelayed(++retryId, 10000);
            }
        }

        @Override
        public void processMessage(String s) {
            if (isFinished())//界面被释放了
                return;

            FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.is_the_login));
            HostInterfaceManager.getHostNetItf().fast_login(2, login);
            PreferenceUtil.getInstance().setType(2);
        }
    };
    /**
     * Result of fast login. On error it logs, pops the waiting screen and retries after 10
     * seconds; that retry registers first. On success it takes a temporary device serial from the
     * global map when "noble" is "1" and hides the device icon. It then marks the plugin logged in
     * and clears "newuser" so onShow will not register again. Finally it starts updateListView and
     * pops the waiting screen.
     */
    ResultCallback login = new ResultCallback() {

        @Override
        public void onError(int arg0) {
            FragmentSwitcher.popFragment();
            HostInterfaceManager.getHostApplicationItf().addlog("login failed:" + arg0);
            HostInterfaceManager.getHostApplicationItf().toast(
                    ResourceStrings.getString(R.string.ten_seconds_again));
            retryHandler.sendEmptyMessageDelayed(++retryId, 10000);

        }

        @Override
        public void processMessage(String s) {
            if (isFinished())//界面被释放了
                return;

            // With "noble" set, a serial left under "tempsn" becomes the saved device serial and
            // is removed from the map, so it is applied once.
            if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
                Object tempSn = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("tempsn");
                if (tempSn != null) {
                    PreferenceUtil.getInstance().setDevSN((String) tempSn);
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("tempsn");
                }
                iv_xjb.setVisibility(View.GONE);
            } else {
                setIvXjbVisiable();
            }
            HostInterfaceManager.getHostApplicationItf().addlog("login ok");
            PluginCommon.isLogin = true;
            if (getArguments() != null)
                getArguments().remove("newuser");
            updateListView();
            FragmentSwitcher.popFragment();
        }
    };

    /**
     * A null text hides the tips line; any other text is trimmed and shown, so an all-space text
     * shows an empty but visible line.
     */
    @Override
    public void showTips(String s) {
        if (s == null) {
            tv_tips.setVisibility(View.GONE);
        } else {
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(s.trim());
        }
    }

    /**
     * Starts fast registration only in the device start mode, with the result going to regist; in
     * any other mode the call does nothing.
     */
    public void regist() {
        if(isFinished())        //界面被释放了
            return;

        if (PluginCommon.start_mode.equals("obtenix.device")) {
            FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.wait_for_init));

            HostInterfaceManager.getHostNetItf().fast_regist(2, regist);
        }

    }

    /**
     * Sizes and fills one grid cell. The cell size comes from the grid area computed in onShow and
     * the column count. scale is a screen side divided by 720 or 1280, and the fixed sizes below
     * are multiplied by it.
     */
    private void fillviewByFriend(FriendInfo friendInfo, View itemview, int position) {

        AbsListView.LayoutParams params;

        float scale = 0;
        // Three columns give cells one third of the width and half the height; otherwise cells are
        // half the width and a third of the height. With an 810x1440 area on a 1080-wide screen,
        // cells are 405x480 and scale is 1.5.
        if (my_grid_view.getNumColumns() == 3) {
            int width = gridview_width/3;
            int height = gridview_height/2;
            params = new AbsListView.LayoutParams(width, height);
            scale = BitmapTool.getScreenHeight(this.getOwner()) / 1280.0f;
        }else {
            int width = gridview_width/2;
            int height = gridview_height/3;
            params = new AbsListView.LayoutParams(width, height);
            scale = BitmapTool.getScreenWidth(this.getOwner()) / 720.0f;
        }

        // A single entry or the amhg feature ignores the grid area and uses the screen. A
        // 1080x1920 portrait screen gives 360x480 cells; landscape gives a quarter of the width by
        // the height divided by 2.5.
        if (newlst.size() == 1 || CommonUtils.judgeFunction("amhg")) {
            if ("landscape".equals(PreferenceUtil.getInstance()
                    .getString("screenOrientation", "portrait"))) {
                int width = BitmapTool.getScreenWidth(this.getOwner()) / 4;
                int height = (int) (BitmapTool.getScreenHeight(this.getOwner()) / 2.5);
                params = new AbsListView.LayoutParams(width, height);
                scale = BitmapTool.getScreenHeight(this.getOwner()) / 1280.0f;
            } else {
                int width = BitmapTool.getScreenWidth(this.getOwner()) / 3;
                int height = BitmapTool.getScreenHeight(this.getOwner()) / 4;
                params = new AbsListView.LayoutParams(width, height);
                scale = BitmapTool.getScreenWidth(this.getOwner()) / 720.0f;
            }
        }
        itemview.setLayoutParams(params);
        CircleImageView imageView = (CircleImageView) itemview
                .findViewById(R.id.civ_subcontactitem_headphoto);
        FrameLayout frameLayout = (FrameLayout) itemview.findViewById(R.id.layout_fl_circle);
        int minAdaptive = 0;
        // getWidth and getHeight are 0 until the frame has been laid out, so a freshly inflated
        // cell skips the shrink and keeps its layout size.
        int paramsWidth = frameLayout.getWidth();
        int paramsHeight = frameLayout.getHeight();
        // 头像框已完成测量时，按格子大小收缩
        if (paramsWidth != 0 && paramsHeight != 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            if (paramsWidth > paramsHeight) {
                minAdaptive = paramsHeight;
            } else {
                minAdaptive = paramsWidth;
            }
            int gridParamsWidth = params.width;
            int gridParamsHeight = params.height;
            int gridParamsAdaptive = 0;
            if (gridParamsWidth > gridParamsHeight) {
                gridParamsAdaptive = gridParamsHeight;
            }else {
                gridParamsAdaptive = gridParamsWidth;
            }
            // The avatar frame becomes a square on its shorter side, cut to 85 percent of the
            // cell's shorter side when it would not fit. A 500x520 frame in a 405x480 cell becomes
            // 344x344 (405 times 0.85); a 280x300 frame stays 280x280.
            if (minAdaptive > gridParamsAdaptive) {
                minAdaptive = (int) ((double) gridParamsAdaptive * 0.85);
            }
            layoutParams.width = minAdaptive;
            layoutParams.height = minAdaptive;
            layoutParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
            frameLayout.setLayoutParams(layoutParams);
        }

        ImageView ban = (ImageView) itemview.findViewById(R.id.civ_defaut_headphoto);


        // An entry without a photo is drawn in the default image view and the circular view is
        // hidden; AvatarImageLoader fills whichever one is visible.
        if (friendInfo.getUser_photo() == null) {
            imageView.setVisibility(View.GONE);
            ban.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadFriendPhoto(ban, friendInfo);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ban.setVisibility(View.GONE);
            AvatarImageLoader.loadFriendPhoto(imageView, friendInfo);
        }
        // amhg replaces both images with its own head picture after the loader call.
        if (CommonUtils.judgeFunction("amhg")) {
            imageView.setImageResource(R.drawable.head_pic_amhg);
            ban.setImageResource(R.drawable.head_pic_amhg);
        }
        FrameLayout fl_order = (FrameLayout) V.f(itemview, R.id.fl_num);
        TextView tv_order = (TextView) V.f(itemview, R.id.tv_num);
        FrameLayout.LayoutParams fl_lp  = (FrameLayout.LayoutParams) fl_order.getLayoutParams();
        fl_lp.topMargin = (int) (0 * scale);
        fl_order.setLayoutParams(fl_lp);

        // The badge number is the entry's 1-based position in newlst, found by friend id. Under
        // tvdev it therefore matches the digit key that calls the entry, for example 3 for index
        // 2.
        for (int i = 0; i < newlst.size(); i++) {
            final FriendInfo friendinfoItem = newlst.get(i);
            if (friendinfoItem.getFriend_id() == (friendInfo.getFriend_id())) {
                tv_order.setText((i + 1) + "");
                break;
            }
        }

        //是否tv定制
        if(!CommonUtils.judgeFunction("tvdev")) {
            fl_order.setVisibility(View.GONE);
        } else {
            fl_order.setVisibility(View.VISIBLE);
        }

        // Fixed sizes scale with the screen: at scale 1.5 the type icon is 84x84 with a 126-pixel
        // left margin and a 7-pixel bottom margin.
        int width = (int) (56*scale);
        int height = (int) (56*scale);
        FrameLayout.LayoutParams lp_icon  = new FrameLayout.LayoutParams(width, height);
        lp_icon.gravity = Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL;
        lp_icon.bottomMargin = (int) (5 * scale);
        lp_icon.leftMargin = (int) (84*scale);
        ImageView icon = (ImageView) itemview.findViewById(R.id.iv_subcontactitem_type);
        icon.setLayoutParams(lp_icon);

        ImageView online = (ImageView) itemview.findViewById(R.id.iv_subcontactitem_online);
        // icon
        if (friendInfo.getUser_type() == 3 || friendInfo.getUser_type() == 2) {
            // User types 3 and 2 get the home icon; every other type gets the phone icon.
            icon.setImageDrawable(this.getOwner().getResources()
                    .getDrawable(R.drawable.pic_home));
        } else {
            icon.setImageDrawable(this.getOwner().getResources()
                    .getDrawable(R.drawable.pic_phone));

        }

        // 名字
        TextView name = (TextView) itemview.findViewById(R.id.tv_subcontactitem_name);
        // The shown name is the alias when set, else the user name, else the phone number; the
        // last search method uses the same order.
        if (friendInfo.getFriend_alias_name() != null) {
            name.setText(friendInfo.getFriend_alias_name());
        } else if (friendInfo.getUser_name() == null) {
            name.setText(friendInfo.getUser_tel());
        } else {
            name.setText(friendInfo.getUser_name());
        }

        // 0x80: 一键呼叫标记
        if (friendInfo.getUser_type() == 1
                && friendInfo.getUser_tel().equals(
                String.valueOf(HostInterfaceManager.getHostApplicationItf()
                        .get_me().getService_provider_flag()))) {// 运营商
            // The operator entry is type 1 with a phone equal to the service provider flag. It
            // takes its answer-mode image from the "isASAutoAnswer" preference, not from its flag.
            // user_online 2 picks the white image and any other value the gray one.
            if (friendInfo.getUser_online() == 2) { // 在线
                if (PreferenceUtil.getInstance().getString("isASAutoAnswer",
                        "0").equals("1")) {
                    online.setImageResource(R.drawable.answer_auto_white);
                } else {
                    online.setImageResource(R.drawable.answer_manual_white);
                }
                // Bit 0x80 colors the name orange. The -2 entry is then recolored: orange only
                // when no entry in newlst has bit 0x80, white otherwise. With one flagged contact,
                // the -2 entry is white; with none, it is orange.
                if ((friendInfo.getFriend_flag() & 0x80) != 0)
                    name.setTextColor(Color.parseColor("#ff7700"));
                else
                    name.setTextColor(this.getOwner().getResources().getColor(R.color.txt_while));
                if (friendInfo.getFriend_id() == -2) {            //营业厅服务
                    boolean nonePushed = true;
                    Iterator<FriendInfo> iteratorInfo = newlst.iterator();
                    while (iteratorInfo.hasNext()) {
                        FriendInfo next = iteratorInfo.next();
                        if ((next.getFriend_flag() & 0x80) != 0) {
                            nonePushed = false;
                            break;
                        }
                    }
                    if (nonePushed)
                        name.setTextColor(Color.parseColor("#ff7700"));
                    else
                        name.setTextColor(this.getOwner().getResources().getColor(R.color.txt_while));
                }
            } else { // 离线，灰色
                if (PreferenceUtil.getInstance().getString("isASAutoAnswer",
                        "0").equals("1")) {
                    online.setImageResource(R.drawable.answer_auto_gray);
                } else {
                    online.setImageResource(R.drawable.answer_manual_gray);
                }

                // Offline entries get the same orange rule; only the fallback color changes to the
                // offline one.
                if ((friendInfo.getFriend_flag() & 0x80) != 0)
                    name.setTextColor(Color.parseColor("#ff7700"));
                else
                    name.setTextColor(this.getOwner().getResources()
                            .getColor(R.color.txt_unline));
                if (friendInfo.getFriend_id() == -2) {            //营业厅服务
                    boolean nonePushed = true;
                    Iterator<FriendInfo> iteratorInfo = newlst.iterator();
                    while (iteratorInfo.hasNext()) {
                        FriendInfo next = iteratorInfo.next();
                        if ((next.getFriend_flag() & 0x80) != 0) {
                            nonePushed = false;
                            break;
                        }
                    }
                    if (nonePushed)
                        name.setTextColor(Color.parseColor("#ff7700"));
                    else
                        name.setTextColor(this.getOwner().getResources().getColor(R.color.txt_unline));
                }
            }
        } else { // 家人

            // For other entries the image follows isAutoAswer: false picks the answer_auto image
            // and true the answer_manual one, in white when online and gray otherwise.
            if (friendInfo.getUser_online() == 2) { // 在线
                if (!isAutoAswer(friendInfo)) {
                    online.setImageResource(R.drawable.answer_auto_white);
                } else {
                    online.setImageResource(R.drawable.answer_manual_white);
                }

                if ((friendInfo.getFriend_flag() & 0x80) != 0)
                    name.setTextColor(Color.parseColor("#ff7700"));
                else
                    name.setTextColor(this.getOwner().getResources().getColor(R.color.txt_while));

                // The -2 check repeats here because the virtual service entry can also reach this
                // branch when its phone does not equal the service provider flag.
                if (friendInfo.getFriend_id() == -2) {            //营业厅服务
                    boolean nonePushed = true;
                    Iterator<FriendInfo> iteratorInfo = newlst.iterator();
                    while (iteratorInfo.hasNext()) {
                        FriendInfo next = iteratorInfo.next();
                        if ((next.getFriend_flag() & 0x80) != 0) {
                            nonePushed = false;
                            break;
                        }
                    }
                    if (nonePushed)
                        name.setTextColor(Color.parseColor("#ff7700"));
                    else
                        name.setTextColor(this.getOwner().getResources().getColor(R.color.txt_while));
                }
            } else { // 离线，灰
                if (!isAutoAswer(friendInfo)) {
                    online.setImageResource(R.drawable.answer_auto_gray);
                } else {
                    online.setImageResource(R.drawable.answer_manual_gray);
                }

                if ((friendInfo.getFriend_flag() & 0x80) != 0)
                    name.setTextColor(Color.parseColor("#ff7700"));
                else
                    name.setTextColor(this.getOwner().getResources()
                            .getColor(R.color.txt_unline));

                if (friendInfo.getFriend_id() == -2) {            //营业厅服务
                    boolean nonePushed = true;
                    Iterator<FriendInfo> iteratorInfo = newlst.iterator();
                    while (iteratorInfo.hasNext()) {
                        FriendInfo next = iteratorInfo.next();
                        if ((next.getFriend_flag() & 0x80) != 0) {
                            nonePushed = false;
                            break;
                        }
                    }
                    if (nonePushed)
                        name.setTextColor(Color.parseColor("#ff7700"));
                    else
                        name.setTextColor(this.getOwner().getResources().getColor(R.color.txt_unline));
                }
            }
        }

        // 不能点击
        itemview.setClickable(false);
    }

    /**
     * Reads the default display's width in pixels with the deprecated Display getter; onShow uses
     * it and getScreenHeight to size the grid area.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * True until showBindView has bound the bind panel once. This keeps it from requesting the
     * code and the experience list again each time the friend list returns. Without it,
     * experience, friend list and bind view would call each other in a loop.
     */
    boolean isInitView = true;

    /**
     * Builds the page views and the dot indicator. Page 0 is the contact grid, 1 health sign, 2
     * health plan, and 3 real-name or health archives. An offscreen limit of 4 keeps all of them
     * attached once created. The first dot is focused to match the starting page 0.
     */
    public void setViewPager() {

        my_view_pager = (ChildViewPager) _layout.findViewById(R.id.my_view_pager);
        ll_point = (LinearLayout) V.f(_layout,R.id.ll_point);
        dotFirst = (ImageView) _layout.findViewById(R.id.dot_first);
        dotSecond = (ImageView) _layout.findViewById(R.id.dot_second);
        dotThrid = (ImageView) _layout.findViewById(R.id.dot_thrid);
        dotFourth = (ImageView) _layout.findViewById(R.id.dot_fourth);
        mDots.add(dotFirst);
        mDots.add(dotSecond);
        mDots.add(dotThrid);
        mDots.add(dotFourth);
        oldPosition = 0;
        mDots.get(0).setImageResource(R.drawable.dot_focused);
        containerViewContactList = LayoutInflater.from(getOwner()).inflate(R.layout.fragment_contact_list, null);
        containerViewRealName = RealNamePager.getView(getOwner());
        containerViewHeathArchives = HealthRecordPager.getView(getOwner());
        containerViewHealthPlan = HealthMonitoringPager.getView(getOwner());
        containerViewHealthSign = HealthSignPager.getView(getOwner());
        my_grid_view = (GridView) containerViewContactList.findViewById(R.id.my_grid_view);
        myFragmentPagerAdapter = new MyFragmentPagerAdapter();
        my_view_pager.setAdapter(myFragmentPagerAdapter);
        my_view_pager.setOffscreenPageLimit(4);
        my_view_pager.setClipChildren(false);
        my_view_pager.setCurrentItem(0);

        my_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // WDSTATUS holds the status stored by getRealNameStatus; any value but 1 makes
                // page 3 check it again when selected.
                int anInt = Integer.parseInt(PreferenceUtil.getInstance().getString("WDSTATUS", "0"));
                //跳到用户档案
                if (position == 3 && anInt != 1) {
                    getRealNameStatus();
                }

                // Only pages 2 and 3 show the online-doctor entry.
                if(position == 2 || position == 3){
                    ll_online.setVisibility(View.VISIBLE);
                }else {
                    ll_online.setVisibility(View.GONE);
                }

                mDots.get(oldPosition).setImageResource(R.drawable.dot_normal);
                mDots.get(position).setImageResource(R.drawable.dot_focused);
                oldPosition = position;
            }
        });
    }

    /**
     * Dot views in page order. setViewPager fills all four, so positions 0 to 3 index it directly.
     */
    private List<ImageView> mDots = new ArrayList<>();
    /**
     * Lets refreshMystatus request the medication reminder only once per instance.
     */
    private boolean isfrist = true;

    /**
     * Re-applies the ring icon, its listener and the name label on the UI thread. The name logic
     * is the same as in changeListOnly, including the function-code request while no code is
     * known.
     */
    public void refresh() {
        getOwner().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                boolean ifCallringRing = PreferenceUtil.getInstance().getCallringring();
                ImageView imageView = (ImageView) _layout.findViewById(R.id.iv_subcontact_ring);
                if (ifCallringRing) {
                    imageView.setImageResource(R.drawable.pic_ring);
                } else {
                    imageView.setImageResource(R.drawable.pic_mute);
                }
                imageView.setOnClickListener(ringClick);

                if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                    String user_name = HostInterfaceManager
                            .getHostApplicationItf().get_me().getUser_name();
                    if (functionCode.length() > 0) {
                        tv_name.setText(functionCode + " " + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
                    } else {
                        tv_name.setText(TextUtils.isEmpty(user_name) ? ResourceStrings.getString(R.string.unnamed) : user_name);
                        NBFunctionCodeInfo codeinfo = new NBFunctionCodeInfo();
                        codeinfo.setCodeType(1);//功能码
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest",
                                "codeinfo", codeinfo, handler_bind_code);
                    }
                }


            }
        });

    }

    /**
     * Redraws the grid on the UI thread from newlst. It sets the column count first: 1 for a
     * single entry, 3 in landscape, 2 otherwise. fillviewByFriend reads that count to size cells.
     * Under amhg the list is replaced by one placeholder entry with friend id -3 and phone "-1".
     */
    private void notifyDataChanged() {

        Log.d("tag", "gridview3");
        getOwner().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                friendlst_lock.lock();
                try {

                    String screenOrientation = PreferenceUtil.getInstance().getString("screenOrientation",
                            "portrait");
                    if (CommonUtils.judgeFunction("amhg")) {
                        newlst.clear();
                        FriendInfo friendInfo = new FriendInfo();
                        friendInfo.setUser_name("按此與關員視像通話");
                        friendInfo.setUser_tel("-1");
                        friendInfo.setFriend_id(-3);
                        newlst.add(friendInfo);
                    }

                    // A single entry gets one centered, wrap-height column; more entries fill the
                    // parent.
                    if (newlst.size() == 1) {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        my_grid_view.setNumColumns(1);
                        lp.gravity = Gravity.CENTER;
                        my_grid_view.setLayoutParams(lp);
                    } else {
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        if ("landscape".equals(screenOrientation)) {
                            my_grid_view.setNumColumns(3);
                        } else {
                            my_grid_view.setNumColumns(2);
                        }
                        my_grid_view.setLayoutParams(lp);
                    }

                    //如果是tv定制,最多显示6个
                    if (CommonUtils.judgeFunction("tvdev") && newlst.size() > 6) {
                        // After this, newlst refers to a view of its first six entries, which
                        // matches digit keys 1 to 6.
                        newlst = newlst.subList(0, 6);
                    }

                    // The adapter is given the current newlst, which may now be the trimmed view.
                    friendAdapter.setData(newlst);
                    friendAdapter.notifyDataSetChanged();

                } finally {
                    friendlst_lock.unlock();
                }

                HostInterfaceManager.getHostApplicationItf().addlog("notifyDataChanged finish");

            }
        });
    }

    /**
     * Creates the grid adapter over newlst. convert skips null items and draws nothing while no
     * user is logged in. The initial column count follows orientation; notifyDataChanged may
     * change it later.
     */
    private void initCommonAdapter() {

        friendAdapter = new BaseListAdapter<FriendInfo>(FragmentController.getInstance().getOwner(),
                newlst, R.layout.sub_contact_item_new) {
            @Override
            public void convert(ViewHolder holder, FriendInfo item) {
                if (item == null || HostInterfaceManager.getHostApplicationItf().get_me() == null)
                    return;
                fillviewByFriend(item, holder.getConvertView(), holder.getPosition());
            }

        };
        if ("landscape".equals(PreferenceUtil.getInstance()
                .getString("screenOrientation", "portrait"))) {
            my_grid_view.setNumColumns(3);
        } else {
            my_grid_view.setNumColumns(2);
        }
        my_grid_view.setAdapter(friendAdapter);

    }

    /**
     * Sets the grid's tap and long-press listeners; initView calls it once after the adapter
     * exists.
     */
    public void onItemClick() {
        my_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Under amhg a tap always calls the first host friend, not the tapped placeholder.
                // It sets the amhg call mode, selects that friend and switches to the outgoing
                // call screen. A null call fragment is logged and stops there.
                if (CommonUtils.judgeFunction("amhg")) {
                    if (HostInterfaceManager.getHostApplicationItf().get_friendList() != null
                            && HostInterfaceManager.getHostApplicationItf().get_friendList().size() > 0) {
                        FriendInfo fi = HostInterfaceManager.getHostApplicationItf().get_friendList().get(0);
                        CallUtils.getInst().setIsamhg(true);
                        HostInterfaceManager.getHostApplicationItf().set_selFriend(fi);
                        CallFragment callFragment = CallFragment.createCallInstance(fi);
                        if (callFragment == null) {
                            HostInterfaceManager.getHostApplicationItf().addlog("createInstance return null!!");
                            return;
                        }
                        callFragment.setIsCallOut(true);
                        FragmentController.getInstance().chgFragment("call_out");
                    }
                } else {
                    // The "serivcecall" entry is removed before the call, so a normal tap never
                    // carries it into the call screen.
                    FriendInfo itemAtPosition = (FriendInfo) parent.getItemAtPosition(position);
                    try {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("serivcecall");
                    } catch (Exception ex) {
                    }
                    CommonUtils.startCallFragmentOrSendSMS(itemAtPosition);
                }
            }
        });
        // Builds and shows the bottom menu for a long-pressed entry and always consumes the event.
        my_grid_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // amhg, or any fragment other than this one being current, consumes the press
                // without a menu.
                if (CommonUtils.judgeFunction("amhg")) {
                    return true;
                }
                if (!FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                    return true;
                }
                FriendInfo itemAtPosition = (FriendInfo) parent.getItemAtPosition(position);
                // The friend id is stored as "curfriend" because listener reads it back from the
                // global map, not from the pressed view.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                        .put("curfriend", itemAtPosition.getFriend_id());
                // Menu order is history, video, voice, answer toggle, then optionally one-key
                // call, then optionally delete. listener switches on position, so with onebutton
                // off the delete item sits at position 4, and case 4's else branch handles it.
                // jietong2 and jietong1 mark the two answer states.
                List<BtmPicBean> list = new ArrayList<>();
                // The operator entry with friend id -2 gets a delete item, chosen by isAutoAswer.
                // Other operator entries get no delete item, and their answer image follows the
                // "isASAutoAnswer" preference.
                if (itemAtPosition.getUser_type() == 1 && itemAtPosition.getUser_tel()
                        .equals(String.valueOf(HostInterfaceManager.getHostApplicationItf().get_me()
                                .getService_provider_flag()))) {// 运营商
                    if (itemAtPosition.getFriend_id() == Long.valueOf("-2").longValue()) {
                        if (isAutoAswer(itemAtPosition)) {
                            list.add(new BtmPicBean(R.drawable.lishi_pic));
                            list.add(new BtmPicBean(R.drawable.shiping_pic));
                            list.add(new BtmPicBean(R.drawable.yuyin_pic));
                            list.add(new BtmPicBean(R.drawable.jietong2_pic));
                            if (CommonUtils.judgeFunction("onebutton")) {
                                list.add(new BtmPicBean(R.drawable.yjhj_pic));
                            }
                            list.add(new BtmPicBean(R.drawable.shanchu_pic));
                        } else {
                            list.add(new BtmPicBean(R.drawable.lishi_pic));
                            list.add(new BtmPicBean(R.drawable.shiping_pic));
                            list.add(new BtmPicBean(R.drawable.yuyin_pic));
                            list.add(new BtmPicBean(R.drawable.jietong1_pic));
                            if (CommonUtils.judgeFunction("onebutton")) {
                                list.add(new BtmPicBean(R.drawable.yjhj_pic));
                            }
                            list.add(new BtmPicBean(R.drawable.shanchu_pic));
                        }
                    } else if (PreferenceUtil.getInstance().getString("isASAutoAnswer", "0").equals("0")) {
                        list.add(new BtmPicBean(R.drawable.lishi_pic));
                        list.add(new BtmPicBean(R.drawable.shiping_pic));
                        list.add(new BtmPicBean(R.drawable.yuyin_pic));
                        list.add(new BtmPicBean(R.drawable.jietong2_pic));
                        if (CommonUtils.judgeFunction("onebutton")) {
                            list.add(new BtmPicBean(R.drawable.yjhj_pic));
                        }
                    } else {
                        list.add(new BtmPicBean(R.drawable.lishi_pic));
                        list.add(new BtmPicBean(R.drawable.shiping_pic));
                        list.add(new BtmPicBean(R.drawable.yuyin_pic));
                        list.add(new BtmPicBean(R.drawable.jietong1_pic));
                        if (CommonUtils.judgeFunction("onebutton")) {
                            list.add(new BtmPicBean(R.drawable.yjhj_pic));
                        }
                    }
                } else if (itemAtPosition.getUser_type() != 3 && itemAtPosition.getUser_type() != 2
                        && itemAtPosition.getUser_tel()
                        .equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
                    // Entries with the user's own phone number, other than types 2 and 3, get no
                    // delete item.
                    if (isAutoAswer(itemAtPosition)) {
                        list.add(new BtmPicBean(R.drawable.lishi_pic));
                        list.add(new BtmPicBean(R.drawable.shiping_pic));
                        list.add(new BtmPicBean(R.drawable.yuyin_pic));
                        list.add(new BtmPicBean(R.drawable.jietong2_pic));
                        if (CommonUtils.judgeFunction("onebutton")) {
                            list.add(new BtmPicBean(R.drawable.yjhj_pic));
                        }
                    } else {
                        list.add(new BtmPicBean(R.drawable.lishi_pic));
                        list.add(new BtmPicBean(R.drawable.shiping_pic));
                        list.add(new BtmPicBean(R.drawable.yuyin_pic));
                        list.add(new BtmPicBean(R.drawable.jietong1_pic));
                        if (CommonUtils.judgeFunction("onebutton")) {
                            list.add(new BtmPicBean(R.drawable.yjhj_pic));
                        }
                    }
                } else if (isAutoAswer(itemAtPosition)) {
                    list.add(new BtmPicBean(R.drawable.lishi_pic));
                    list.add(new BtmPicBean(R.drawable.shiping_pic));
                    list.add(new BtmPicBean(R.drawable.yuyin_pic));
                    list.add(new BtmPicBean(R.drawable.jietong2_pic));
                    if (CommonUtils.judgeFunction("onebutton")) {
                        list.add(new BtmPicBean(R.drawable.yjhj_pic));
                    }
                    list.add(new BtmPicBean(R.drawable.shanchu_pic));
                } else {
                    list.add(new BtmPicBean(R.drawable.lishi_pic));
                    list.add(new BtmPicBean(R.drawable.shiping_pic));
                    list.add(new BtmPicBean(R.drawable.yuyin_pic));
                    list.add(new BtmPicBean(R.drawable.jietong1_pic));
                    if (CommonUtils.judgeFunction("onebutton")) {
                        list.add(new BtmPicBean(R.drawable.yjhj_pic));
                    }
                    list.add(new BtmPicBean(R.drawable.shanchu_pic));
                }
                // The bottom bar is hidden while the menu shows; any earlier auto-close is
                // cancelled and a new one posted for 60 seconds later, so only one is pending.
                bottomDialog = new BottomPicDialog(getOwner(), list, listener);
                hideBtmButton();
                bottomDialog.show();
                // 一分钟后自动关闭底部菜单
                mHandler.removeCallbacks(dismissRunnable);
                mHandler.postDelayed(dismissRunnable, 60000);
                return true;
            }
        });
    }

    public void dismessPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

    }

    private BindDialog noBlueToothLoginDialog;
    BindDeviceDialog jhNoBlueToothLoginDialog0;
    BindDeviceDialog jhNoBlueToothLoginDialog1;

    /**
     * Handles clicks for most layout buttons by view id; the ring button has its own listener and
     * the bind panel's views get theirs in showBindView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 邀请
        case R.id.btn_share:
            // The invite screen reads "curfriend" from the global map, so the user's own id is
            // stored first.
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", HostInterfaceManager.getHostApplicationItf().get_me().getId());
            FragmentController.getInstance().chgFragment(InviteByPhoneFragment.class.getName());
            break;
            case R.id.iv_more:
                showPopupWindow();
                break;
            // sendSmsToECP is called, then a message built from two resource strings around the
            // user's name is passed to sendSmsAndMsgToAnim.
            case R.id.iv_send_sms_to_ecp:
                SendSmsUtils.sendSmsToECP();
                String sms = ResourceStrings.getString(R.string.pre_sos_sms)
                        + HostInterfaceManager.getHostApplicationItf().get_me()
                        .getUser_name() + ResourceStrings.getString(R.string.suffix_sos_sms);
                CommonUtils.sendSmsAndMsgToAnim(sms);
                break;

            case R.id.iv_send_sms_to_ok:
                String smsok = ResourceStrings.getString(R.string.pre_ok_sms)
                        + HostInterfaceManager.getHostApplicationItf().get_me()
                        .getUser_name() + ResourceStrings.getString(R.string.suffix_ok);
                CommonUtils.sendMsgToAnim(smsok);
                break;
            case R.id.iv_obk:
                BluetoothMsgHandler.getBluetoothHandler().sendEmptyMessage(5);
                break;
            case R.id.ll_shop:
                // The shop opens only for a logged-in user; otherwise the tap does nothing.
                if(HostInterfaceManager.getHostApplicationItf().get_me()!=null)
                FragmentController.getInstance().chgFragment(SubShop.class.getName());
                break;

            // 设置
            case R.id.iv_subcontact_set:
                FragmentController.getInstance().chgFragment(SubtituteSettingFragment.class.getName());
                break;

            // 相册
            case R.id.iv_subcontact_album:
                // The new-picture list is passed only while the album badge is visible, and the
                // badge is hidden in the same step.
                Bundle bundle = new Bundle();
                if (tv_sub_contact_album.getVisibility() != View.GONE) {
                    bundle.putSerializable("newpic_list", newpicList);
                    tv_sub_contact_album.setVisibility(View.GONE);
                }
                FragmentController.getInstance().chgFragment(AlbumFragment.class.getName(), bundle);
                break;
            case R.id.llyt_subcontact_name:
                FragmentController.getInstance().chgFragment(ModifyUserNameFragment.class.getName());
                break;

            case R.id.ll_online:

                FragmentController.getInstance().chgFragment(OnlinedDoctorFragment.class.getName());
                break;
            case R.id.tv_subcontact_clock:
                FragmentController.getInstance().chgFragment(SubLedFragment.class.getName());
                break;

            // 邀请好友
            case R.id.rl_sub_add_friend:
                try {
                    // A visible badge means pending shares, so the share list opens. Otherwise an
                    // account without a bound phone gets a toast, and any other account opens the
                    // invite screen with its own id as "curfriend".
                    if (tv_new_friend.getVisibility() == View.VISIBLE) {// 有新增
                        Bundle bundle3 = new Bundle();
                        bundle3.putSerializable("newlist", revFriendShared);
                        FragmentController.getInstance().chgFragment(SubInvite3Fragment.class.getName(), bundle3);
                    } else {
                        if ( HostInterfaceManager
                                .getHostApplicationItf().get_me() != null && HostInterfaceManager
                                .getHostApplicationItf().get_me()
                                .getUser_tel() == null) {
                            HostInterfaceManager.getHostApplicationItf().toast(
                                    ResourceStrings.getString(R.string.no_bind_admin));
                            return;
                        }
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("curfriend", HostInterfaceManager.getHostApplicationItf().get_me().getId());
                        FragmentController.getInstance().chgFragment(InviteByPhoneFragment.class.getName());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_subcontact_message:
                FragmentController.getInstance().chgFragment(MasterNotifyFragment.class.getName());
                break;
            // Repeated quick taps upload the log. The first tap, or any tap more than 10 seconds
            // after the previous one, sets count to 1, and each closer tap adds 1. The fourth tap,
            // with each within 10 seconds of the last, finds count at 3, resets both fields and
            // starts the upload.
            case R.id.tv_subcontact_bg:
            // 10秒内连续点击后上传日志
            if (count >= 3) {

                count = 0;
                timetick = 0;
                HostInterfaceManager.getHostApplicationItf().addlog(
                        ResourceStrings.getString(R.string.upload_logcat));
                HostInterfaceManager.getHostApplicationItf().uploadLog();

                HostInterfaceManager.getHostApplicationItf().toast(
                        ResourceStrings.getString(R.string.upload_logcat_started));
            } else {
                long current = System.currentTimeMillis();
                if (current - timetick > 10000)
                    count = 1;
                else
                    count++;
                timetick = current;

            }
            break;

            // Reopens the device search dialog on each tap; BluetoothSearchDialog.getInstance
            // supplies the dialog for this fragment.
            case R.id.iv_subcontact_xjb:
            searchBlueToothDialog = BluetoothSearchDialog.getInstance(
                    FragmentController.getInstance().getOwner(), this);
            searchBlueToothDialog.show();
            break;
            default:
            break;
        }

    }

    /**
     * Opens the do-not-disturb screen; set in initView and again by refresh.
     */
    OnClickListener ringClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentController.getInstance().chgFragment(NoDisturbModeFragment.class.getName());

        }
    };

    /**
     * Handles the friend list, the last step of the refresh chain. It hides the start image and
     * shows the bind view when the user has no phone. It then rebuilds newlst and the host's
     * friend list, attaches the emergency-contact list to the new entries, and redraws the grid.
     */
    ResultCallback relationhandler = new ResultCallback() {

        @Override
        public void onError(int arg0) {
            Log.e("sub", "GET_FRIEND_URL:" + arg0);
            // Error codes 9, 4 and 12 end the chain with no retry; any other error reruns onShow
            // 200 ms later.
            if (arg0 == 9 || arg0 == 4 || arg0 == 12) {

            } else {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onShow();
                    }
                }, 200);

            }
        }

        @Override
        public void processMessage(String s) {
            Log.e("sub", "s=" + s);
            if(isFinished())        //界面被释放了
                return;


            try {
                iv_first_home.setVisibility(View.GONE);
                BitmapTool.clearImage(iv_first_home);
            } catch (Exception e) {

            }

            // A user without a phone gets the bind panel and the list is not built. With a phone,
            // showBindView runs with the flag false, which hides the panel and re-enables the
            // controls.
            if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel() == null) {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", true);
                    showBindView();
                    return;
                } else {
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isBindViewShow", false);
                    showBindView();
                }
            }

            HostInterfaceManager.getHostNetItf().startReconnect(false);

            // The previous host list is kept so each new entry can take over its last known online
            // state.
            List<FriendInfo> old_friend_list = HostInterfaceManager
                    .getHostApplicationItf().get_friendList();

            if (s != null) {
                FriendListResult retlst = JsonUtils.jsonToBean(s, FriendListResult.class);
                List<FriendInfo> friendInfolst = retlst.getFriendlst();
                if (friendInfolst == null)
                    friendInfolst = new ArrayList<FriendInfo>();

                final List<FriendInfo> finallst = new ArrayList<FriendInfo>();
                boolean isShared = false;

                // The virtual service entry is added only when the user has not deleted it,
                // bind_type is 1 and "BusinessCategory" is unset. It has the user's own phone,
                // online 2, flag 10, type 1 and friend id -2, so the loop below puts it at the
                // front. Its name and photo come from the first operator stored by
                // organizeionHander, when there is one.
                if (!PreferenceUtil.getInstance().getString("noneedKF", "0").equals("1")) {
                    if ((HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) && HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("BusinessCategory") == null) {
                        List<FriendInfo> kf_list = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
                        FriendInfo kf = new FriendInfo();
                        kf.setUser_tel(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
                        kf.setUser_online(2);
                        kf.setFriend_flag(10);

                        kf.setUser_type(1);

                        kf.setUser_name(ResourceStrings.getString(R.string.agency_service));
                        kf.setFriend_id(-2);
                        friendInfolst.add(0, kf);//添加虚拟营业厅客服
                        if (kf_list != null && kf_list.size() > 0) {
                            if (CommonUtils.isEnLanguage()) {
                                friendInfolst.get(0).setUser_name(kf_list.get(0).getUser_name());
                            } else {
                                friendInfolst.get(0).setUser_name(kf_list.get(0).getUser_name()
                                        + ResourceStrings.getString(R.string.customer_service));
                            }
                            friendInfolst.get(0).setUser_photo(kf_list.get(0).getUser_photo());
                        }
                    }
                }

                // newlst is rebuilt under the lock so notifyDataChanged's runnable never reads it
                // half-built.
                friendlst_lock.lock();
                try {
                    newlst.clear();
                    // The emergency list is stored as JSON under the user id followed by "emlst";
                    // a missing value gives an empty list.
                    List<EmergentFriendBean> emergentLst = JsonUtils.jsonToList(
                            PreferenceUtil.getInstance().getString(
                                    HostInterfaceManager.getHostApplicationItf().get_me().getId()
                                            + "emlst", ""),
                            new com.google.gson.reflect.TypeToken<List<EmergentFriendBean>>() {
                            }.getType());

                    if (emergentLst == null)
                        emergentLst = new ArrayList<EmergentFriendBean>();

                    if (friendInfolst != null && friendInfolst.size() > 0) {

                        FriendInfo friendInfo = null;
                        Iterator<FriendInfo> iterator = friendInfolst.iterator();
                        while (iterator.hasNext()) {
                            friendInfo = iterator.next();
                            // The copied online state survives only for entries with a topic; the
                            // other two branches below overwrite it.
                            for (FriendInfo oldfi : old_friend_list) {
                                if (oldfi.getFriend_id() == friendInfo.getFriend_id()) {
                                    friendInfo.setUser_online(oldfi.getUser_online());
                                    break;
                                }
                            }

                            // The operator entry is forced to online 2. Entries with a topic get
                            // an online query sent to that topic and are added to the host's
                            // offline list by friend id. Entries without a topic are set to 1.
                            if (friendInfo.getUser_type() == 1
                                    && String.valueOf(HostInterfaceManager
                                            .getHostApplicationItf().get_me()
                                            .getService_provider_flag())
                                    .equals(friendInfo.getUser_tel())) {
                                friendInfo.setUser_online(2); // 运营商变为在线
                            } else if (friendInfo.getTopic_tome() != null && !friendInfo.getTopic_tome().isEmpty()) {
                                //查询用户在线状态
                                CheckOLNotification checkOfNf = new CheckOLNotification();
                                checkOfNf.setClient_version(HostInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                                checkOfNf.setNotify_type(1012);
                                checkOfNf.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                                checkOfNf.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                                checkOfNf.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                                if (BluetoothConnectManager.getInstance().getConnectionState() == 3) {
                                    checkOfNf.setDev_status("xjb");
                                }
                                HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
                                        friendInfo.getTopic_tome(), checkOfNf);
                                HostInterfaceManager.getHostApplicationItf().addOfflineList("" + friendInfo.getFriend_id());
                            } else {
                                friendInfo.setUser_online(1); // 联系人变为离线
                            }

                            // Entries whose low flag bits are not 10 or 11 go only to the host
                            // list, not the grid. Own-phone entries of type 1 or 4 go to the front
                            // of both lists. The rest are appended to both.
                            if ((friendInfo.getFriend_flag() & 0x3f) != 10 && (friendInfo.getFriend_flag() & 0x3f) != 11) {
                                finallst.add(friendInfo);
                            } else if (friendInfo.getUser_tel() != null && friendInfo.getUser_tel().equals(
                                    HostInterfaceManager.getHostApplicationItf()
                                            .get_me().getUser_tel())
                                    && (friendInfo.getUser_type() == 1 || friendInfo
                                    .getUser_type() == 4)) { // 插入第一位
                                newlst.add(0, friendInfo);
                                finallst.add(0, friendInfo);
                            } else {
                                newlst.add(friendInfo);
                                finallst.add(friendInfo);
                            }

                            // Each emergency entry with a matching friend id is given the fresh
                            // FriendInfo. The list is written back to preferences on every
                            // iteration.
                            for (EmergentFriendBean em : emergentLst) {
                                if (em.getFriendId() == friendInfo.getFriend_id()) {
                                    em.setFriendInfo(friendInfo);
                                }
                            }

                            PreferenceUtil.getInstance().setString(
                                    HostInterfaceManager.getHostApplicationItf()
                                            .get_me().getId()
                                            + "emlst",
                                    JsonUtils.objectToJson(emergentLst));

                            if ((friendInfo.getFriend_flag() & 0x3f) == 30)
                                isShared = true;
                        }
                    }

                    try {
                        // The host list now holds the entries hidden from the grid as well. The
                        // 5000 ms offline timer runs after the topic queries are sent.
                        HostInterfaceManager.getHostApplicationItf().set_friendList(finallst);
                        HostInterfaceManager.getHostApplicationItf().setOfflineTimer(5000);
                        Log.e("sub", "retlst:" + friendInfolst.size() + ":newlst:" + newlst.size() +
                                ":friendInfoList:" + finallst.size());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (isShared) {// 如果有新增的联系人
                        initRevFriendShared();
                    } else {
                        tv_new_friend.setVisibility(View.GONE);
                    }

                    // Runs on every response. It first drops emergency entries whose friend now
                    // has low flag bits 50, the value the delete flow writes.
                    if (emergentLst.size() >= 0) {
                        for (FriendInfo fi : finallst) {
                            if ((fi.getFriend_flag() & 0x3f) == 50) {
                                EmergentFriendBean findem = null;
                                for (EmergentFriendBean eFriend : emergentLst) {
                                    if (eFriend.getFriendId() == fi.getFriend_id()) {
                                        findem = eFriend;
                                        break;
                                    }
                                }
                                if (findem != null)
                                    emergentLst.remove(findem);
                            }
                        }

                        // With no emergency entry left, the first grid entry that has the user's
                        // own phone and is not type 2 becomes the default. It is marked as the
                        // service when its friend id is -2.
                        if (emergentLst.size() == 0) {
                            for (FriendInfo fi : newlst) {
                                if (fi.getUser_type() == 2 || fi.getUser_tel() == null
                                        || !fi.getUser_tel().equals(
                                        HostInterfaceManager
                                                .getHostApplicationItf()
                                                .get_me().getUser_tel()))
                                    continue;

                                EmergentFriendBean defEmFriend = new EmergentFriendBean();
                                defEmFriend.setFriendId(fi.getFriend_id());
                                defEmFriend.setFriendInfo(fi);
                                if (fi.getFriend_id() == -2) {
                                    defEmFriend.setService(true);
                                } else {
                                    defEmFriend.setService(false);
                                }
                                emergentLst.add(defEmFriend);

                                break;
                            }
                        }
                        PreferenceUtil.getInstance().setString(
                                HostInterfaceManager.getHostApplicationItf()
                                        .get_me().getId()
                                        + "emlst",
                                JsonUtils.objectToJson(emergentLst));
                    }

                    Log.e("sub", "notifyDataChanged1");
                    // Called while holding the lock; the reentrant lock lets its runnable take the
                    // lock again if it runs on this thread.
                    notifyDataChanged();
                } finally {
                    friendlst_lock.unlock();
                }
            }
            Log.w("sub", "更新联系人成功");
        }
    };

    /**
     * True when the low six flag bits are 11 or 21. For example 0x95 (149) gives 21, so true; 0x8A
     * (138) gives 10, so false.
     */
    private boolean isAutoAswer(FriendInfo friend) {
        return ((friend.getFriend_flag() & 0x3f) == 11 || (friend.getFriend_flag() & 0x3f) == 21);
    }

    /**
     * Calls the first grid entry whose phone equals the given text; no match does nothing.
     */
    public void searchAndCall(String name) {
        int i = 0;
        FriendInfo findfi = null;
        for (i = 0; i < newlst.size(); i++) {
            FriendInfo fi = newlst.get(i);
            if (fi.getUser_tel() != null && fi.getUser_tel().equals(name)) {
                findfi = fi;
                break;
            }
        }
        if (findfi != null) {
            CommonUtils.startCallFragment(findfi);
        }

    }


    /**
     * Calls the first grid entry whose user name equals the given text, ignoring aliases; no match
     * does nothing.
     */
    public void searchAndCallByName(String dialname) {
        int i = 0;
        FriendInfo findfi = null;
        for (i = 0; i < newlst.size(); i++) {
            FriendInfo fi = newlst.get(i);
            if (fi.getUser_name() != null && fi.getUser_name().equals(dialname)) {
                findfi = fi;
                break;
            }
        }
        if (findfi != null) {
            CommonUtils.startCallFragment(findfi);
        }

    }

    /**
     * A non-zero id is compared with getId, not the friend id. With id 0, each entry's display
     * name (alias, else user name, else phone) is compared with the given name. The first match is
     * called.
     */
    public void searchAndCallByTianMao(long friendId, String friendName) {
        int i = 0;
        FriendInfo findfi = null;
        String nameString = null;
        for (i = 0; i < newlst.size(); i++) {
            FriendInfo fi = newlst.get(i);
            if (friendId != 0) {
                if (fi.getId() == friendId) {
                    findfi = fi;
                    break;
                }
            } else {
                nameString = fi.getFriend_alias_name() != null ? fi.getFriend_alias_name() : fi.getUser_name() != null ? fi
                        .getUser_name() : fi.getUser_tel();
                if (nameString.equals(friendName)) {
                    findfi = fi;
                    break;
                }
            }
        }
        if (findfi != null) {
            CommonUtils.startCallFragment(findfi);
        }

    }

    int cancelCount = 0;

    /**
     * Maps remote-control keys. Back is consumed, so the screen cannot be left with it; every
     * other key reaches the base handler after any action here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toastMsg("back--->");
                return true;
            // Two presses of 0 send the task to the back. The first shows a warning; the count is
            // reset only by the second press, so other keys in between do not restart it.
            case KeyEvent.KEYCODE_0:
                toastMsg("0--->");
                cancelCount++;
                if (cancelCount == 1) {
                    HostInterfaceManager.getHostApplicationItf().toast(
                            ResourceStrings.getString(R.string.again_pressing_to_exit));
                    HostInterfaceManager.getHostApplicationItf().addlog(
                            ResourceStrings.getString(R.string.again_pressing_to_exit));
                } else if (cancelCount == 2) {
                    cancelCount = 0;
                    getOwner().moveTaskToBack(true);
                }
                break;
            // Keys 1 to 6 call grid entries 0 to 5 when that many exist, clearing "serivcecall"
            // first as a tap does.
            case KeyEvent.KEYCODE_1:
                toastMsg("1--->");
                if (newlst.size() > 0) {
                    FriendInfo fi = newlst.get(0);
                    try {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                .remove("serivcecall");
                    } catch (Exception ex) {

                    }
                    CommonUtils.startCallFragment(fi);
                }
                break;
            case KeyEvent.KEYCODE_2:
                toastMsg("2--->");
                if (newlst.size() > 1) {
                    FriendInfo fi = newlst.get(1);
                    try {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                .remove("serivcecall");
                    } catch (Exception ex) {

                    }
                    CommonUtils.startCallFragment(fi);
                }
                break;
            case KeyEvent.KEYCODE_3:
                toastMsg("3--->");
                if (newlst.size() > 2) {
                    FriendInfo fi = newlst.get(2);
                    try {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                .remove("serivcecall");
                    } catch (Exception ex) {

                    }
                    CommonUtils.startCallFragment(fi);
                }
                break;
            case KeyEvent.KEYCODE_4:
                toastMsg("4--->");
                if (newlst.size() > 3) {
                    FriendInfo fi = newlst.get(3);
                    try {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                .remove("serivcecall");
                    } catch (Exception ex) {

                    }
                    CommonUtils.startCallFragment(fi);
                }
                break;
            case KeyEvent.KEYCODE_5:
                toastMsg("5--->");
                if (newlst.size() > 4) {
                    FriendInfo fi = newlst.get(4);
                    try {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                .remove("serivcecall");
                    } catch (Exception ex) {

                    }
                    CommonUtils.startCallFragment(fi);
                }
                break;
            case KeyEvent.KEYCODE_6:
                toastMsg("6--->");
                if (newlst.size() > 5) {
                    FriendInfo fi = newlst.get(5);
                    try {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                .remove("serivcecall");
                    } catch (Exception ex) {

                    }
                    CommonUtils.startCallFragment(fi);
                }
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
            // Enter or center confirms whichever BindDeviceDialog is showing, mode 0 before mode
            // 1.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                toastMsg("enter--->");
                if (jhNoBlueToothLoginDialog0 != null && jhNoBlueToothLoginDialog0.isShowing()) {
                    jhNoBlueToothLoginDialog0.confirmInput(0);
                } else if (jhNoBlueToothLoginDialog1 != null && jhNoBlueToothLoginDialog1.isShowing()) {
                    jhNoBlueToothLoginDialog1.confirmInput(1);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    toastMsg("down--->");
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                toastMsg("up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                toastMsg("left--->");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                toastMsg("right--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                toastMsg("page down--->");
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                toastMsg("page up--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                toastMsg("info--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                toastMsg("setting--->");
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                toastMsg("voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                toastMsg("voice down--->");
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void toastMsg(String msg) {

    }

    /**
     * Closes the Bluetooth search dialog if it is showing; otherwise only the log line is written.
     */
    public void hideSearchBleDialog() {
        HostInterfaceManager.getHostApplicationItf().addlog("hideSearchBleDialog...");
        if (searchBlueToothDialog != null && searchBlueToothDialog.isShowing())
            searchBlueToothDialog.dismiss();

    }

    /**
     * Closes a showing BindDeviceDialog when the fragment stops; only one is closed, mode 0 first.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (jhNoBlueToothLoginDialog0 != null && jhNoBlueToothLoginDialog0.isShowing())
            jhNoBlueToothLoginDialog0.dismiss();
        else if (jhNoBlueToothLoginDialog1 != null && jhNoBlueToothLoginDialog1.isShowing())
            jhNoBlueToothLoginDialog1.dismiss();
    }

    /**
     * With "noble" set, the device icon is made invisible and no animation starts. Otherwise, on
     * the UI thread and unless the state is 7 (USB), the icon spins with the searching image, the
     * tips line shows, and device_state becomes search.
     */
    @Override
    public void startSearching() {
        if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
            iv_xjb.setVisibility(View.INVISIBLE);
        } else
            getOwner().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (BluetoothConnectManager.getInstance().getConnectionState() == 7)
                        return;

                    mRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    mRotate.setDuration(ROTATE_ANIM_DURATION);
                    mRotate.setFillAfter(true);
                    mRotate.setRepeatCount(3000);

                    iv_xjb.setImageResource(R.drawable.pic_xjb_searching);
                    iv_xjb.clearAnimation();
                    iv_xjb.startAnimation(mRotate);
                    device_state = DEVICE_STATE_SEARCH;
                    tv_tips.setVisibility(View.VISIBLE);
                    setIvXjbVisiable();
                }
            });
    }

    /**
     * Acts only while the icon has an animation. It clears the animation and hides the tips line
     * on the UI thread.
     */
    @Override
    public void stopSearching() {
        if (iv_xjb.getAnimation() != null) {
            getOwner().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    iv_xjb.clearAnimation();
                    tv_tips.setVisibility(View.GONE);
                }
            });

        }

    }

    /**
     * Switches the icon to connected once per state change and clears the tips. An open search
     * dialog is told to show the connected device.
     */
    @Override
    public void connected() {
        if (device_state != DEVICE_STATE_BIND) {
            getOwner().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                iv_xjb.setImageResource(R.drawable.icon2x);
                device_state = DEVICE_STATE_BIND;
                tv_tips.setText("");
                tv_tips.setVisibility(View.GONE);
                if (searchBlueToothDialog != null)
                    searchBlueToothDialog.showConnectedDevice();
            }
            });

        }
    }

    /**
     * Switches the icon to the disconnected image once per state change.
     */
    @Override
    public void disconnected() {
        if (device_state != DEVICE_STATE_UNBIND) {
            getOwner().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    iv_xjb.setImageResource(R.drawable.pic_xjbao);
                    device_state = DEVICE_STATE_UNBIND;
                }
            });
        }
    }

    /**
     * Refreshes the user's status. It runs on the first call (l_refreshtime 0) or when this
     * fragment is on top. Without a user it starts updateListView, which logs in. A user with
     * online value 1 has the grid rebuilt locally with every friend offline; otherwise the network
     * refresh runs. It also saves ids to storage and, under tvdev, fetches VIP info.
     */
    @Override
    public void refreshMystatus() {
        if (l_refreshtime == 0 || FragmentController.getInstance().currentTag != null
                && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
            HostInterfaceManager.getHostApplicationItf().addlog("refreshMystatus");
            if (!isOnshown)
                return;
            if (HostInterfaceManager.getHostApplicationItf().get_me() == null) {
                updateListView();
                return;
            }
            CommonUtils.uploadWDList();
            HostInterfaceManager.getHostApplicationItf().addlog("runOnUiThread");
            getOwner().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The name label and ring icon are updated only when isOnstart is true.
                    if (!isOnstart)
                        return;
                    if (functionCode.length() > 0) {
                        tv_name.setText(functionCode + " " + HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
                    } else {
                        NBFunctionCodeInfo codeinfo = new NBFunctionCodeInfo();
                        codeinfo.setCodeType(1);//功能码
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest",
                                "codeinfo", codeinfo, handler_bind_code);
                    }
                    if (PreferenceUtil.getInstance().getCallringring()) {
                        iv_ring.setImageResource(R.drawable.pic_ring);
                    } else {
                        iv_ring.setImageResource(R.drawable.pic_mute);
                    }
                }
            });
            // The medication reminder is fetched once; its reply is stored under
            // "medication_remind", and an error pops the top fragment.
            if (isfrist) {
                ResultCallback medicationHandler = new ResultCallback() {

                    @Override
                    public void onError(int arg0) {
                        FragmentSwitcher.popFragment();
                    }

                    @Override
                    public void processMessage(String s) {
                        PreferenceUtil.getInstance().setString("medication_remind", s);
                    }
                };
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getMedication", null, null, medicationHandler);
                isfrist = false;
            }
            // With the user's online value at 1, every friend is marked offline and newlst is
            // rebuilt from the host list without a request. Only entries with low flag bits 10 or
            // 11 are kept, and own-phone entries go to the front. Reconnection then starts.
            if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_online() == 1) {
                HostInterfaceManager.getHostApplicationItf().setAllFriendOffline();
                List<FriendInfo> retlst = HostInterfaceManager.getHostApplicationItf().get_friendList();
                friendlst_lock.lock();
                try {
                    newlst.clear();
                    for (FriendInfo friendInfo : retlst) {
                        if ((friendInfo.getFriend_flag() & 0x3f) != 10 && (friendInfo.getFriend_flag() & 0x3f) != 11) {
                            continue;
                        }
                        if (friendInfo.getUser_tel()
                                .equals(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel())) {
                            newlst.add(0, friendInfo);
                            continue;
                        }
                        newlst.add(friendInfo);
                    }
                    // The start image is hidden as soon as there is at least one entry to show.
                    if (newlst.size() > 0) {
                        getOwner().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                iv_first_home.setVisibility(View.GONE);
                                BitmapTool.clearImage(iv_first_home);
                            }
                        });
                    }
                } finally {
                    friendlst_lock.unlock();
                }
                Log.e("sub", "notifyDataChanged2");
                notifyDataChanged();
                HostInterfaceManager.getHostNetItf().startReconnect(false);
            } else {
                // Any other online value refreshes through the network and hides the network tips.
                updateListView();
                CommonUtils.showOrHideNetTips(false);
            }
            // The service provider flag and user id are written as text files for other readers of
            // shared storage; failures are only logged.
            if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
                try {
                    savaFileToSD("" + HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag());
                    savaUseIDFileToSD("" + HostInterfaceManager.getHostApplicationItf().get_me().getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Under tvdev the VIP info reply is written to storage as received; failures are
            // ignored.
            if (CommonUtils.judgeFunction("tvdev")) {
                PeopleVipInfoGetParam param = new PeopleVipInfoGetParam();
                param.setPeopleId(HostInterfaceManager.getHostApplicationItf().get_me().getPeople_id());
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getpeoplevipinfo", "encodeInfo", param,
                        new ResultCallback() {

                            @Override
                            public void processMessage(String s) {
                                Log.e("sub", "GET_PEOPLE_VIP_INFO_URL=" + s);
                                try {
                                    savaVIPFileToSD(s);
                                } catch (Exception ex) {
                                }
                            }

                            @Override
                            public void onError(int arg0) {
                            }
                        });
            }
        }
    }

    /**
     * Resetting l_refreshtime makes refreshMystatus run whatever fragment is on top and lets
     * updateListView bypass its 200 ms window.
     */
    @Override
    public void refreshMystatusforce() {
        l_refreshtime = 0;
        refreshMystatus();
    }

    /**
     * Handles the long-press menu by position, following the order built in onItemClick. It reads
     * the friend id from "curfriend" and looks the entry up in the host list. The menu is closed
     * at the end, or at the start for cases that may return early.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:// 历史
                    FragmentController.getInstance().chgFragment(MasterHistoryFragment.class.getName());
                    bottomDialog.dismiss();
                    break;
                case 1:// 视频
                    try {
                        // The stored id is unboxed from the global map. Cases 1 to 3 wrap the
                        // lookup in try, so a missing value or failed call is swallowed and the
                        // menu still closes.
                        long curfriend = (long) HostInterfaceManager.getHostApplicationItf()
                                .getGlobalMap().get("curfriend");
                        FriendInfo curInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(
                                curfriend);
                        try {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                    .remove("serivcecall");
                        } catch (Exception ex) {
                        }
                        CommonUtils.startCallFragmentOrSendSMS(curInfo);
                    } catch (Exception e) {
                    }
                    bottomDialog.dismiss();
                    break;
                case 2:    // 语音
                    try {
                        long curfriend = (long) HostInterfaceManager.getHostApplicationItf()
                                .getGlobalMap().get("curfriend");
                        FriendInfo curInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(
                                curfriend);
                        try {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                                    .remove("serivcecall");
                        } catch (Exception ex) {
                        }
                        // "isAudioCall" set to "1" is the only difference from the video case.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("isAudioCall", "1");
                        CommonUtils.startCallFragmentOrSendSMS(curInfo);
                    } catch (Exception e) {
                    }
                    bottomDialog.dismiss();
                    break;
                // Toggles auto-answer. The menu is closed first because the branches below may
                // return.
                case 3:// 接通
                    bottomDialog.dismiss();
                    try {
                        long curfriend = (long) HostInterfaceManager.getHostApplicationItf()
                                .getGlobalMap().get("curfriend");
                        FriendInfo curInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(
                                curfriend);


                        if (curInfo.getUser_type() == 1
                                && curInfo
                                .getUser_tel()
                                .equals(String.valueOf(HostInterfaceManager
                                        .getHostApplicationItf().get_me()
                                        .getService_provider_flag()))) {// 运营商
                            // For the operator entry the setting is local: the "isASAutoAnswer"
                            // preference flips between "0" and "1" and the grid is rebuilt.
                            if (PreferenceUtil.getInstance().getString("isASAutoAnswer", "0").equals("0"))
                                PreferenceUtil.getInstance().setString("isASAutoAnswer", "1");
                            else
                                PreferenceUtil.getInstance().setString("isASAutoAnswer", "0");
                            changeListOnly();
                        } else {
                            // An entry with the user's own phone cannot change its answer mode and
                            // only gets a toast.
                            if (TextUtils.equals(curInfo.getUser_tel(), HostInterfaceManager.getHostApplicationItf().get_me()
                                    .getUser_tel())) {
                                // 家庭端
                                HostInterfaceManager.getHostApplicationItf().toast(
                                        ResourceStrings.getString(R.string.cannot_cancel_auto_answer));
                                return;
                            }


                            if (TextUtils.equals(curInfo.getUser_tel(), HostInterfaceManager.getHostApplicationItf().get_me()
                                    .getUser_tel())) {
                                // 家庭端
                                HostInterfaceManager.getHostApplicationItf().toast(
                                        ResourceStrings.getString(R.string.cannot_cancel_auto_answer));
                                return;
                            }

                            // 在 10（手动接听）与 11（自动接听）之间切换
                            int isASAutoAnswer = 0;
                            // Toggles between 10 (manual) and 11 (auto) and keeps the high bits.
                            // 0x8B (139) becomes (139 & ~0x3f) | 0xa = 128 | 10 = 138, and 138
                            // becomes 139. Any other low value is sent as 0.
                            if ((curInfo.getFriend_flag() & 0x3f) == 10)
                                isASAutoAnswer = (curInfo.getFriend_flag() & ~0x3f) | 0xb;
                            else if ((curInfo.getFriend_flag() & 0x3f) == 11)
                                isASAutoAnswer = (curInfo.getFriend_flag() & ~0x3f) | 0xa;

                            C2SMethod.setAutoAswer(curInfo, isASAutoAnswer);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        L.e("家庭端设置是否自动接通异常,Exception :" + ex.toString());
                    }
                    break;
                // With onebutton, position 4 is the one-key call. For the -2 entry the first real
                // entry in newlst takes the flag with result 0; any other entry is sent with
                // result 1. On success refreshMystatus redraws the grid.
                case 4://一键呼叫
                    if (CommonUtils.judgeFunction("onebutton")) {
                        long curfriend = (long) HostInterfaceManager.getHostApplicationItf()
                                .getGlobalMap().get("curfriend");
                        FriendInfo curInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(
                                curfriend);
                        FriendFlagBean friendInfo = new FriendFlagBean();
                        friendInfo.setFriend_id(curInfo.getFriend_id());
                        friendInfo.setFlag_type(128);//一键呼叫
                        if (curInfo.getFriend_id() == -2) {
                            List<FriendInfo> lst = newlst;
                            if (lst != null && lst.size() > 0) {
                                for (FriendInfo fi : lst) {
                                    if (fi.getFriend_id() != -2) {
                                        friendInfo.setFriend_id(fi.getFriend_id());
                                        break;
                                    }
                                }
                            }
                            friendInfo.setFlag_result(0);
                        } else {
                            friendInfo.setFlag_result(1);
                        }
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/updateFlag", "friendInfo",
                                friendInfo, new ResultCallback() {
                                    @Override
                                    public void processMessage(String s) {
                                        Log.e("sub", "UPDATE_USER_FRIEND_FLAG_URL=" + s);
                                        HostInterfaceManager.getHostApplicationItf().toast("设置一键呼叫成功！");
                                        refreshMystatus();
                                    }

                                    @Override
                                    public void onError(int errcode) {
                                        Log.e("sub", "UPDATE_USER_FRIEND_FLAG_URL onError=" + errcode);
                                        HostInterfaceManager.getHostApplicationItf().toast("设置一键呼叫失败~");
                                    }
                                });
                    } else {
                        // Without onebutton, position 4 is the delete item, so this repeats case
                        // 5.
                        bottomDialog.dismiss();
                        final ErrorDialog errorDialog = CommonUtils.showDialog(
                                ResourceStrings.getString(R.string.delete_ecp) + "?");
                        errorDialog.setOkClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // 删除confirm
                                errorDialog.dismiss();
                                long curfriend = (long) HostInterfaceManager.getHostApplicationItf()
                                        .getGlobalMap().get("curfriend");
                                // The virtual service entry has no server record. Deleting it only
                                // stores "noneedKF" as "1", which stops relationhandler adding it
                                // and updateListView requesting operators.
                                if (curfriend == Long.valueOf("-2"))//添加的虚拟客服
                                {
                                    PreferenceUtil.getInstance().setString("noneedKF", "1");
                                    updateListView();
                                } else {
                                    final FriendInfo f = HostInterfaceManager.getHostApplicationItf()
                                            .get_friendById(curfriend);
                                    ResultCallback handle = new ResultCallback() {

                                        @Override
                                        public void processMessage(String s) {
                                            if (f == null) {
                                                return;
                                            }

                                            // After the server removes the relation, the local
                                            // entry gets flag 50, is saved in the host list and
                                            // the friend is notified with type 1028. The contact
                                            // view then rebuilds through changeListOnly.
                                            // relationhandler also drops emergency entries for
                                            // flag 50.
                                            f.setFriend_flag(50);
                                            HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(f);

                                            GetFriendNotification msg = new GetFriendNotification();
                                            // 发送给好友删除了他
                                            List<FriendInfo> relalst = HostInterfaceManager
                                                    .getHostApplicationItf().get_friendList();
                                            msg.setFriendInfoList(relalst);
                                            msg.setNotify_type(1028);
                                            C2CMethod.send("" + f.getFriend_id(), msg);

                                            // The view is found through the global map rather than
                                            // this instance, so whichever contact view is
                                            // registered is the one refreshed.
                                            if (HostInterfaceManager.getHostApplicationItf()
                                                    .getGlobalMap().get("contactview") != null && HostInterfaceManager.getHostApplicationItf()
                                                    .getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                                                ContactListUIItf contactView = (ContactListUIItf) HostInterfaceManager
                                                        .getHostApplicationItf().getGlobalMap()
                                                        .get("contactview");
                                                contactView.changeListOnly();
                                            }
                                            FragmentSwitcher.popFragment();
                                            HostInterfaceManager.getHostApplicationItf().toast(
                                                    ResourceStrings.getString(R.string.remove_success));

                                        }

                                        @Override
                                        public void onError(int arg0) {
                                            HostInterfaceManager.getHostApplicationItf().toast(
                                                    ResourceStrings.getString(R.string.remove_fail));
                                            FragmentSwitcher.popFragment();
                                        }
                                    };
                                    FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.removing_linkman));

                                    RelationInfo delrelation = new RelationInfo();
                                    delrelation.setFriend_id(f.getFriend_id());

                                    HostInterfaceManager.getHostNetItf().c2s_cmd(
                                            "/app/relation/delfriend", "relationinfo", delrelation, handle);

                                }
                            }
                        });
                    }
                    break;
                // Position 5 exists only with onebutton on and an entry that has a delete item;
                // the flow matches the delete branch of case 4.
                case 5://删除
                    bottomDialog.dismiss();

                    final ErrorDialog errorDialog = CommonUtils.showDialog(
                            ResourceStrings.getString(R.string.delete_ecp) + "?");
                    errorDialog.setOkClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 删除confirm
                            errorDialog.dismiss();
                            long curfriend = (long) HostInterfaceManager.getHostApplicationItf()
                                    .getGlobalMap().get("curfriend");
                            if (curfriend == Long.valueOf("-2"))//添加的虚拟客服
                            {
                                PreferenceUtil.getInstance().setString("noneedKF", "1");
                                updateListView();
                            } else {
                                final FriendInfo f = HostInterfaceManager.getHostApplicationItf().get_friendById(
                                        curfriend);
                                ResultCallback handle = new ResultCallback() {

                                    @Override
                                    public void processMessage(String s) {
                                        if (f == null) {
                                            return;
                                        }

                                        f.setFriend_flag(50);
                                        HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(f);

                                        GetFriendNotification msg = new GetFriendNotification();
                                        // 发送给好友删除了他
                                        List<FriendInfo> relalst = HostInterfaceManager
                                                .getHostApplicationItf().get_friendList();
                                        msg.setFriendInfoList(relalst);
                                        msg.setNotify_type(1028);
                                        C2CMethod.send("" + f.getFriend_id(), msg);

                                        if (HostInterfaceManager.getHostApplicationItf()
                                                .getGlobalMap().get("contactview") != null && HostInterfaceManager.getHostApplicationItf()
                                                .getGlobalMap().get("contactview") instanceof ContactListUIItf) {
                                            ContactListUIItf contactView = (ContactListUIItf) HostInterfaceManager
                                                    .getHostApplicationItf().getGlobalMap()
                                                    .get("contactview");
                                            contactView.changeListOnly();
                                        }
                                        FragmentSwitcher.popFragment();
                                        HostInterfaceManager.getHostApplicationItf().toast(
                                                ResourceStrings.getString(R.string.remove_success));

                                    }

                                    @Override
                                    public void onError(int arg0) {
                                        HostInterfaceManager.getHostApplicationItf().toast(
                                                ResourceStrings.getString(R.string.remove_fail));
                                        FragmentSwitcher.popFragment();
                                    }
                                };
                                FragmentSwitcher.showFragment(ResourceStrings.getString(R.string.removing_linkman));

                                RelationInfo delrelation = new RelationInfo();
                                delrelation.setFriend_id(f.getFriend_id());

                                HostInterfaceManager.getHostNetItf().c2s_cmd(
                                        "/app/relation/delfriend", "relationinfo", delrelation, handle);

                            }
                        }
                    });

                    break;
            }
            // Closing again here is harmless for the cases that already did it and covers those
            // that did not.
            bottomDialog.dismiss();
        }

    };

    /**
     * Closes the long-press menu if it is showing.
     */
    public void disMissBtmDialog() {
        if (bottomDialog != null && bottomDialog.isShowing())
            bottomDialog.dismiss();
    }

    /**
     * Grid area in pixels, set in onShow before the list is drawn; fillviewByFriend divides it by
     * the column count.
     */
    private int gridview_height = 0;
    private int gridview_width = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Results are forwarded to the real-name pager, which started the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        RealNamePager.getInstances().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copy of the "isBindViewShow" global value set by relationhandler; a missing value counts as
     * false.
     */
    Boolean isBindViewShow = false;

    /**
     * Disables or enables the main controls while the bind panel is up. Each view is checked for
     * null because the bind panel's views exist only after showBindView has bound them.
     */
    private void setViewClickable(boolean isClickable) {
        try {
            if (tv_clock != null)
                tv_clock.setClickable(isClickable);
            if (llyt_subcontact_name != null)
                llyt_subcontact_name.setClickable(isClickable);
            if (tv_message != null)
                tv_message.setClickable(isClickable);
            if (my_grid_view != null)
                my_grid_view.setEnabled(isClickable);
            if (btn_bind_yl != null)
                btn_bind_yl.setClickable(isClickable);
            if (kefu_pic != null)
                kefu_pic.setClickable(isClickable);
        } catch (Exception e) {
        }

    }

    /**
     * Shows or hides the bind panel according to "isBindViewShow". While shown, it picks the
     * landscape or portrait panel, binds its views once, requests the code and the experience
     * list, and disables the main controls. While hidden, it restores the main tips view and
     * re-enables the controls. The panel's button listeners are attached on every call.
     */
    public void showBindView() {
        isBindViewShow = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
        if (isBindViewShow == null)
            isBindViewShow = false;
        //未绑定运营服务商,显示绑定界面
        if (isBindViewShow) {
            LinearLayout bindBg = null;
            if ("landscape".equals(PreferenceUtil.getInstance()
                    .getString("screenOrientation", "portrait"))) {
                ll_sub_bind_land_bg.setVisibility(View.VISIBLE);
                ll_sub_bind_bg.setVisibility(View.GONE);
                bindBg = ll_sub_bind_land_bg;
            } else {
                ll_sub_bind_land_bg.setVisibility(View.GONE);
                ll_sub_bind_bg.setVisibility(View.VISIBLE);
                bindBg = ll_sub_bind_bg;
            }

            // Under tvdev the device bind dialog in mode 1 is opened unless one is already
            // showing.
            if (CommonUtils.judgeFunction("tvdev")) {
                if (jhNoBlueToothLoginDialog1 == null || !jhNoBlueToothLoginDialog1.isShowing()) {
                    jhNoBlueToothLoginDialog1 = new BindDeviceDialog(FragmentController.getInstance().getOwner(), 1);
                    jhNoBlueToothLoginDialog1.show();
                }
            }
            Log.e("sub", "isInitView=" + isInitView);
            if (isInitView) {
                im_qr = (ImageView) bindBg.findViewById(R.id.im_sub_firstuse_qr);
                tv_code = (TextView) bindBg.findViewById(R.id.tv_sub_firstuse_code);
                // tv_tips now points at the panel's tips view, so showTips and the Bluetooth
                // callbacks write there until the panel is hidden.
                tv_tips = (TextView) bindBg.findViewById(R.id.tv_tips);
                btn_bind_yl = (TextView) V.f(bindBg, R.id.btn_bind_yl);
                // nobindmechanism hides the bind button, keeping its space, and gives the screen a
                // plain dark background.
                if (CommonUtils.judgeFunction("nobindmechanism")) {
                    btn_bind_yl.setVisibility(View.INVISIBLE);
                    rl_sub_contact.setBackgroundColor
                            (Color.parseColor("#36393c"));
                } else {
                    btn_bind_yl.setVisibility(View.VISIBLE);
                }
                kefu_pic = (CircleImageView) V.f(bindBg, R.id.kefu_pic);
                tv_tips.setVisibility(View.GONE);
                tv_code.setText("");
                tv_code.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBFunctionCodeInfo codeinfo = new NBFunctionCodeInfo();
                        codeinfo.setCodeType(1);//功能码
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest",
                                "codeinfo", codeinfo, handler);
                    }
                });
                //获取绑定码信息
                NBFunctionCodeInfo codeinfo = new NBFunctionCodeInfo();
                codeinfo.setCodeType(1);//功能码
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncoderequest",
                        "codeinfo", codeinfo, handler);
                //绑定二维码
                BindQRInfo qrInfo = new BindQRInfo();
                // The QR image encodes the JSON of a BindQRInfo holding the user's own topic.
                qrInfo.setTopic(HostInterfaceManager.getHostApplicationItf().get_me()
                        .getTopic_tome());
                BitmapTool.createQRImage(JsonUtils.objectToJson(qrInfo), im_qr);

                // The experience handler goes on to the friend list, which can call this method
                // again. isInitView set just below keeps that second call from repeating these
                // requests.
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/getexperiencexjb", null, null, experienceHander);

                isInitView = false;

            }

            setViewClickable(false);
        } else {
            if (CommonUtils.judgeFunction("tvdev")) {
                if (jhNoBlueToothLoginDialog1 != null && jhNoBlueToothLoginDialog1.isShowing()) {
                    jhNoBlueToothLoginDialog1.dismiss();
                }
            }

            if (CommonUtils.judgeFunction("amhg"))
                rl_sub_contact.setBackgroundResource(R.drawable.amhg_bg);
            ll_sub_bind_land_bg.setVisibility(View.GONE);
            ll_sub_bind_bg.setVisibility(View.GONE);
            // The main layout's tips view is restored because showing the panel had redirected the
            // field.
            tv_tips = (TextView) _layout.findViewById(R.id.tv_tips);
            tv_tips.setVisibility(View.GONE);
            setViewClickable(true);
        }
        // With Bluetooth off the bind dialog opens in mode 1; otherwise the QR screen opens.
        if (btn_bind_yl != null)
            btn_bind_yl.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!BluetoothConnectManager.getInstance().bluetoothLink.isEnabled()) {
                        noBlueToothLoginDialog = new BindDialog(FragmentController.getInstance().getOwner(), 1);
                        noBlueToothLoginDialog.show();
                    } else {
                        FragmentController.getInstance().chgFragment(SubGetQrFragment.class.getName());
                    }
                }
            });

        // The service avatar calls the entry set by checkOnlineExp when there is one. Otherwise it
        // calls the first stored experience entry, if any.
        if (kefu_pic != null)
            kefu_pic.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (experienceInfo != null) {
                        CommonUtils.startCallFragment(experienceInfo);
                    } else {
                        @SuppressWarnings("unchecked")
                        List<FriendInfo> explst = (List<FriendInfo>) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("experienceList");
                        if (explst != null && explst.size() > 0) {
                            CommonUtils.startCallFragment(explst.get(0));
                        }
                    }
                }
            });
    }

    /**
     * Entry chosen by checkOnlineExp; the bind panel's avatar calls it before falling back to the
     * stored experience list.
     */
    private FriendInfo experienceInfo = null;
    /**
     * Handles the experience service list and then always requests the friend list. Error codes 9,
     * 4 and 12 go straight to the friend list; other errors rerun onShow after 200 ms.
     */
    ResultCallback experienceHander = new ResultCallback() {

        @Override
        public void onError(int arg0) {
            if (arg0 == 9 || arg0 == 4 || arg0 == 12) {
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, relationhandler);
            } else {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onShow();
                    }
                }, 200);

            }
        }

        @Override
        public void processMessage(String s) {
            if(isFinished())        //界面被释放了
                return;

            if (s != null) {
                FriendListResult retlst = JsonUtils.jsonToBean(s,
                        FriendListResult.class);

                List<FriendInfo> explst = retlst.getFriendlst();
                if (explst != null && explst.size() > 0) {
                    // If the user is in the list, the stored experience list is removed and the
                    // friend list is requested at once, skipping the labelling below.
                    for (int i = 0; i < explst.size(); i++) {
                        if (explst.get(i).getFriend_id() == HostInterfaceManager.getHostApplicationItf()
                                .get_me().getId()) {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("experienceList");
                            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, relationhandler);
                            return;
                        }
                        // Entries are labelled with the video-service text, the second and later
                        // ones with their number appended. Three entries give the text, the text
                        // plus 2, and the text plus 3. Each gets flag 10 and an empty phone.
                        if (i == 0) {
                            explst.get(i).setFriend_alias_name(ResourceStrings.getString(R.string.video_service_));
                        } else {
                            explst.get(i).setFriend_alias_name(
                                    ResourceStrings.getString(R.string.video_service_) + (i + 1));
                        }
                        explst.get(i).setFriend_flag(10);
                        explst.get(i).setUser_tel("");
                    }
                    //设置 客服头像
                    if (kefu_pic != null) {
                        // amhg uses its fixed head picture. Otherwise the first entry's photo is
                        // loaded from the user's image server when set. A null first entry returns
                        // before the list is stored and before the friend list is requested.
                        if (CommonUtils.judgeFunction("amhg")) {
                            kefu_pic.setImageResource(R.drawable.head_pic_amhg);
                        } else {
                            if (explst.get(0) == null) {
                                return;
                            }
                            if (explst.get(0).getUser_photo() != null) {
                                String user_photo = "http://"
                                        + HostInterfaceManager.getHostApplicationItf().get_me()
                                        .getImage_server_ip()
                                        + explst.get(0).getUser_photo();
                                ImageMethod.loadKFResize256(FragmentController.getInstance().getOwner(), user_photo, kefu_pic);
                            }
                        }
                    }
                    // Each entry with a topic gets the same online query as a friend and joins the
                    // offline list; others are set offline.
                    for (int i = 0; i < explst.size(); i++) {
                        FriendInfo friendInfo = explst.get(i);
                        if (friendInfo.getTopic_tome() != null && !friendInfo.getTopic_tome().isEmpty()) {
                            //查询用户在线状态
                            CheckOLNotification checkOfNf = new CheckOLNotification();
                            checkOfNf.setClient_version(HostInterfaceManager.getHostApplicationItf().get_me().getClient_version());
                            checkOfNf.setNotify_type(1012);
                            checkOfNf.setUid(HostInterfaceManager.getHostApplicationItf().get_me().getId());
                            checkOfNf.setTopic_tome(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                            checkOfNf.setTopic_aboutme(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_aboutme());
                            if (BluetoothConnectManager.getInstance().getConnectionState() == 3) {
                                checkOfNf.setDev_status("xjb");
                            }
                            HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
                                    friendInfo.getTopic_tome(), checkOfNf);
                            HostInterfaceManager.getHostApplicationItf().addOfflineList("" + friendInfo.getFriend_id());
                        } else {
                            friendInfo.setUser_online(1); // 联系人变为离线
                        }
                    }
                    // Stored for the avatar click in showBindView and for other readers of the
                    // global map.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("experienceList", explst);

                }
            }
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/getfriend", null, null, relationhandler);
        }
    };

    /**
     * Read by the runnable in refreshMystatus; nothing in this class sets it.
     */
    boolean isOnstart = false;

    /**
     * Detaches the Bluetooth listener and removes this instance from "contactview", so later calls
     * to those entries no longer reach a destroyed view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BluetoothMsgHandler.attachListener(null);
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
    }

    /**
     * With "noble" set to "1" the device icon is kept invisible; otherwise it is shown.
     */
    public void setIvXjbVisiable() {
        if (PreferenceUtil.getInstance().getString("noble", "").equals("1")) {
            iv_xjb.setVisibility(View.INVISIBLE);
        } else
            iv_xjb.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only while the USB icon is visible. It hides the USB icon and shows the device icon in
     * its disconnected image.
     */
    public void setUSBIconGone() {
        if (iv_usb.getVisibility() == View.VISIBLE) {
            Log.e("debug", "setUSBIconGone............");
            iv_usb.setVisibility(View.GONE);
            iv_xjb.setVisibility(View.VISIBLE);
            iv_xjb.setImageResource(R.drawable.pic_xjbao);
        }
    }

    /**
     * On the UI thread, reads "usbDeviceTypeFlag" from the global map. When present, the device
     * icon stops animating and is hidden. A flag of 0x31 shows the USB icon with usb_icon, and
     * 0x30 with pic_xjb_ok. Any other present value leaves the USB icon unchanged.
     */
    public void showDeviceStates() {
        getOwner().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Object usbDeviceType = HostInterfaceManager.getHostApplicationItf().getGlobalMap()
                        .get("usbDeviceTypeFlag");
                if (usbDeviceType != null) {
                    iv_xjb.clearAnimation();
                    if (iv_xjb.getVisibility() == View.VISIBLE)
                        iv_xjb.setVisibility(View.INVISIBLE);

                    int flag = (Integer) usbDeviceType;

                    if (flag == 0x31) {
                        iv_usb.setVisibility(View.VISIBLE);
                        iv_usb.setImageResource(R.drawable.usb_icon);
                        iv_xjb.setVisibility(View.INVISIBLE);
                    } else if (flag == 0x30) {
                        iv_usb.setVisibility(View.VISIBLE);
                        iv_usb.setImageResource(R.drawable.pic_xjb_ok);
                        iv_xjb.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });
    }

    /**
     * Moves the pager to page 1 if it exists; errors are only logged.
     */
    public void changeViewpager1() {
        try {
            if (my_view_pager != null)
                my_view_pager.setCurrentItem(1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves the pager back to page 0, the contact grid.
     */
    public void changeViewpager0() {
        try {
            if (my_view_pager != null)
                my_view_pager.setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the service entry for the avatar click and loads its photo. Under amhg the fixed head
     * picture is used instead. A null entry is stored but loads nothing.
     */
    public void checkOnlineExp(FriendInfo kf) {
        experienceInfo = kf;
        if (kefu_pic != null) {
            if (CommonUtils.judgeFunction("amhg")) {
                kefu_pic.setImageResource(R.drawable.head_pic_amhg);
            } else {
                if (kf == null) {
                    return;
                }
                if (kf.getUser_photo() != null) {
                    String user_photo = "http://"
                            + HostInterfaceManager.getHostApplicationItf().get_me()
                            .getImage_server_ip()
                            + kf.getUser_photo();
                    ImageMethod.loadKFResize256(FragmentController.getInstance().getOwner(), user_photo, kefu_pic);
                }
            }

        }
    }

    /**
     * Serves the pager's pages from the views built in setViewPager rather than fragments.
     * viewContainter records the view added for each position so destroyItem can remove it.
     */
    public class MyFragmentPagerAdapter extends PagerAdapter {

        /**
         * Indexed by page position. add(position, view) needs every lower slot filled, which holds
         * when pages are created in order 0 to 3.
         */
        private List<View> viewContainter = new ArrayList<View>();

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Removes the recorded view for a position; a position with no record is skipped.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                if (viewContainter.size() > position) {
                    View loadview = viewContainter.get(position);
                    container.removeView(loadview);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Returns 4 with the homeviewpager feature and 1 otherwise. It also sets the dots, the
         * more button and the online entry to match on each call.
         */
        @Override
        public int getCount() {
            if (CommonUtils.judgeFunction("homeviewpager")) {
                ll_point.setVisibility(View.VISIBLE);
                iv_more.setVisibility(View.VISIBLE);
                ll_online.setVisibility(View.VISIBLE);
                return 4;
            }else {
                iv_more.setVisibility(View.GONE);
                ll_point.setVisibility(View.GONE);
                ll_online.setVisibility(View.GONE);
                return 1;
            }

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Maps a position to its view, replaces the recorded view for that slot, and adds it to
         * the container. A failed add is only logged. Positions above 3 return null.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View loadview = null;
            switch (position) {
                case 0:
                    loadview = containerViewContactList;
                    if (viewContainter.size() > 0) {
                        viewContainter.remove(0);
                    }
                    viewContainter.add(0, loadview);

                    try {
                        container.addView(loadview);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    loadview = containerViewHealthSign;
                    if (viewContainter.size() > 1) {
                        viewContainter.remove(1);
                    }
                    viewContainter.add(1, loadview);
                    try {
                        container.addView(loadview);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    loadview = containerViewHealthPlan;
                    if (viewContainter.size() > 2) {
                        viewContainter.remove(2);
                    }
                    viewContainter.add(2, loadview);
                    try {
                        container.addView(loadview);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    // Page 3 shows the health archives only when WDSTATUS is 1, and the real-name
                    // form otherwise. getRealNameStatus rebuilds the adapter when the status turns
                    // to 1, so this runs again.
                    int anInt = Integer.parseInt(PreferenceUtil.getInstance().getString("WDSTATUS", "0"));
                    if (anInt == 1) {
                        loadview = containerViewHeathArchives;
                    } else {
                        loadview = containerViewRealName;
                    }
                    if (viewContainter.size() > 3) {
                        viewContainter.remove(3);
                    }
                    viewContainter.add(3, loadview);
                    try {
                        container.addView(loadview);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }


            return loadview;
        }
    }

    // 新相册tips
    public void tipsAlbum(LinkedList<MsgInfo> piclist) {
        // Shows the album badge and appends the new messages only while the badge view exists,
        // then removes "picList" from the global map.
        if (tv_sub_contact_album != null) {
            tv_sub_contact_album.setVisibility(View.VISIBLE);
            newpicList.addAll(piclist);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("picList");
        }
    }

    public void clearNewPicList() {
        newpicList.clear();
    }

    /**
     * Toggles the more menu. A second call dismisses it, clears the field and removes "picList".
     * Each menu item closes the menu before moving the pager or opening a screen. The medication
     * item opens its screen; the others move to pages 3, 2 and 1 or open the doctor, booking,
     * record and assessment screens.
     */
    public void showPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.dismiss();
            popupWindow = null;
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("picList");
            return;
        }
        View contentView = LayoutInflater.from(getOwner()).inflate(R.layout.popupwindow_more, null);
        TextView healthArchives = (TextView) V.f(contentView, R.id.tv_archives);
        TextView healthMonitor = (TextView) V.f(contentView, R.id.tv_monitor);
        TextView onlineConsult = (TextView) V.f(contentView, R.id.tv_consult);
        TextView onlineReservation = (TextView) V.f(contentView, R.id.tv_registration);
        TextView reservationRecord = (TextView) V.f(contentView, R.id.tv_record);
        TextView healthAssessment = (TextView) V.f(contentView, R.id.tv_assess);
        TextView healthSuggest = (TextView) V.f(contentView, R.id.tv_suggest);
        TextView drugUse = (TextView) V.f(contentView, R.id.tv_drugusereminding);
        drugUse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                FragmentController.getInstance().chgFragment(SubMedicationFragment.class.getName());
            }
        });
        // A background drawable is set so outside taps can close the menu.
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Clearing the field on dismiss makes the next call create a new menu instead of
        // dismissing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        // The menu drops below the more button, 60 pixels to the left and 20 down.
        popupWindow.showAsDropDown(iv_more, -60, 20);
        healthArchives.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without real-name status 1 a toast is shown, but the pager still moves to page
                // 3, where the real-name form is shown.
                if (Integer.parseInt(PreferenceUtil.getInstance().getString("WDSTATUS", "0")) != 1) {
                    Toast.makeText(getOwner(), "请先完成实名认证", Toast.LENGTH_SHORT).show();
                }
                my_view_pager.setCurrentItem(3);
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        healthSuggest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                my_view_pager.setCurrentItem(2);
            }
        });
        healthMonitor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                my_view_pager.setCurrentItem(1);
            }
        });
        onlineConsult.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                FragmentController.getInstance().chgFragment(OnlinedDoctorFragment.class.getName());
            }
        });
        onlineReservation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                FragmentController.getInstance().chgFragment(OnlineBookingFragment.class.getName());
            }
        });
        reservationRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                FragmentController.getInstance().chgFragment(BookingRecordFragment.class.getName());
            }
        });
        healthAssessment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                popupWindow = null;
                FragmentController.getInstance().chgFragment(HealthAssessFragment.class.getName());
            }
        });

    }

    /**
     * Shows the bottom bar; onShow calls it after closing a leftover menu.
     */
    public void showBtmButton() {
        rl_btm_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bottom bar while the long-press menu is open.
     */
    public void hideBtmButton() {
        rl_btm_layout.setVisibility(View.GONE);
    }

    /**
     * Writes the text to serviceProviderFlag.txt in a ui folder under QMCoreApi's parent name on
     * external storage, replacing any earlier content. Without mounted storage it only shows a
     * toast.
     */
    public void savaFileToSD(String content) throws IOException {
        String dirName = QMCoreApi.getParentFileName() + "/ui";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dirPath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + dirName;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // mkdir creates only the last folder, so the parent folder must already exist for
                // the write to succeed.
                dir.mkdir();
            }
            FileOutputStream output = new FileOutputStream(dirPath + "/serviceProviderFlag.txt");
            output.write(content.getBytes());
            output.close();
        } else {
            Toast.makeText(getOwner(), "SD卡不存在或者不可读写", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as savaFileToSD but writes appinfo.txt.
     */
    public void savaUseIDFileToSD(String content) throws IOException {
        String dirName = QMCoreApi.getParentFileName() + "/ui";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dirPath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + dirName;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            FileOutputStream output = new FileOutputStream(dirPath + "/appinfo.txt");
            output.write(content.getBytes());
            output.close();
        } else {
            Toast.makeText(getOwner(), "SD卡不存在或者不可读写", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as savaFileToSD but writes vipinfo.txt.
     */
    public void savaVIPFileToSD(String content) throws IOException {
        String dirName = QMCoreApi.getParentFileName() + "/ui";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dirPath = Environment.getExternalStorageDirectory().getCanonicalPath() + "/" + dirName;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            FileOutputStream output = new FileOutputStream(dirPath + "/vipinfo.txt");
            output.write(content.getBytes());
            output.close();
        } else {
            Toast.makeText(getOwner(), "SD卡不存在或者不可读写", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set by the wdmj login check in updateListView; nothing in this class reads it.
     */
    private boolean wdNeedLogin = true;

    /**
     * Fetches the real-name status and stores it in WDSTATUS, with its message in RNMSG. The
     * reply's two meta values are passed to FullwayEncrypter.decode and the result is parsed as
     * RealNameInfo. A status other than 1 reloads the real-name pager. Status 1 rebuilds the pager
     * adapter so page 3 shows the archives.
     */
    public void getRealNameStatus() {

        // Reset to "0" before the request, so the status reads as not verified until a reply is
        // stored; an error leaves it at "0".
        PreferenceUtil.getInstance().setString("WDSTATUS", "0");
        InterfaceMethodManager.certificateStatus(new NetCallBack() {
            @Override
            public void onError(int code) {
                Log.d("InterfaceMethodManager", code + "");
            }

            @Override
            public void processMessage(int status, String responeResult) {
                String fullway = HtmlUtils.getMetaFromHtmlByName(responeResult,
                        "fullway:keywords");
                String fullencryToken = HtmlUtils
                        .getMetaFromHtmlByName(responeResult, "fullway:token");
                new FullwayEncrypter();

                String decode = FullwayEncrypter.decode(fullway, fullencryToken);
                Log.e("sub", "certificateStatus=" + decode);
                realNameInfo = JsonUtils.jsonToBean(decode, RealNameInfo.class);
                // Any failure reading the parsed info stores "0", so the check below sees a
                // number.
                try {
                    Log.d("realNameInfo", realNameInfo.getInfo().getStatus() + "");
                    PreferenceUtil.getInstance().setString("RNMSG", realNameInfo.getInfo().getMsg());
                    PreferenceUtil.getInstance().setString("WDSTATUS", String.valueOf(realNameInfo.getInfo().getStatus()));
                } catch (Exception ex) {
                    PreferenceUtil.getInstance().setString("WDSTATUS", "0");
                }
                String anInt = PreferenceUtil.getInstance().getString("WDSTATUS", "");
                if (anInt == null || anInt.equals(""))
                    return;
                if (Integer.parseInt(anInt) != 1) {
                    RealNamePager.getInstances().initData();
                } else {
                    // Views are removed and a new adapter set so every page, page 3 above all, is
                    // created again from the updated WDSTATUS.
                    my_view_pager.removeAllViews(); //清除所有ui
                    myFragmentPagerAdapter = new MyFragmentPagerAdapter();
                    my_view_pager.setAdapter(myFragmentPagerAdapter);
                }

            }
        });
    }
}
