/*
 * Shows the current user's invite code, with a close icon that goes back and a button that opens
 * the purchase page in WebShowFragment; the code text is worked out once in initView from the
 * signed-in user's info.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.base.WebShowFragment;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;

public class InviteCodeFragment extends BaseFragment{
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_master_invitecode, container, false);
        TextView title = (TextView) v.findViewById(R.id.tv_master_invitecode_content_title);
        UserInfo my_info = HostInterfaceManager.getHostApplicationItf().get_me();
        // Adding a char to the numeric id adds its character code rather than appending the digit:
        // id 100 with a phone ending in "7" (code 55) gives 155. An empty phone number makes
        // charAt(-1) throw.
        title.setText(""+(my_info.getId()+my_info.getUser_tel().charAt(my_info.getUser_tel().length()-1)));
        v.findViewById(R.id.iv_master_invitecode_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });
        v.findViewById(R.id.tv_master_invitecode_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The purchase address and store title travel to the web fragment under the
                // "webUrl" and "webTitle" keys.
                bundle.putString("webUrl",getString(R.string.str_url_buy));
                bundle.putString("webTitle",ResourceStrings.getString(R.string.hardware_store));
                FragmentController.getInstance().chgFragment(WebShowFragment.class.getName(),bundle);
            }
        });
        return v;
    }

    @Override
    public String getRealName() {
        return "InviteCode";
    }
}
