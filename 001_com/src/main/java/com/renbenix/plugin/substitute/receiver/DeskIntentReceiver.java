/*
 * Routes desk broadcasts, keyed by the fragmentName extra, into page switches, replies through
 * CommonUtils.sendBdcastToDesk, call handling and camera turn commands. request.call.type only
 * schedules a delayed ring-state reply. Every other name needs a FragmentController instance. Such
 * a name may jump straight to the contact page while the bind view shows, and callService is
 * handled on its own. Otherwise the bind-operator state is sent before the name is matched against
 * a chain of page handlers, most of which first bring the host to the front.
 */
package com.renbenix.plugin.substitute.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.MultiMediaFragment;
import com.renbenix.plugin.substitute.base.MyInfoFragment;
import com.renbenix.plugin.substitute.bluetooth.connect.FirmwareCommands;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.fragment.sub.AddEmergencyToolFragment;
import com.renbenix.plugin.substitute.fragment.sub.JHSubtituteSettingFragment;
import com.renbenix.plugin.substitute.fragment.sub.LocalTimerFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubContactFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubLedFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubMedicationFragment;
import com.renbenix.plugin.substitute.fragment.sub.SubShop;
import com.renbenix.plugin.substitute.fragment.sub.SubtituteSettingFragment;
import com.renbenix.plugin.substitute.fragment.sub.album.AlbumFragment;
import com.renbenix.plugin.substitute.navigation.NavFragmentController;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

public class DeskIntentReceiver extends BroadcastReceiver {

    /**
     * Created on the thread that builds the receiver, so it posts to that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Reads the call-ring preference when it runs, not when it is posted, and reports it to the
     * desk as 1 or 0.
     */
    private Runnable callRingRunnable = new Runnable() {
        @Override
        public void run() {
            if (PreferenceUtil.getInstance().getCallringring()) {
                CommonUtils.sendBdcastToDesk(1, "com.obtenix.home.call.ring", "callring");
            } else {
                CommonUtils.sendBdcastToDesk(0, "com.obtenix.home.call.ring", "callring");
            }
        }
    };


    /**
     * The activity argument is ignored.
     */
    public DeskIntentReceiver(Activity activity) {
    }

    /**
     * Asks the host to come to the front only while it reports being in the background.
     */
    private void bringToForeground() {
        if (HostInterfaceManager.getHostApplicationItf().isBackground()) {
            HostInterfaceManager.getHostApplicationItf().toForegrand();
        }
    }

