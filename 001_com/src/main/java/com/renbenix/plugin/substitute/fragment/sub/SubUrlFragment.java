/*
 * Shows a layout whose root listens for a right-swipe gesture through GestureManager, and the
 * swipe navigates back. The layout and a new GestureManager are created on every initView, so no
 * gesture state carries over between showings.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.GestureManager;
import com.renbenix.plugincommon.HostInterfaceManager;

public class SubUrlFragment extends BaseFragment
{
    private View _layout;
    private RelativeLayout rl_sub_url;
    private GestureManager gManager;

    @Override
    protected View initView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        _layout = inflater.inflate(R.layout.fragment_sub_url, container, false);
        rl_sub_url = (RelativeLayout) _layout.findViewById(R.id.rl_sub_url);
        gManager = new GestureManager(getOwner());
        gManager.setRightListener(new GestureManager.RightListener() {
            @Override
            public void doRight() {
                // With no current user (get_me() returns null), the swipe is ignored and the
                // fragment stays on screen.
                if (HostInterfaceManager.getHostApplicationItf().get_me()!=null) {
                    FragmentController.getInstance().chgFragment("back");
                }
            }
        });
        rl_sub_url.setOnTouchListener(gManager.getOnTouchListener());
        return _layout;
    }

    @Override
    public String getRealName()
    {
        return "SubUrl";
    }
}
