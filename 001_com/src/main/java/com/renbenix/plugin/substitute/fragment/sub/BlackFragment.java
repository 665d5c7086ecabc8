/*
 * Shows a blank screen that sets "needBackDesk" to TRUE in the global map when created and back to
 * FALSE in onStop. A tap wakes the screen and, when the global flag "isBackground" is true, moves
 * the whole task to the back. When the system UI is fully visible at creation, it is switched to
 * low-profile.
 */
package com.renbenix.plugin.substitute.fragment.sub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.WakeLockMgr;

public class BlackFragment extends BaseFragment
{
    boolean flag = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_black, container, false);
        // Low-profile is applied only when no system UI flags are set, and flag records that case.
        if(v.getSystemUiVisibility()== View.SYSTEM_UI_FLAG_VISIBLE){
            flag = true;
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WakeLockMgr.getInst(getOwner()).showScreen(0);
                Object obj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("isBackground");
                // The stored value is cast to Boolean, so a non-Boolean value under "isBackground"
                // would fail here.
                if (obj != null && (Boolean) obj) {
                    FragmentController.getInstance().getOwner().moveTaskToBack(false);
                }
            }
        });
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk" , Boolean.TRUE);
        return v;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Leaving the screen always calls showScreen(0) and clears "needBackDesk", undoing what
        // initView set.
        WakeLockMgr.getInst(getOwner()).showScreen(0);
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("needBackDesk" , Boolean.FALSE);
    }

    @Override
    public String getRealName() {
        return "Black";
    }
}
