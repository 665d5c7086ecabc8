/*
 * Shows a full-screen GIF view. Tapping it returns to the previous screen through
 * chgFragment("back"). Each time it is shown, onShow sets "iswitchtime" to 2 in the host's global
 * map and calls showScreen(0).
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;

import pl.droidsonroids.gif.GifImageView;

public class FaceFragment extends BaseFragment
{
    GifImageView face_gifvew;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_face, container, false);
        face_gifvew = (GifImageView)V.f(v , R.id.face_gifvew);

        // The GIF is the only way out by touch. Any tap on it navigates back.
        face_gifvew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentController.getInstance().chgFragment("back");
            }
        });

        return v;
    }

    @Override
    public String getRealName() {
        return "Face";
    }

    /**
     * Runs on every show, not only the first, so "iswitchtime" is set again each time this screen
     * returns.
     */
    @Override
    public void onShow() {
        super.onShow();
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime" , 2);
        WakeLockMgr.getInst(getOwner()).showScreen(0);
    }
}
