/*
 * Builds the master settings screen, whose back controls and rows open other pages through
 * FragmentController, and whose exit link raises an action sheet. The sheet is created at the end
 * of initView. Its item listener is a field that exists from construction and handles two choices:
 * log out, which clears host session state and opens the login page, or exit the app. The sheet is
 * closed after any choice, and again when the view is destroyed if it is still showing.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.InitPluginService;
import com.renbenix.plugin.substitute.common.C2SMethod;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.SaveFlowFragment;
import com.renbenix.plugin.substitute.base.ScreenSetFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;

import java.util.ArrayList;

public class MasterSettingFragment2 extends BaseFragment {
    private ImageView backImage;
    private TextView backText;
    /**
     * Replaced on every initView and null until the first view is built, which is why the exit
     * click and both dismiss paths check it.
     */
    protected ActionSheetDialog actionSheet;

    /**
     * Closes the sheet only when it exists and is on screen, so it can be called at any time.
     */
    public void dismissActionSheet() {
        if (actionSheet != null && actionSheet.isShowing()) {
            actionSheet.dismiss();
        }
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_setting3, container, false);
        backImage = V.f(rootView, R.id.iv_back);
        backText = V.f(rootView, R.id.tv_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // 界面设置
        RelativeLayout subSettingRL = (RelativeLayout) rootView.findViewById(R.id.rl_subsetting_screen);
        subSettingRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(ScreenSetFragment.class.getName());
            }
        });
        TextView screenTxt = (TextView) rootView.findViewById(R.id.tv_subsetting_screen);
        // Read once while the view is built. The default is portrait, and only the exact value
        // "landscape" gives the horizontal label, so a missing or any other value shows vertical.
        String orientation = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
        if ("landscape".equals(orientation)) {
            screenTxt.setText(ResourceStrings.getString(R.string.horizontal));
        } else {
            screenTxt.setText(ResourceStrings.getString(R.string.vertical));
        }
        // 省流量
        RelativeLayout sflowRL = (RelativeLayout) rootView.findViewById(R.id.rl_mastersetting_saveflow);
        sflowRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(SaveFlowFragment.class.getName());
            }
        });

        // 高级设置
        RelativeLayout MasterSettingAdvancedLL = (RelativeLayout) rootView.findViewById(R.id.rl_master_setting_advanced_setup);
        MasterSettingAdvancedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(AdvancedSetupFragment.class.getName());
            }
        });
        // 退出
        TextView exitTV = (TextView) rootView.findViewById(R.id.tv_master_exit);
        exitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is assigned further down, after this listener is registered, so the
                // check keeps an early tap from failing.
                if (actionSheet != null) {
                    actionSheet.show();
                }
            }
        });
        // Item order matters: the listener maps position 0 to log out and 1 to exit immediately,
        // so reordering this array changes what each choice does.
        actionSheet = new ActionSheetDialog(null, null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(R.string.log_out), ResourceStrings.getString(R.string.exit_immediately)}, null, getOwner(), ActionSheetDialog.DialogType.ActionSheet, actionSheetListener);
        return rootView;
    }

    /**
     * Created with the fragment, before any view exists; it reads actionSheet only when an item is
     * clicked.
     */
    ItemClickListener actionSheetListener = new ItemClickListener() {

        @Override
        public void onItemClick(Object item, int position) {
            switch (position) {
                case 0:

                    // Users of category 4 get a busy-status call first. This test runs before
                    // set_me(null) below clears the current user. The empty callback ignores the
                    // result, and the call is not waited for.
                    if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
                        C2SMethod.setBusyStatus(new ResultCallback() {
                            @Override
                            public void onError(int retCode) {

                            }

                            public void processMessage(String message) {

                            }
                        });
                    }


                    // The login flag and current user are cleared, and the logout command is sent
                    // before the connection is closed.
                    PreferenceUtil.getInstance().setIsLogin(false);
                    HostInterfaceManager.getHostApplicationItf().set_me(null);
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
                    HostInterfaceManager.getHostNetItf().closeConnetion();
                    // Resets plugin start-up state, drops the fragments, and removes the
                    // "contactview", "long" and "lat" entries and the friend list, so the next
                    // login starts without this user's data.
                    InitPluginService.actionState = InitPluginService.initialActionState;
                    FragmentController.getInstance().removeAll();
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("contactview");
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("long");
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("lat");
                    HostInterfaceManager.getHostApplicationItf().set_friendList(new ArrayList<>());
                    // Opened only after removeAll has cleared the earlier fragments.
                    FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
                    break;

                case 1:

                    if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
                        C2SMethod.setBusyStatus(new ResultCallback() {
                            @Override
                            public void onError(int retCode) {

                            }

                            public void processMessage(String message) {

                            }
                        });
                    }

                    // Exit goes straight to the host after the optional busy-status call. It skips
                    // the cleanup of case 0, so the login flag and current user are left as they
                    // were.
                    HostInterfaceManager.getHostApplicationItf().exit();

                    break;

                default:
                    break;
            }
            // Runs for every position, including unknown ones, so the sheet closes whatever was
            // chosen.
            actionSheet.dismiss();

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a sheet left open so it does not outlive the views it was shown over.
        if (actionSheet != null && actionSheet.isShowing()) {
            actionSheet.dismiss();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public String getRealName() {
        return "MasterSetting3";
    }
}
