/*
 * Reacts to a remote-setting success notification by closing the top fragment through
 * FragmentSwitcher and showing a success toast. The payload string is not read.
 */
package com.renbenix.plugin.substitute.notification;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.fragment.AddRemoteTimerFragment;
import com.renbenix.plugin.substitute.util.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.NotificationProcessItf;

public class RemoteSettingSuccessProcessor implements NotificationProcessItf {

    @Override
    public void process(String str_ecpnotifi) {
    	//toast远程设置成功
    	FragmentSwitcher.popFragment();
    	HostInterfaceManager.getHostApplicationItf().toast(ResourceStrings.getString(R.string.remote_setting_success));
    	// This check runs after the pop: if the add-timer screen is now current, it is also left
    	// with a "back" change.
    	if (FragmentController.getInstance().currentTag != null
    			&& FragmentController.getInstance().currentTag.equals(AddRemoteTimerFragment.class.getName())) {
            FragmentController.getInstance().chgFragment("back");
        }
    }
}