    /**
     * If bit 0 of the current user's option is set, it only sends message type 7 to the desk.
     * Otherwise it brings the host forward and calls callKefu. For example, option 3 takes the
     * first path and option 2 takes the second.
     */
    private void handleCallRequest() {
        if ((HostInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x00000001) == 1) {
            CommonUtils.sendBdcastToDesk(7, "com.obtenix.home.receive.msg", "msgType");
        } else {
            bringToForeground();
            CommonUtils.callKefu();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Each optional extra is read in its own try block. A throw keeps the empty-string
        // default, while an absent extra gives null, so later checks test both.
        String fragmentName = intent.getStringExtra("fragmentName");
        String name = "";
        try {
            name = intent.getStringExtra("name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String phoneNum = "";
        try {
            phoneNum = intent.getStringExtra("phonenum");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String productId = "";
        try {
            productId = intent.getStringExtra("ProductID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String orientation = "";
        try {
            orientation = intent.getStringExtra("orientation");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String angle = "";
        try {
            angle = intent.getStringExtra("angle");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every broadcast is logged to the host before dispatch.
        HostInterfaceManager.getHostApplicationItf().addlog("rev broadcast:" + fragmentName);
        if (fragmentName.equals("request.call.type")) {
            // Only schedules the reply, and each such broadcast posts its own run 3 seconds later.
            handler.postDelayed(callRingRunnable, 3 * 1000);
        } else {
            Boolean fromBackground;
            if (FragmentController.getInstance() != null) {
                try {
                    // While the global isBindViewShow is true, any name opens the contact page and
                    // the rest is skipped. A non-Boolean value throws, is caught, and dispatch
                    // continues.
                    fromBackground = (Boolean) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBindViewShow");
                    if (fromBackground != null && fromBackground) {
                        bringToForeground();
                        FragmentController.getInstance().chgFragment(SubContactFragment.class.getName());
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fragmentName.equals("callService")) {
                    // A missing or empty ProductID keeps any earlier value in the global map.
                    if (productId != null && !productId.equals("")) {
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", productId);
                    }
                    HostInterfaceManager.getHostApplicationItf().addlog("ProductID=" + productId);
                    // Acts only for users with bind type 1. It returns in every case, so none of
                    // the page handlers below run.
                    if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                        handleCallRequest();
                    }
                    return;
                }

                // Sent for every name that gets this far, including request.isbind.operator and
                // back.home, which have no handling of their own below.
                if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
                    CommonUtils.sendBdcastToDesk(1, "com.obtenix.home.operator", "bindOperatorType");
                } else {
                    CommonUtils.sendBdcastToDesk(0, "com.obtenix.home.operator", "bindOperatorType");
                }

                try {
                    // Throws from a missing or non-BaseFragment current page are caught, and
                    // dispatch goes on.
                    String fragmentTag = FragmentController.getInstance().currentTag;
                    BaseFragment baseFragment = (BaseFragment) FragmentController.getInstance().getFragmentByTag(fragmentTag);

                    // Matches when the requested name contains the current page's real name; only
                    // the LED and album-show pages then reply, with types 6 and 3.
                    if (fragmentName.contains(baseFragment.getRealName())) {
                        if (fragmentName.contains("SubLedFragment")) {
                            CommonUtils.sendBdcastToDesk(6, "com.obtenix.home.receive.msg", "msgType");
                            bringToForeground();
                        } else if (fragmentName.contains("AlbumShowFragment")) {
                            CommonUtils.sendBdcastToDesk(3, "com.obtenix.home.receive.msg", "msgType");
                            bringToForeground();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is a separate check, not part of the else-if chain below, which still runs
                // afterwards.
                if (fragmentName.equals("HealthSignPager")) {
                    bringToForeground();
                    // Because && binds tighter than ||, this pops to contact when there is no tag
                    // or the tag is neither call_in nor call_out, so a call page stays.
                    if (FragmentController.getInstance().currentTag == null ||
                            !FragmentController.getInstance().currentTag.equals("call_in") &&
                                    !FragmentController.getInstance().currentTag.equals("call_out")) {
                        NavFragmentController navFragmentController = (NavFragmentController) FragmentController.getInstance();
                        navFragmentController.popToContact();
                    }
                    // Under feature wdmj, and only with the contact page current, switches its
                    // pager through changeViewpager1.
                    if (CommonUtils.judgeFunction("wdmj")) {
                        if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                            ((SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).changeViewpager1();
                        }
                    }
                }

                //养老设备设置界面
                if (fragmentName.contains("SubtituteSettingFragment")) {
                    // The chain matches by substring, so qualified class names also match and the
                    // first branch containing the text wins; a name with
                    // JHSubtituteSettingFragment lands here too. The tvdev feature picks the JH
                    // settings page, and any exception falls back to the plain one.
                    bringToForeground();
                    try {
                        if (CommonUtils.judgeFunction("tvdev")) {
                            FragmentController.getInstance().chgFragment(JHSubtituteSettingFragment.class.getName());
                        } else {
                            FragmentController.getInstance().chgFragment(SubtituteSettingFragment.class.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FragmentController.getInstance().chgFragment(SubtituteSettingFragment.class.getName());
                    }
                } else if (fragmentName.contains("AddEmergencyToolFragment")) {
                    int num1 = PreferenceUtil.getInstance().getVersionNum1();
                    int num2 = PreferenceUtil.getInstance().getVersionNum2();
                    // Joins the version parts, with num2 padded to two digits. For example, 4 and
                    // 6 give 406 and 4 and 60 give 460, so only the latter passes unless
                    // usbDeviceTypeFlag is set.
                    String num2s = (num2 < 10) ? "0" + num2 : String.valueOf(num2);
                    int num = Integer.valueOf(String.valueOf(num1) + num2s);

                    Object usbDeviceType = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag");
                    // Otherwise the request is ignored.
                    if (num >= 460 || usbDeviceType != null) {
                        bringToForeground();
                        FragmentController.getInstance().chgFragment(AddEmergencyToolFragment.class.getName());
                    }

                } else if (fragmentName.contains("SubContactFragment")) {
                    bringToForeground();

                    // Uses the same pop rule as HealthSignPager, so call pages stay.
                    if (FragmentController.getInstance().currentTag == null ||
                            !FragmentController.getInstance().currentTag.equals("call_in") &&
                                    !FragmentController.getInstance().currentTag.equals("call_out")) {
                        NavFragmentController navFragmentController = (NavFragmentController) FragmentController.getInstance();
                        navFragmentController.popToContact();
                    }
                    if (CommonUtils.judgeFunction("wdmj")) {
                        if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                            ((SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).changeViewpager0();
                        }
                    }
                    // 执行搜索联系人
                    if (phoneNum != null && !phoneNum.equals("")) {
                        // Searches run only with the contact page current. With both phonenum and
                        // name set, searchAndCall runs before searchAndCallByName.
                        if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                            ((SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).searchAndCall(phoneNum);
                        }
                    }
                    if (name != null && !name.equals("")) {
                        if (FragmentController.getInstance().currentTag != null && FragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())) {
                            ((SubContactFragment) FragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).searchAndCallByName(name);
                        }
                    }
                } else if (fragmentName.equals("Turn")) { // 执行摄像头操作，需要先有orientation
                    if (angle == null || angle.equals("")) {
                        angle = "10";  // 默认10°
                    }
                    try {
                        // Only validates the angle; a non-numeric angle such as 5x prints a stack
                        // trace and returns without moving.
                        Integer.valueOf(angle);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (orientation == null || orientation.equals("")) {
                        // 默认什么动作都不执行
                    } else {
                        // Each axis is a sign plus three zero-padded digits. For example, right
                        // with 5 gives yaw -005, and up with 30 gives pitch -030. An unrecognised
                        // orientation leaves both at +000.
                        String yaw = "+000";  //yaw指x轴，+向左，-向右
                        String pitch = "+000"; //pitch指y轴，-向上，+向下
                        if (orientation.equals("right")) {
                            yaw = "-" + String.format("%03d", Integer.valueOf(angle));
                        } else if (orientation.equals("left")) {
                            yaw = "+" + String.format("%03d", Integer.valueOf(angle));
                        } else if (orientation.equals("up")) {
                            pitch = "-" + String.format("%03d", Integer.valueOf(angle));
                        } else if (orientation.equals("down")) {
                            pitch = "+" + String.format("%03d", Integer.valueOf(angle));
                        }
                        // Sends only when an axis changed, passing the fixed byte 0x3D.
                        if (!yaw.equals("+000") || !pitch.equals("+000")) {
                            FirmwareCommands.sendAdjustAngle(yaw, pitch, (byte) 0x3D);
                        }
                    }
                } else if (fragmentName.contains("SubShop")) {
                    // The empty first branch means the shop opens only for bind type 1, and only
                    // without the noshop feature.
                    if (HostInterfaceManager.getHostApplicationItf().get_me() == null || HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() != 1) {
                    } else {
                        if (!CommonUtils.judgeFunction("noshop")) {
                            bringToForeground();
                            FragmentController.getInstance().chgFragment(SubShop.class.getName());
                        }
                    }
                } else if (fragmentName.contains("SubAlbumFragment")) {
                    bringToForeground();
                    // Sets msgfrombackground before switching to AlbumFragment, which is the page
                    // this name opens.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("msgfrombackground", true);
                    FragmentController.getInstance().chgFragment(AlbumFragment.class.getName());
                } else if (fragmentName.contains("MyinfoFragment")) { // 我的界面
                    bringToForeground();
                    FragmentController.getInstance().chgFragment(MyInfoFragment.class.getName());
                } else if (fragmentName.contains("SubLedFragment")) {
                    bringToForeground();
                    CommonUtils.sendBdcastToDesk(6, "com.obtenix.home.receive.msg", "msgType");
                    // Under amhg nothing switches, though type 6 was already sent. Otherwise a
                    // ScreenSaver value of 0, which is also the default, opens the LED page. Any
                    // other value sets needSlide and needBg and opens SubAlbumFragment.
                    if (!CommonUtils.judgeFunction("amhg")) {
                        if (PreferenceUtil.getInstance().getString("ScreenSaver", "0").equals("0")) {
                            FragmentController.getInstance().chgFragment(SubLedFragment.class.getName());
                        } else {
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needSlide", "1");
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBg", true);
                            FragmentController.getInstance().chgFragment(SubAlbumFragment.class.getName());
                        }
                    }
                } else if (fragmentName.contains("MultiMediaFragment")) { //多媒体
                    bringToForeground();
                    FragmentController.getInstance().chgFragment(MultiMediaFragment.class.getName());
                } else if (fragmentName.contains("LocalTimerFragment")) {//闹钟界面
                    bringToForeground();
                    // The medication feature swaps the timer page for the medication page.
                    if (CommonUtils.judgeFunction("medication")) {
                        FragmentController.getInstance().chgFragment(SubMedicationFragment.class.getName());
                    } else {
                        FragmentController.getInstance().chgFragment(LocalTimerFragment.class.getName());
                    }
                } else if (fragmentName.equals("request.isbind.operator")) {//查询绑定状态
                } else if (fragmentName.equals("back.home")) {//返回桌面
                }
            } else {
                // Reached for every name other than request.call.type when no controller instance
                // exists.
                Log.e("sub", "MasterFragmentController.getInstance() == null");
            }
        }
    }
}
