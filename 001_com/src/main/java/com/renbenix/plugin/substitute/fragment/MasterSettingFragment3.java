/*
 * Builds the master settings screen: it inflates one layout, fills in the current user's avatar,
 * name and phone from the host application interface, and wires each row to a navigation request
 * on FragmentController. Several rows are shown or hidden by CommonUtils.judgeFunction flags, and
 * the order row also depends on the user's category and bind type. The logout/exit action sheet is
 * built at the end of initView, opened by the exit text and handled by menuClickListener.
 * photoSelector exists only after the avatar is tapped, and it later receives activity results.
 * Update checks are handed to the host together with updateHandler, which opens a progress dialog
 * on code 0, moves the bar on other codes and closes the dialog on 101.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.InitPluginService;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.fragment.sub.SubAlbumFragment;
import com.renbenix.plugin.substitute.base.AboutFragment;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.CommentFragment;
import com.renbenix.plugin.substitute.base.ModifyUserNameFragment;
import com.renbenix.plugin.substitute.base.MyInfoFragment;
import com.renbenix.plugin.substitute.base.MyOrderFragment;
import com.renbenix.plugin.substitute.base.SaveFlowFragment;
import com.renbenix.plugin.substitute.base.ScreenSetFragment;
import com.renbenix.plugin.substitute.base.WebShowFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.photo.AvatarSelector;
import com.renbenix.plugin.substitute.photo.PhotoSelector;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

public class MasterSettingFragment3 extends BaseFragment 
{
    /**
     * Kept as a field so onShow can reload the picture when the screen is shown again and the
     * avatar picker can write into it.
     */
    CircleImageView avatarView;
    /**
     * Kept as a field so onShow can refresh the name, for example after the rename screen returns.
     */
    TextView nameText;
    private LinearLayout serviceLayout;

    /**
     * Stays null until the avatar is first tapped; each tap replaces it with a new AvatarSelector.
     */
    PhotoSelector photoSelector;

    /**
     * 关闭菜单的popup
     */
    public void dismissPopups() 
    {
        // 关闭菜单的popup
        if (actionSheet != null) 
        {
            // The sheet is dismissed only while it is visible.
            if (actionSheet.isShowing())
                actionSheet.dismiss();
        }
        // Unlike the action sheet, the selector is dismissed without checking whether it is
        // showing.
        if (photoSelector != null) 
        {
            photoSelector.dismiss();
        }
    }

    /**
     * Built once per initView; the exit text shows it only when it is non-null.
     */
    protected ActionSheetDialog actionSheet;

    // 切换账号
    ItemClickListener menuClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object bundles, int position) 
        {

            // Positions follow the order of the item array passed to the ActionSheetDialog in
            // initView: 0 is log out and 1 is exit immediately.
            switch (position) 
            {
                // Logging out clears the login flag and the current user, sends the logout
                // command, closes the connection, resets the plugin action state, empties the
                // fragment stack and three global-map entries, and only then requests the login
                // screen.
                case 0:
                    PreferenceUtil.getInstance().setIsLogin(false);
                    HostInterfaceManager.getHostApplicationItf().set_me(null);
                    // Sent with null payload and null callback, so the reply is not awaited before
                    // the connection is closed on the next line.
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
                    HostInterfaceManager.getHostNetItf().closeConnetion();
                    InitPluginService.actionState = InitPluginService.initialActionState;
                    FragmentController.getInstance().removeAll();
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("long");
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("lat");

                    FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                    break;
                case 1:
                    HostInterfaceManager.getHostApplicationItf().exit();
                    break;
            }
            // Runs for every position, so the sheet closes after either choice.
            actionSheet.dismiss();
        }
    };

    /**
     * 布局文件
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View masterSettingLayout = inflater.inflate(R.layout.fragment_master_setting, container, false);


        //新功能界面
        serviceLayout = V.f(masterSettingLayout, R.id.service_no_need);
        // Here a true flag hides the layout, the opposite sense to the donation flag further down.
        String appname = "serviceapp";
        boolean serviceJudge = CommonUtils.judgeFunction(appname);
        if (serviceJudge) {
            serviceLayout.setVisibility(View.GONE);
        } else {
            serviceLayout.setVisibility(View.VISIBLE);
        }

        ImageView back = (ImageView) masterSettingLayout.findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        avatarView = (CircleImageView) masterSettingLayout.findViewById(R.id.civ_mastersetting_myphoto);
        AvatarImageLoader.loadUserPhoto(avatarView, HostInterfaceManager.getHostApplicationItf().get_me());
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new selector is created on each tap and stored in the field, so
                // onActivityResult and dismissPopups reach the most recent one.
                photoSelector = new AvatarSelector(getOwner(), avatarView);
                photoSelector.openPicker("");
            }
        });

        // 捐赠
        RelativeLayout donation = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_mastersetting_donation);
        donation.setOnClickListener(new android.view.View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                FragmentController.getInstance().chgFragment(DonationFragment.class.getName());
            }
        });
        // The donation row is visible only when the "donation" function is enabled; otherwise it
        // is removed from the layout with GONE.
        if (CommonUtils.judgeFunction("donation"))
        {
            donation.setVisibility(View.VISIBLE);
        }
        else
        {
            donation.setVisibility(View.GONE);
        }

        nameText = (TextView) masterSettingLayout.findViewById(R.id.tv_mastersetting_myname);
        // The name is set only when both the host interface and the current user exist; otherwise
        // the text keeps its layout default.
        if(HostInterfaceManager.getHostApplicationItf() != null && HostInterfaceManager.getHostApplicationItf().get_me() != null){
            nameText.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        }
        // A user with no name gets the not_named string instead of an empty label.
        if(HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() == null){
            nameText.setText(ResourceStrings.get(R.string.not_named));
        }
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment(ModifyUserNameFragment.class.getName());
            }
        });
        TextView phoneNum = (TextView) masterSettingLayout.findViewById(R.id.tv_mastersetting_myphonenum);
        // Any exception here, such as a null current user, is caught and printed, and the phone
        // field keeps its inflated text.
        try 
        {
            phoneNum.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        // 相册
        RelativeLayout album = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_mastersetting_album);
        album.setOnClickListener(new OnlyClickListener() 
        {
            @Override
            protected void onlyClick(View v) 
            {
                Bundle bundle = new Bundle();
                // The album screen is opened with an empty bundle.
                FragmentController.getInstance().chgFragment(SubAlbumFragment.class.getName(), bundle);
            }
        });

        // 横竖屏切换
        RelativeLayout rl_subsetting_screen = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_subsetting_screen);
        rl_subsetting_screen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) 
            {
                FragmentController.getInstance().chgFragment(ScreenSetFragment.class.getName());
            }
        });
        TextView tv_subsetting_screen = (TextView) masterSettingLayout.findViewById(R.id.tv_subsetting_screen);
        // Defaults to "portrait"; any stored value other than exactly "landscape", unknown values
        // included, shows the vertical label.
        String screenOrientationStr = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
        if ("landscape".equals(screenOrientationStr))
        {
            tv_subsetting_screen.setText(ResourceStrings.get(R.string.horizontal));
        }
        else
        {
            tv_subsetting_screen.setText(ResourceStrings.get(R.string.vertical));
        }

        // 我的信息
        RelativeLayout myinfo = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_mastersetting_myinfo);
        myinfo.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(MyInfoFragment.class.getName());
            }
        });
        // Read once; if it is null, the whole visibility block below is skipped and the order row
        // and its divider keep their layout visibility.
        UserInfo myinfo_a = HostInterfaceManager.getHostApplicationItf().get_me();
        // 我的订单
        RelativeLayout myorder = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_mastersetting_order);
        myorder.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                FragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());
            }
        });
        View lineView = masterSettingLayout.findViewById(R.id.line_s);
        if (myinfo_a != null) {
            // Only categories 0 and 1 reach the bind-type check. For example, category 1 with bind
            // type 1 and no "noshop" flag shows the order row and divider, while category 2 hides
            // both.
            if (myinfo_a.getUser_category() == 1 || myinfo_a.getUser_category() == 0) {
                // This reads the current user from the host again instead of using myinfo_a.
                if (HostInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) // 企业管理员.购买
                {
                    if (CommonUtils.judgeFunction("noshop")) 
                    {
                        lineView.setVisibility(View.GONE);
                        myorder.setVisibility(View.GONE);
                    }
                    else
                    {
                        lineView.setVisibility(View.VISIBLE);
                        myorder.setVisibility(View.VISIBLE);
                    }
                } else // 不是企业管理员
                {
                    lineView.setVisibility(View.GONE);
                    myorder.setVisibility(View.GONE);
                }

            }
            else
            {
                // 其他用户（包括老人手机）
                lineView.setVisibility(View.GONE);
                myorder.setVisibility(View.GONE);
            }
        }

        // 流量管理
        RelativeLayout rl_mastersetting_saveflow = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_mastersetting_saveflow);
        rl_mastersetting_saveflow.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(SaveFlowFragment.class.getName());
            }
        });

        // 退出登录
        TextView exit = (TextView) masterSettingLayout.findViewById(R.id.tv_master_exit);
        exit.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                // Guards against a click arriving before the sheet is built at the end of
                // initView.
                if(actionSheet != null) 
                {
                    actionSheet.show();
                }
            }

        });

        // 评价
        RelativeLayout comment = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_master_setting_comment);
        comment.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                FragmentController.getInstance().chgFragment(CommentFragment.class.getName());
            }
        });

        // 邀请好友
        RelativeLayout invitefriends = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_mastersetting_invitecode);
        invitefriends.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
                FragmentController.getInstance().chgFragment(InviteCodeFragment.class.getName());
            }
        });

        // 关于
        RelativeLayout aboutus = (RelativeLayout) masterSettingLayout.findViewById(R.id.tv_mastersetting_aboutus);
        aboutus.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                FragmentController.getInstance().chgFragment(AboutFragment.class.getName());
            }
        });

        // 检测更新
        RelativeLayout checkupdate = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_master_setting_checkupdate);
        checkupdate.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Clearing the bar makes the next code 0 message build a fresh dialog for this
                // check.
                progressBar = null;
                // The host reports the state of the check by sending messages to updateHandler.
                HostInterfaceManager.getHostApplicationItf().hostMethod("check_main_update",null,updateHandler);
            }
        });

        // 购物
        RelativeLayout shop = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_mastersetting_shop);
        shop.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                Bundle b = new Bundle();
                // Web pages are opened by passing the URL and title under "webUrl" and "webTitle"
                // to WebShowFragment; the question, version and introduction rows below do the
                // same.
                b.putString("webUrl", getString(R.string.str_url_buy));
                b.putString("webTitle", ResourceStrings.get(R.string.hardware_store));
                FragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), b);
            }
        });

        // 问题
        RelativeLayout question = (RelativeLayout) masterSettingLayout.findViewById(R.id.tv_mastersetting_help);
        question.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                Bundle b = new Bundle();
                b.putString("webUrl", getString(R.string.str_url_que));
                b.putString("webTitle", ResourceStrings.get(R.string.common_question));
                FragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), b);
            }
        });
        
        // 版本特性特性
        RelativeLayout versiondes = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_master_setting_versiondescribe);
        versiondes.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                Bundle b = new Bundle();
                b.putString("webUrl", getString(R.string.str_url_ver));
                b.putString("webTitle", ResourceStrings.get(R.string.new_version_info));
                FragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), b);
            }
        });

        // 高级设置
        RelativeLayout advancedSetup = (RelativeLayout) masterSettingLayout.findViewById(R.id.rl_master_setting_advanced_setup);
        advancedSetup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentController.getInstance().chgFragment(AdvancedSetupFragment.class.getName());
            }
        });

        // 功能介绍界面
        RelativeLayout introduction = (RelativeLayout) masterSettingLayout.findViewById(R.id.tv_mastersetting_intro);
        introduction.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("webUrl", getString(R.string.str_url_fun));
                b.putString("webTitle", ResourceStrings.get(R.string.function_information));
                FragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), b);
            }
        });
        LinearLayout explain = (LinearLayout) masterSettingLayout.findViewById(R.id.ll_explain_1);
        String rqcodeAppName = "noexplain";
        // A true "noexplain" flag hides the explanation block; otherwise it is forced visible.
        boolean rqCodeSetJudge = CommonUtils.judgeFunction(rqcodeAppName);
        if (rqCodeSetJudge) {
            explain.setVisibility(View.GONE);
        } else {
            explain.setVisibility(View.VISIBLE);
        }

        // The array order fixes the positions that menuClickListener switches on, so reordering it
        // changes which action each item runs.
        actionSheet = new ActionSheetDialog(null, null, ResourceStrings.get(R.string.cancel_), new String[]{ResourceStrings.get(R.string.log_out), ResourceStrings.get(R.string.exit_immediately)}, null,
                getOwner(), ActionSheetDialog.DialogType.ActionSheet, menuClickListener);
        LinearLayout amhgLayout = (LinearLayout) V.f(masterSettingLayout, R.id.ll_amhg_gone);
        String amhgName = "amhg";
        boolean jugde = CommonUtils.judgeFunction(amhgName);
        // The layout is hidden only when the flag is on; otherwise it keeps the visibility set in
        // the layout file.
        if (jugde) {
            amhgLayout.setVisibility(View.GONE);
        }

        return masterSettingLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All activity results are forwarded to the selector created by the most recent avatar
        // tap.
        photoSelector.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set only when code 0 builds the update dialog; the progress branch of the handler writes
     * into it.
     */
    private ProgressBar progressBar;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment, so messages from the host are handled on that thread.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 starts the update, 101 means a local package exists, and every other value
            // is taken as a progress value. For example, what = 42 sets the bar to 42.
            if (msg.what == 0) // 开始更新
            {
                // Repeated code 0 messages do not stack dialogs while the bar from an earlier one
                // is still held.
                if (progressBar == null) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
                    builder.setTitle(ResourceStrings.get(R.string.updating));

                    View v = LayoutInflater.from(getOwner()).inflate(
                            R.layout.download_process, null);

                    // ProgressBar
                    progressBar = (ProgressBar) v.findViewById(R.id.update_progress);

                    builder.setView(v);

                    builder.setNegativeButton(ResourceStrings.get(R.string.cancel_), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling closes the dialog and asks the host to stop the update.
                            HostInterfaceManager.getHostApplicationItf().hostMethod("cancel_update", null, null);
                        }
                    });

                    updateDialog = builder.create();
                    // Not cancelable, so only the cancel button or a 101 message closes it.
                    updateDialog.setCancelable(false);
                    updateDialog.show();
                }
            } else if (msg.what == 101) // 本地有更新包
            {
                // Guarded because a 101 message can arrive before any dialog has been built.
                if (updateDialog != null)
                    updateDialog.dismiss();
            } else // 进度条
            {
                progressBar.setProgress(msg.what);
            }
        }
    };
    private Dialog updateDialog;
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Closes the action sheet so it does not outlive the view it was opened from.
        if(actionSheet != null && actionSheet.isShowing()){
            actionSheet.dismiss();
        }
    }
    @Override
    public String getRealName() {
        // Returns the fixed identifier "MasterSetting" for this screen.
        return "MasterSetting";
    }

    @Override
    public void onShow() {
        // Runs each time the screen is shown again, refreshing the name and avatar that other
        // screens may have changed.
        super.onShow();
        if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
            nameText.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
            // The not_named text overwrites the null name set just above.
            if(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() == null)
                nameText.setText(ResourceStrings.get(R.string.not_named));
        }
        AvatarImageLoader.loadUserPhoto(avatarView, HostInterfaceManager.getHostApplicationItf().get_me());
    }
}
