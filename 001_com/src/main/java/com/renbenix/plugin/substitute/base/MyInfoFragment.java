/*
 * Shows the signed-in user's avatar and name, both read from the host application's current user,
 * and routes taps on the avatar, name, password and back controls. A tap on the avatar row creates
 * an AvatarSelector for the avatar view and opens it. onActivityResult then hands the returned
 * activity result to that same selector. onShow reads the name again and sets the shared
 * "iswitchtime" entry to 1, after an avatar tap set it to 1000.
 */
package com.renbenix.plugin.substitute.base;

import android.content.Intent;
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
import com.renbenix.plugin.substitute.fragment.ModifyPasswordFragment;
import com.renbenix.plugin.substitute.util.AvatarImageLoader;
import com.renbenix.plugin.substitute.photo.AvatarSelector;
import com.renbenix.plugin.substitute.photo.PhotoSelector;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;

public class MyInfoFragment extends BaseFragment {

    /**
     * Created anew on each avatar tap; onActivityResult passes results to whichever instance the
     * latest tap made.
     */
    PhotoSelector avatarPicker;
    CircleImageView avatar;
    TextView nameText;
    private RelativeLayout passwordLayout;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myinfo, container, false);
        passwordLayout = (RelativeLayout) V.f(view, R.id.rl_repassword);
        // In the "obtenix.device" start mode the password row is hidden, so its click listener set
        // further down cannot be reached; in every other mode the row is visible.
        if (PluginCommon.start_mode.equals("obtenix.device")) {
            passwordLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.VISIBLE);
        }
        avatar = (CircleImageView) view.findViewById(R.id.civ_myinfo_myphoto);
        AvatarImageLoader.loadUserPhoto(avatar, HostInterfaceManager.getHostApplicationItf().get_me());
        nameText = (TextView) view.findViewById(R.id.tv_myinfo_myname);
        nameText.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        RelativeLayout rl_myinfo_myphoto = (RelativeLayout) view.findViewById(R.id.rl_myinfo_myphoto);
        rl_myinfo_myphoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host's global "iswitchtime" entry is set to 1000 before the picker opens and
                // put back to 1 in onShow.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
                // Each tap binds a new selector to the current owner and avatar view, replacing
                // the one from any earlier tap.
                avatarPicker = new AvatarSelector(getOwner(), avatar);
                avatarPicker.openPicker("");
            }
        });

        RelativeLayout rl_myinfo_myname = (RelativeLayout) view.findViewById(R.id.rl_myinfo_myname);
        rl_myinfo_myname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //修改用户名
                FragmentController.getInstance().chgFragment(ModifyUserNameFragment.class.getName());
            }
        });
        // Both the back icon and the back text, which is made visible here, send "back" to the
        // FragmentController.
        ImageView back = (ImageView) view.findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        TextView tv_back = (TextView) V.f(view, R.id.tv_back);
        tv_back.setVisibility(View.VISIBLE);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment(ModifyPasswordFragment.class.getName());
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the request code, result code and data unchanged to the selector created by the
        // latest avatar tap.
        avatarPicker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Re-reads the user name from the host each time the fragment is shown, so the label
        // follows the host's current user rather than the value read in initView.
        nameText.setText(HostInterfaceManager.getHostApplicationItf().get_me().getUser_name());
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1);
    }

    @Override
    public String getRealName() {
        return "Myinfo";
    }
}
