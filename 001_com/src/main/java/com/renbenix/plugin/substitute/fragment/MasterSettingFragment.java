/*
 * Builds the user's settings screen: a header with avatar, name and phone number, plus tappable
 * rows that each open another screen through FragmentController by class name. initView reads the
 * current user from the host application interface once. It uses that user's service-provider
 * flag, user category and the "recharge" feature check to show or hide particular rows and their
 * divider lines. onShow refreshes the name and avatar each time the screen is shown again, so
 * edits made on other screens appear. The optional action-sheet dialog is dismissed when the view
 * is destroyed.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.CommentFragment;
import com.renbenix.plugin.substitute.base.MyInfoFragment;
import com.renbenix.plugin.substitute.base.MyOrderFragment;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

public class MasterSettingFragment extends BaseFragment {

    ImageView avatarView;
    TextView nameView;
    TextView phoneNumView;
    RelativeLayout orderLayout;
    RelativeLayout commentLayout;
    RelativeLayout qrScanLayout;
    RelativeLayout masterSettingLayout;
    RelativeLayout aboutUsLayout;
    RelativeLayout rechargeLayout;
    View orderLine1;
    View orderLine2;
    View orderLine3;
    View orderLine4;
    View orderLine5;
    LinearLayout infoLayout;
    /**
     * Both releasePlayer and onDestroyView dismiss this dialog only when it is set and currently
     * showing, so either can be called with no dialog present.
     */
    protected ActionSheetDialog player;

    public void releasePlayer() {
        if (player != null && player.isShowing()) {
            player.dismiss();
        }
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_setting2, container, false);
        infoLayout = (LinearLayout) V.f(view, R.id.ll_info);
        // Tapping the header info block opens the user's own profile screen.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(MyInfoFragment.class.getName());
            }
        });

        avatarView = (ImageView) V.f(view, R.id.civ_mastersetting_myphoto);
        // The avatar is loaded only when a current user exists; otherwise the image keeps whatever
        // the layout defines.
        if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
            AvatarImageLoader.loadUserDefaultPhoto(avatarView, HostInterfaceManager.getHostApplicationItf().get_me());
        }

        nameView = (TextView) V.f(view, R.id.tv_mastersetting_myname);

        if (HostInterfaceManager.getHostApplicationItf() != null && HostInterfaceManager.getHostApplicationItf().get_me() != null) {
            nameView.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        }

        // Runs after the name assignment above and overrides it, so a missing user or a null user
        // name both end up showing the "not named" text.
        if (HostInterfaceManager.getHostApplicationItf().get_me() == null || HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() == null) {
            nameView.setText(ResourceStrings.getString(R.string.not_named));
        }

        phoneNumView = (TextView) V.f(view, R.id.tv_mastersetting_myphonenum);
        // Wrapped in try because get_me() may be null here; in that case the phone field stays
        // empty and the stack trace is only printed.
        try {
            phoneNumView.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_tel());
        } catch (Exception e) {
            e.printStackTrace();
        }

        orderLayout = (RelativeLayout) V.f(view, R.id.rl_mastersetting_order);
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(MyOrderFragment.class.getName());
            }
        });

        orderLine1 = V.f(view, R.id.line_order_1);
        orderLine2 = V.f(view, R.id.line_order_2);
        // The order row and its two lines are shown only when a user exists and its
        // service-provider flag is anything other than 1; with no user they are hidden.
        if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() != 1) {
            orderLine1.setVisibility(View.VISIBLE);
            orderLine2.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.VISIBLE);
        } else {
            orderLine1.setVisibility(View.GONE);
            orderLine2.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);
        }


        commentLayout = (RelativeLayout) V.f(view, R.id.rl_master_setting_comment);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(CommentFragment.class.getName());

            }
        });

        masterSettingLayout = (RelativeLayout) V.f(view, R.id.rl_master_setting);
        masterSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(MasterSettingFragment2.class.getName());
            }
        });

        aboutUsLayout = (RelativeLayout) V.f(view, R.id.tv_mastersetting_aboutus);
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(AboutFragment.class.getName());
            }
        });


        qrScanLayout = (RelativeLayout) V.f(view, R.id.rl_mastersetting_saoma);
        orderLine3 = V.f(view, R.id.line_order_3);
        orderLine4 = V.f(view, R.id.line_order_4);
        if (HostInterfaceManager.getHostApplicationItf().get_me() != null && HostInterfaceManager.getHostApplicationItf().get_me().getUser_category() == 4) {
            qrScanLayout.setVisibility(View.VISIBLE);
            orderLine3.setVisibility(View.VISIBLE);
            orderLine4.setVisibility(View.VISIBLE);
        } else {
            qrScanLayout.setVisibility(View.GONE);
            orderLine3.setVisibility(View.GONE);
            orderLine4.setVisibility(View.GONE);
        }
        qrScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(QrOldMenFragment.class.getName());
            }
        });

        orderLine5 = V.f(view, R.id.line_order_5);
        rechargeLayout = (RelativeLayout) V.f(view, R.id.rl_mastersetting_cz);
        if (CommonUtils.judgeFunction("recharge")) {
            orderLine3.setVisibility(View.VISIBLE);
            orderLine5.setVisibility(View.VISIBLE);
            rechargeLayout.setVisibility(View.VISIBLE);
        } else {
            orderLine5.setVisibility(View.GONE);
            rechargeLayout.setVisibility(View.GONE);
        }
        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(RechargeFragment.class.getName());
            }
        });
        return view;
    }

    /**
     * The dialog is dismissed after the base class tears the view down, so it cannot outlive the
     * fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null && player.isShowing()) {
            player.dismiss();
        }
    }


    @Override
    public void onShow() {
        super.onShow();
        // Appending "" turns a null name into the text "null" first; the check below then replaces
        // it with the "not named" string. A null user throws and is caught, leaving the old text
        // in place.
        try {
            nameView.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() + "");
            if (HostInterfaceManager.getHostApplicationItf().get_me().getUser_name() == null) {
                nameView.setText(ResourceStrings.getString(R.string.not_named));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The avatar is reloaded on every show, so a photo changed on the profile screen appears
        // when the user returns here.
        if (HostInterfaceManager.getHostApplicationItf().get_me() != null) {
            AvatarImageLoader.loadUserDefaultPhoto(avatarView, HostInterfaceManager.getHostApplicationItf().get_me());
        }
    }

    @Override
    public String getRealName() {
        return "MasterSetting2";
    }
}
