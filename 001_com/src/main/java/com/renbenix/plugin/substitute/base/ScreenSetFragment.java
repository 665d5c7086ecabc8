/*
 * Lets the user choose portrait or landscape, stored under "screenOrientation" with "portrait" as
 * the default. Tapping a row only changes the pending field and its check. The choice is saved
 * only when the user taps OK and picks the first item of an action sheet, after which the host
 * restarts the app. If the choice is unchanged, or another item is picked, the sheet is dismissed
 * and the screen goes back to the stored value.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ItemClickListener;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.PreferenceUtil;

public class ScreenSetFragment extends BaseFragment {

    private View rootView;
    private RelativeLayout rlScreenPortrait;
    private RelativeLayout rlScreenLandscape;
    private ImageView ivScreenPortrait;
    private ImageView ivScreenLandscape;
    private ImageView ivBack;
    private TextView tvOk;
    /**
     * The pending choice. It can differ from the stored preference until it is confirmed.
     */
    private String screenOrientation;
    private ActionSheetDialog actionSheet;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_screen_portrait:
                    screenOrientation = "portrait";
                    ivScreenPortrait.setVisibility(View.VISIBLE);
                    ivScreenLandscape.setVisibility(View.GONE);
                    break;

                case R.id.rl_screen_landscape:
                    screenOrientation = "landscape";
                    ivScreenPortrait.setVisibility(View.GONE);
                    ivScreenLandscape.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_ok:
                    // A new sheet is built on each OK tap, with a title, a cancel label and a
                    // single item. Picks are passed to itemClickListener.
                    actionSheet = new ActionSheetDialog(ResourceStrings.getString(R.string.restart_app), null, ResourceStrings.getString(R.string.cancel_), new String[]{ResourceStrings.getString(R.string.ensure)}, null, getOwner(),
                            ActionSheetDialog.DialogType.ActionSheet, itemClickListener);
                    if (actionSheet != null) {
                        actionSheet.show();
                    }
                    break;
                case R.id.iv_back:
                    FragmentController.getInstance().chgFragment("back");
                    break;
                default:
                    break;
            }
        }
    };

    ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object item, int position) {
            // Only position 0 can save. Any other position falls through to dismiss and revert.
            if (position == 0) {
                String orientation = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
                // For example, stored "portrait" and pending "landscape" saves "landscape" and
                // restarts the app. The early return skips the dismiss and revert below.
                if (!screenOrientation.equals(orientation)) {
                    PreferenceUtil.getInstance().setString("screenOrientation", screenOrientation);
                    HostInterfaceManager.getHostApplicationItf().restart(true);
                    return;
                } else {
                    HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.screen_status_no_changed));
                }
            }
            actionSheet.dismiss();
            // Reloads the stored value so that row taps not saved are dropped, then moves the
            // check to match it.
            screenOrientation = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
            if ("landscape".equals(screenOrientation)) {
                ivScreenPortrait.setVisibility(View.GONE);
                ivScreenLandscape.setVisibility(View.VISIBLE);
            } else {
                ivScreenPortrait.setVisibility(View.VISIBLE);
                ivScreenLandscape.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Must run after rootView is inflated and before initView, which changes the check images
     * found here.
     */
    private void findView() {
        rlScreenPortrait = (RelativeLayout) rootView.findViewById(R.id.rl_screen_portrait);
        rlScreenLandscape = (RelativeLayout) rootView.findViewById(R.id.rl_screen_landscape);
        ivScreenPortrait = (ImageView) rootView.findViewById(R.id.iv_screen_portrait);
        ivScreenLandscape = (ImageView) rootView.findViewById(R.id.iv_screen_landscape);
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        tvOk = (TextView) rootView.findViewById(R.id.tv_ok);
        rlScreenPortrait.setOnClickListener(clickListener);
        rlScreenLandscape.setOnClickListener(clickListener);
        ivBack.setOnClickListener(clickListener);
        tvOk.setOnClickListener(clickListener);
        TextView tv_back = (TextView) V.f(rootView, R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_screen_set, container, false);

        findView();

        initView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Any stored value other than "landscape" shows the portrait check.
     */
    private void initView() {
        screenOrientation = PreferenceUtil.getInstance().getString("screenOrientation", "portrait");
        if ("landscape".equals(screenOrientation)) {
            ivScreenPortrait.setVisibility(View.GONE);
            ivScreenLandscape.setVisibility(View.VISIBLE);
        } else {
            ivScreenPortrait.setVisibility(View.VISIBLE);
            ivScreenLandscape.setVisibility(View.GONE);
        }
    }

    @Override
    public String getRealName() {
        return "ScreenSet";
    }

}
